/*
 * Runs the upload step after a media selection. It prepares the items through the controller and
 * grants a site token when needed. Then, on the main thread, it starts or queues the uploads and
 * finally resolves the promise through dismissProgress.
 */
package wix.com.mediamanager.selectionpreview.conrollers

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import wix.com.mediamanager.model.QuotaResponse

internal suspend fun uploadMediaFilesTask(params: ReadableMap, controller: MediaSelectionPreviewController, quotaRes: QuotaResponse?, promise: Promise) {
    val startUpload = params.getBoolean("startUpload")

    // The `!!` throws if no dialog is showing. The same dialog is dismissed on both the success
    // path and the failure path.
    val progressDialog = controller.progressDialog!!
    val proceedItems = controller.processBeforeUpload(progressDialog)
    try {
        // Siteless media needs no site token. If the grant or the upload throws, the dialog is
        // dismissed and the promise rejected.
        if (!controller.mediaOptions.siteless) controller.uploader.grantSiteTokenBeforeAllUploads()
        // Starting or queueing the uploads runs on the main dispatcher, after the token grant has
        // finished on the caller's context.
        withContext(Dispatchers.Main) {
            uploadProceedItems(startUpload, controller, proceedItems, quotaRes)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            progressDialog.dismiss()
            controller.progressDialog = null
            promise.reject(e)
        }
        // Returning here keeps the success dismissal below from running on a promise that was
        // already rejected.
        return
    }
    withContext(Dispatchers.Main) {
        dismissProgress(controller, promise)
    }
}
