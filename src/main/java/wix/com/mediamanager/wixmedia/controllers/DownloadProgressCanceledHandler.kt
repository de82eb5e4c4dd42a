/*
 * Adapts the controller's onCurrentDownloadCanceled into a plain (Long) -> Unit function by
 * delegation.
 */
package wix.com.mediamanager.wixmedia.controllers

internal class DownloadProgressCanceledHandler(
        wixMediaPreviewController: WixMediaPreviewController
) : (Long) -> Unit by wixMediaPreviewController::onCurrentDownloadCanceled
