package wix.com.mediamanager.selectionpreview.conrollers

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import wix.com.mediamanager.model.QuotaResponse

internal suspend fun uploadMediaFilesTask(params: ReadableMap, _this: MediaSelectionPreviewController, quotaRes: QuotaResponse?, promise: Promise) {
    val startUpload = params.getBoolean("startUpload")

    // Throws before any upload work starts if no progress dialog was set.
    val progressDialog = _this.progressDialog!!
    val proceedItems = _this.processBeforeUpload(progressDialog)
    try {
        // Siteless media needs no site token. If the grant or the upload throws, the dialog is
        // dismissed and the promise rejected.
        if (!_this.mediaOptions.siteless) _this.uploader.grantSiteTokenBeforeAllUploads()
        withContext(Dispatchers.Main) {
            uploadProceedItems(startUpload, _this, proceedItems, quotaRes)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            progressDialog.dismiss()
            _this.progressDialog = null
            promise.reject(e)
        }
        return
    }
    withContext(Dispatchers.Main) {
        dismissProgress(_this, promise)
    }
}
