/*
 * Decides whether a failed upload becomes pending or an error, using both the network error and
 * the connectivity reported by NetworkStateProvider. A pending state keeps only the upload id,
 * while an error state also carries the original error.
 */
package wix.com.mediamanager.usecase.network.impl

import com.androidnetworking.error.ANError
import wix.com.mediamanager.network.state.NetworkStateProvider
import wix.com.mediamanager.upload.models.UploadState
import wix.com.mediamanager.usecase.media.MediaUseCase
import wix.com.mediamanager.util.Logger
import wix.com.mediamanager.util.network.isNoInternetConnectionError
import wix.com.mediamanager.util.network.isServerError

class UploadStateForErrorUseCase(private val networkStateProvider: NetworkStateProvider): MediaUseCase.UploadStateForError {
    override fun execute(uploadId: Long, error: ANError?): UploadState {
        val isOnline = networkStateProvider.isOnline()
        val isCaseServerError = error.isServerError()
        // Connectivity failures stay pending; server errors and other failures while online become errors
        val shouldPending = !((!error?.cause.isNoInternetConnectionError() && isOnline) || isCaseServerError)

        Logger.log("PENDING - $shouldPending, error:${error?.cause.isNoInternetConnectionError()} online:$isOnline")

        return if (shouldPending) {
            UploadState.Pending(uploadId)
        } else {
            UploadState.Error(uploadId, error)
        }
    }
}
