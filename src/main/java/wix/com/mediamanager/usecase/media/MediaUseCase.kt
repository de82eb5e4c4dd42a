/*
 * Groups the contracts the upload code relies on, each a nested interface with one execute.
 * Callers such as WixMediaUploadTask depend only on these types.
 */
package wix.com.mediamanager.usecase.media

import com.androidnetworking.error.ANError
import io.reactivex.rxjava3.core.Single
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.model.QuotaResponse
import wix.com.mediamanager.upload.models.UploadState
import wix.com.mediamanager.upload.models.WixMediaUploadTask

/**
 * The media and upload use cases, each a single execute.
 */
interface MediaUseCase {

    interface LoadUserMediaQuota {
        /**
         * This returns a Single, so the quota is loaded only when the result is subscribed to.
         */
        fun execute(businessId: String): Single<QuotaResponse>
    }

    interface SendUploadingState {
        fun execute(task: WixMediaUploadTask)
    }

    interface UpdateMediaThumbedInDBItem {
        fun execute(item: MediaThumbedItem)
    }

    interface UploadStateForError {
        /**
         * The error may be null, and a state is returned for every input.
         */
        fun execute(uploadId: Long, error: ANError?): UploadState
    }

    interface LoadNotCompletedUploads {
        /**
         * The map is keyed by upload id, one task per stored item.
         */
        fun execute(): Map<Long, WixMediaUploadTask>
    }

    interface SendUploadSuccessToBi {
        fun execute(task: WixMediaUploadTask)
    }
}
