/*
 * Zero-argument callback that forwards each call to the controller's handleMoreAlbumDataLoaded.
 */
package wix.com.mediamanager.wixmedia.controllers

internal class LoadMoreMediaItemsHandler(
    private val controller: WixMediaController
): Function0<Unit> {

    override fun invoke() {
        controller.handleMoreAlbumDataLoaded()
    }
}
