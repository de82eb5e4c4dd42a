/*
 * Shows an upload entry as a media item cell and mirrors one upload task's state onto it.
 * registerUploadStateObserver subscribes to a task, and each state change is posted to the view's
 * queue. The task is then looked up again in the uploader by upload id, first with get and then
 * among queued uploads, and the state is drawn only when a task is found. Each state branch sets
 * the flags and progress on the task's mediaThumbedItem, chooses whether cancel is shown, and
 * calls bindUploadState. An error also sends an OnMediaUploadDone event with success false to the
 * JS emitter.
 */
package wix.com.mediamanager.upload

import android.content.Context
import android.os.Looper
import wix.com.mediamanager.commons.runOnUiThread
import wix.com.mediamanager.mediaitem.views.MediaItemView
import wix.com.mediamanager.react_module.MediaManagerEventEmitter
import wix.com.mediamanager.upload.models.UploadState
import wix.com.mediamanager.upload.models.WixMediaUploadTask
import wix.com.mediamanager.upload.services.WixMediaUploader

class ReactUploadItemView(context: Context, color: Int, private val jsEventEmitter: MediaManagerEventEmitter?, private val wixUploader: WixMediaUploader?) : MediaItemView(context, enableMultiSelection = false, color, supportUploadState = true) {


    /**
     * Upload cells keep the thumbnail's own aspect ratio instead of being forced square.
     */
    init {
        setDisableSquare(true)
        thumbnailImage.setSquareImage(false)
        initUploadView()
    }

    /**
     * The task is fetched again by id when each update is handled, so the update lands on the
     * uploader's current task object; if the uploader is null or knows no such id, the update is
     * dropped.
     */
    fun registerUploadStateObserver(queuedUploadById: WixMediaUploadTask) {
        queuedUploadById.registerUploadStateObserver { uploadState ->
            post {
                wixUploader?.let {
                    val queuedUpload = it.get(uploadState.uploadId)
                            ?: it.getQueuedUploadByUploadId(uploadState.uploadId)
                    queuedUpload?.let { task ->
                        updateViewForUploadState(uploadState, task)
                    }
                }
            }
        }
    }


    private fun updateViewForUploadState(uploadState: UploadState, uploadTask: WixMediaUploadTask) {
        // The view is updated directly on the main thread; from any other thread the update is
        // moved there with runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateUploadView(uploadState, uploadTask)
        } else {
            runOnUiThread { updateUploadView(uploadState, uploadTask) }
        }
    }

    private fun updateUploadView(uploadState: UploadState, uploadTask: WixMediaUploadTask) {
        // Any state not matched here falls into the empty branch and leaves the cell unchanged.
        when (uploadState) {
            is UploadState.Uploading -> showUploading(uploadTask, uploadState.progress)
            is UploadState.Completed<*> -> showCompleted(uploadTask)
            is UploadState.Error<*> -> {
                showError(uploadTask)
                handleUploadErrorResult(uploadState.uploadId, uploadState.error)
            }
            is UploadState.Pending -> showPending(uploadTask)
            else -> {}
        }
    }

    /**
     * The error text uses localizedMessage, then message, then toString; for a null error the last
     * step yields the string "null".
     */
    private fun handleUploadErrorResult(uploadId: Long, error: Throwable?) {
        jsEventEmitter?.sendEvent("OnMediaUploadDone", mapOf(
                "uploadId" to uploadId.toString(),
                "success" to false,
                "errorMessage" to (error?.localizedMessage ?: error?.message
                ?: error.toString())))
    }

    /**
     * A pending upload shows zero progress with cancel still available.
     */
    private fun showPending(uploadTask: WixMediaUploadTask) {
        uploadTask.mediaThumbedItem.isPending = true
        uploadTask.mediaThumbedItem.isUploading = false
        uploadTask.mediaThumbedItem.isHavingUploadError = false
        uploadTask.mediaThumbedItem.uploadProgress = 0
        uploadLayerView?.setCancelable(true)
        bindUploadState(uploadTask.mediaThumbedItem)
    }

    /**
     * An error keeps isUploading true and progress at 100 with the error flag set, so the overlay
     * stays over the item and cancel remains shown.
     */
    private fun showError(uploadTask: WixMediaUploadTask) {
        uploadTask.mediaThumbedItem.isUploading = true
        uploadTask.mediaThumbedItem.isHavingUploadError = true
        uploadTask.mediaThumbedItem.uploadProgress = 100
        uploadLayerView?.setCancelable(true)
        bindUploadState(uploadTask.mediaThumbedItem)
    }

    /**
     * Once complete, cancel is hidden and the progress layer is removed.
     */
    private fun showCompleted(uploadTask: WixMediaUploadTask) {
        uploadTask.mediaThumbedItem.isUploading = false
        uploadTask.mediaThumbedItem.isHavingUploadError = false
        uploadTask.mediaThumbedItem.uploadProgress = 100
        uploadLayerView?.setCancelable(false)
        bindUploadState(uploadTask.mediaThumbedItem, hideProgressLayer = true)
    }

    /**
     * The reported progress is passed through as is; the upload layer decides how to draw it.
     */
    private fun showUploading(uploadTask: WixMediaUploadTask, progress: Int) {
        uploadTask.mediaThumbedItem.isUploading = true
        uploadTask.mediaThumbedItem.isHavingUploadError = false
        uploadTask.mediaThumbedItem.uploadProgress = progress
        uploadLayerView?.setCancelable(true)
        bindUploadState(uploadTask.mediaThumbedItem, hideProgressLayer = false)
    }

}
