/*
 * Defers the start of a download until an animation finishes. Attached as a WixAnimatorListener,
 * it ignores the animation's start. On the end it calls controller.startDownloading with the
 * preview view, progress view, url, extension and completion callback captured at construction.
 */
package wix.com.mediamanager.wixmedia.controllers

import wix.com.mediamanager.commons.views.WixAnimatorListener
import wix.com.mediamanager.downloader.views.WixDownloadProgressView
import wix.com.mediamanager.wixmedia.views.WixMediaPreviewView

class ShowDownloadDialogListener(

        private val controller: WixMediaPreviewController,

        private val wixMediaPreviewView: WixMediaPreviewView,

        private val wixDownloadProgressView: WixDownloadProgressView,

        private val url: String,

        private val ext: String,

        private val onCompletedDownloading: (downloadId: Long) -> Unit


) : WixAnimatorListener() {


    /**
     * Nothing happens while the animation is still running.
     */
    override fun onAnimationStarted() = Unit

    /**
     * Each end of the animation starts one download with the same captured arguments.
     */
    override fun onAnimationEnded() {
        controller.startDownloading(
                wixMediaPreviewView,
                wixDownloadProgressView,
                url,
                ext,
                onCompletedDownloading
        )

    }

}
