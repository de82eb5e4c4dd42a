/*
 * Zero-argument callback that asks the controller to load more media items.
 */
package wix.com.mediamanager.wixmedia.controllers

internal class LoadMoreMediaItemsAction(
    private val controller: WixMediaController
): Function0<Unit> {

    override fun invoke() {
        controller.loadMoreMediaItems()
    }
}
