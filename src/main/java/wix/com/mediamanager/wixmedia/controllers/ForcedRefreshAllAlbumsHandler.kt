/*
 * Zero-argument callback that forwards each call to the controller's handleAllAlbumsLoaded.
 */
package wix.com.mediamanager.wixmedia.controllers

internal class ForcedRefreshAllAlbumsHandler(
    private val controller: WixMediaController
): Function0<Unit> {

    override fun invoke() {
        controller.handleAllAlbumsLoaded()
    }
}
