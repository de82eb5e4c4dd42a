package wix.com.mediamanager.upload.services

import wix.com.mediamanager.upload.models.WixMediaUploadTask

/**
 * What WixMediaUploader tells its owner about the upload queue. Calls may come from any thread.
 */
interface MediaFileUploaderCallback {
    fun onNewUploadStarted()
    fun onStartWithFailedUploads()
    fun onUploadingProgress(progress: Int)
    fun onFileUploadPending(uploadTask: WixMediaUploadTask?)
    fun onFileUploadFailed(uploadTask: WixMediaUploadTask?)
    fun onUploadQueueIsEmpty()
}
