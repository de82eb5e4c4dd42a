/*
 * Suspend action that applies one upload state change to the thumbnails adapter. It finds the
 * item's position by upload id, then dispatches on the state type to the matching controller
 * update for progress, completion data, error or pending.
 */
package wix.com.mediamanager.wixmedia.controllers

import wix.com.mediamanager.mediaitem.adapter.SingleSelectionThumbsAdapter
import wix.com.mediamanager.upload.models.UploadState

internal class UploadStateChangedAction(
    private val adapter: SingleSelectionThumbsAdapter,
    private val uploadState: UploadState,
    private val controller: WixMediaController
) {
    suspend operator fun invoke() {
        // The position is looked up once before dispatch, so whichever branch runs gets the same
        // position for this upload id.
        val mediaItemPositionById = adapter.getMediaItemPositionById(uploadState.uploadId)

        when (uploadState) {
            is UploadState.Uploading -> {
                controller.updateUploadProgressByPosition(adapter, mediaItemPositionById, uploadState.progress)
            }

            is UploadState.Completed<*> -> {
                controller.updateUploadCompletion(adapter, mediaItemPositionById, uploadState.data)
            }

            is UploadState.Error<*> -> {
                controller.updateUploadError(adapter, mediaItemPositionById)
            }

            is UploadState.Pending -> {
                controller.updateUploadPending(adapter, mediaItemPositionById)
            }

            else -> {}
        }
    }
}
