/*
 * Wraps the controller's downloadSnappedItem as a no-argument function, forwarding each invoke to
 * it.
 */
package wix.com.mediamanager.wixmedia.controllers

internal class InitActionsListenersDownloadSnappedItem(
        wixMediaPreviewController: WixMediaPreviewController
) : () -> Unit by wixMediaPreviewController::downloadSnappedItem
