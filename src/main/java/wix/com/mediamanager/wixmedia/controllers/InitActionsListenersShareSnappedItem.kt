/*
 * Forwards each invoke of this no-argument function to the controller's shareSnappedItem.
 */
package wix.com.mediamanager.wixmedia.controllers

internal class InitActionsListenersShareSnappedItem(
        wixMediaPreviewController: WixMediaPreviewController
) : () -> Unit by wixMediaPreviewController::shareSnappedItem
