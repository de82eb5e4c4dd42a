/*
 * Hands the controller's current progress dialog, which must be non-null, to its
 * dismiss-and-resolve path.
 */
package wix.com.mediamanager.selectionpreview.conrollers

import com.facebook.react.bridge.Promise

internal fun dismissProgress(controller: MediaSelectionPreviewController, promise: Promise) {
    controller.dismissProgressAndSendSuccess(controller.progressDialog!!, promise)
}
