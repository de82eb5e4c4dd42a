/*
 * Exposes the controller's backPressed as a no-argument function through interface delegation.
 */
package wix.com.mediamanager.wixmedia.controllers

internal class InitActionsListenersBackPressed(
        wixMediaPreviewController: WixMediaPreviewController
) : () -> Unit by wixMediaPreviewController::backPressed
