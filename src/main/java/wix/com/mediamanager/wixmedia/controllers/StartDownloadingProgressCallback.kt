/*
 * Reacts to a download id by animating the progress view to its done state. The chain runs from
 * that animation to StartDownloadingDoneCallback, then to controller.unrevealProgressView, then to
 * finishedCallback.
 */
package wix.com.mediamanager.wixmedia.controllers

import wix.com.mediamanager.downloader.views.WixDownloadProgressView
import wix.com.mediamanager.wixmedia.views.WixMediaPreviewView

internal class StartDownloadingProgressCallback(

        private val wixDownloadProgressView: WixDownloadProgressView,

        private val controller: WixMediaPreviewController,

        private val wixMediaPreviewView: WixMediaPreviewView,

        private val finishedCallback: (Long) -> Unit

) : (Long) -> Unit {


    override fun invoke(id: Long) {

        wixDownloadProgressView.run {

            // Inside run, this is the progress view, so the done callback later acts on the same
            // view that animated.
            animateToFinishDoneState(
                    StartDownloadingDoneCallback(
                            controller,
                            wixMediaPreviewView,
                            this,
                            finishedCallback,
                            id
                    )
            )
        }
    }
}
