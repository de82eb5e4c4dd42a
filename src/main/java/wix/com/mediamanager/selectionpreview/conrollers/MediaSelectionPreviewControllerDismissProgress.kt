package wix.com.mediamanager.selectionpreview.conrollers

import com.facebook.react.bridge.Promise

internal fun dismissProgress(_this: MediaSelectionPreviewController, promise: Promise) {
    // Throws if progressDialog was cleared before dismissal.
    val progressDialog = _this.progressDialog!!
    _this.dismissProgressAndSendSuccess(progressDialog, promise)
}
