/*
 * One-argument callback that passes the clicked item's position unchanged to the controller's
 * mediaItemClicked.
 */
package wix.com.mediamanager.wixmedia.controllers

internal class MediaItemClickedHandler(
    private val controller: WixMediaController
): Function1<Int, Unit> {

    override fun invoke(position: Int) {
        controller.mediaItemClicked(position)
    }
}
