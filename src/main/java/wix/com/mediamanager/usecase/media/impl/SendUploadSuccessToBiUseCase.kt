package wix.com.mediamanager.usecase.media.impl

import wix.com.mediamanager.react_module.MediaManagerEventEmitter
import wix.com.mediamanager.upload.models.WixMediaUploadTask
import wix.com.mediamanager.usecase.media.MediaUseCase

/**
 * Tells JS that an upload is done; the failure counterpart is sent by ReactUploadItemView.
 */
class SendUploadSuccessToBiUseCase(
    private val rnModuleEventsEmitter: MediaManagerEventEmitter,
) : MediaUseCase.SendUploadSuccessToBi {

    override fun execute(task: WixMediaUploadTask) {
        rnModuleEventsEmitter.sendEvent("OnMediaUploadDone", mapOf(
            "uploadId" to task.externalUploadId,
            "success" to true))
    }
}
