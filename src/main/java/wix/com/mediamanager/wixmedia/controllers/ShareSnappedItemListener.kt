/*
 * Resolves a download id to its local path through the controller's download manager and passes
 * that path to shareMedia; when the lookup returns null, nothing is shared.
 */
package wix.com.mediamanager.wixmedia.controllers

internal class ShareSnappedItemListener(

        private val controller: WixMediaPreviewController

) : (Long) -> Unit {

    override fun invoke(id: Long) {
        controller
                .wixDownloadManager
                .getDownloadLocalPathById(id)
                ?.let { controller.shareMedia(it) }
    }
}
