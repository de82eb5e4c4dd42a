/*
 * Serves as the completion step that StartDownloadingProgressCallback hands to
 * animateToFinishDoneState. When invoked, it asks the controller to unreveal the progress view. It
 * also passes along the download id and the final callback.
 */
package wix.com.mediamanager.wixmedia.controllers

import wix.com.mediamanager.downloader.views.WixDownloadProgressView
import wix.com.mediamanager.wixmedia.views.WixMediaPreviewView

internal class StartDownloadingDoneCallback(

        private val controller: WixMediaPreviewController,

        private val wixMediaPreviewView: WixMediaPreviewView,

        private val wixDownloadProgressView: WixDownloadProgressView,

        private val finishedCallback: (downloadId: Long) -> Unit,

        private val id: Long


) : () -> Unit {

    /**
     * The id is stored at construction, so the callback later receives the id of the download that
     * finished.
     */
    override fun invoke() {
        controller.unrevealProgressView(
                wixMediaPreviewView,
                wixDownloadProgressView,
                finishedCallback,
                id
        )
    }
}
