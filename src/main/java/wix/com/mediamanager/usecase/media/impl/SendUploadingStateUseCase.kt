/*
 * Pushes a non-completed upload task's state to the JavaScript side as an
 * "OnMediaUploadStatusChanged" event carrying the upload id, the status, the business id and the
 * folder id when present.
 */
package wix.com.mediamanager.usecase.media.impl

import wix.com.mediamanager.react_module.MediaManagerEventEmitter
import wix.com.mediamanager.upload.models.UploadState
import wix.com.mediamanager.upload.models.WixMediaUploadTask
import wix.com.mediamanager.usecase.media.MediaUseCase
import wix.com.mediamanager.util.Logger

class SendUploadingStateUseCase(
    private val mediaManagerEventEmitter: MediaManagerEventEmitter,
) : MediaUseCase.SendUploadingState {

    override fun execute(task: WixMediaUploadTask) {
        val mapData = mutableMapOf<String, Any?>().apply {
            put("uploadId", task.externalUploadId)
            put("status", task.uploadingState.jsStatus)
            // A null folderId leaves the key out of the map entirely rather than sending it as
            // null.
            task.mediaThumbedItem.folderId?.let { put("folderId", it) }
            put("businessId", task.mediaThumbedItem.businessId)
        }

        // The map is built first, but a completed task throws here before any log line or event is
        // sent.
        if (task.uploadingState is UploadState.Completed<*>) {
            throw IllegalArgumentException("Use SendUploadingCompletedState for COMPLETED tasks!")
        }

        Logger.log("JS - send task data: status is ${task.uploadingState.statusUID}")
        mediaManagerEventEmitter.sendEvent("OnMediaUploadStatusChanged", mapData)
    }
}
