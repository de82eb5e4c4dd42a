/*
 * Shows a progress value and a localized count of processed files in the dialog, on the main
 * thread.
 */
package wix.com.mediamanager.selectionpreview.conrollers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import wix.com.mediamanager.react_module.WixStrings
import wix.com.mediamanager.wixmedia.views.WixProgressDialog

/**
 * @suppress
 */
internal suspend fun publishProgressOnMain(progressDialog: WixProgressDialog, progress: Int, processedFiles: Int, totalFilesCount: Int) {
    withContext(Dispatchers.Main) {
        progressDialog.setProgress(progress)

        // The string's {{numFile}} and {{numFiles}} placeholders take the processed and total file
        // counts.
        val str = WixStrings.getFormated("NumProcessedFilesStringId", mapOf("{{numFile}}" to "$processedFiles", "{{numFiles}}" to "$totalFilesCount"))
        progressDialog.setSecondaryProgress(str)
    }
}
