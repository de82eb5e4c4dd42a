/*
 * Zero-argument callback that calls the controller's handleAllAlbumsLoaded each time it is
 * invoked.
 */
package wix.com.mediamanager.wixmedia.controllers

internal class ViewDetachedAlbumsHandler(
    private val controller: WixMediaController
): Function0<Unit> {

    override fun invoke() {
        controller.handleAllAlbumsLoaded()
    }
}
