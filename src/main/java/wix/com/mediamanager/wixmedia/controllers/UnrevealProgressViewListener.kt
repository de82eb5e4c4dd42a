/*
 * Ends the hiding of the progress view. When the animation finishes, the progress view is detached
 * from the preview view and finishedCallback receives the download id.
 */
package wix.com.mediamanager.wixmedia.controllers

import wix.com.mediamanager.commons.views.WixAnimatorListener
import wix.com.mediamanager.downloader.views.WixDownloadProgressView
import wix.com.mediamanager.wixmedia.views.WixMediaPreviewView

class UnrevealProgressViewListener(

        private val wixMediaPreviewView: WixMediaPreviewView,
        private val wixDownloadProgressView: WixDownloadProgressView,
        private val finishedCallback: (downloadId: Long) -> Unit,
        private val id: Long

) : WixAnimatorListener() {


    override fun onAnimationStarted() = Unit

    override fun onAnimationEnded() {
        // Removal happens before the callback, so finishedCallback runs with the progress view
        // already gone.
        wixMediaPreviewView.removeView(wixDownloadProgressView)
        finishedCallback.invoke(id)
    }

}
