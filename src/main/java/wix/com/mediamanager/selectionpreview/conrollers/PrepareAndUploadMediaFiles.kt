/*
 * Finishes a media selection by processing the items with the dialog showing progress, then either
 * starting their uploads or queuing them and sending a ready event. The start or queue step runs
 * on the main thread. Success dismisses the dialog and settles the promise through the controller.
 * A failure in that step rejects the promise.
 */
package wix.com.mediamanager.selectionpreview.conrollers

import com.facebook.react.bridge.Promise
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.wixmedia.views.WixProgressDialog

/**
 * @suppress
 */
internal suspend fun uploadPreparedMediaFiles(controller: MediaSelectionPreviewController, progressDialog: WixProgressDialog, startUpload: Boolean, promise: Promise) {
    // This call sits outside the try, so its exceptions reach the caller rather than the reject
    // path below.
    val proceedItems = controller.processBeforeUpload(progressDialog)

    try {
        if(!controller.mediaOptions.siteless) {
            try {
                // A failed token grant is only printed, and the uploads still go ahead.
                controller.uploader.grantSiteTokenBeforeAllUploads()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        withContext(Dispatchers.Main) {
            if (startUpload) {
                controller.sendBiEvent(proceedItems)
                controller.startUploadingItems(proceedItems)
                log("items started upload instantly", tag = "UploadQueue")
            } else {
                val metaList = controller.queueUploadingItems(proceedItems)
                controller.sendSelectedMediaReadyEvent(metaList)
                log("items queued waiting for upload to be called $proceedItems", tag = "UploadQueue")
            }
        }
    } catch (ex: Exception) {
        // A failure to start or queue the uploads dismisses the dialog and rejects the promise.
        ex.printStackTrace()
        withContext(Dispatchers.Main) {
            progressDialog.dismiss()
            promise.reject(ex)
        }
        // Returning here stops the success path from also settling the promise.
        return
    }

    withContext(Dispatchers.Main) {
        controller.dismissProgressAndSendSuccess(progressDialog, promise)
    }
}
