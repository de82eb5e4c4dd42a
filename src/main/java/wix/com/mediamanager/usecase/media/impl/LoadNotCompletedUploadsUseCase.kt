package wix.com.mediamanager.usecase.media.impl

import wix.com.mediamanager.core.config.AppConfigProvider
import wix.com.mediamanager.mediaitem.roomdb.MediaThumbedItemDao
import wix.com.mediamanager.upload.models.UploadState
import wix.com.mediamanager.upload.models.WixMediaUploadTask
import wix.com.mediamanager.usecase.media.MediaUseCase

/**
 * Restores the uploads stored in the database, after dropping those whose file is gone. In offline
 * mode each keeps its stored state; otherwise (or for an unknown state) it comes back failed,
 * since only failed uploads are retried. Blocking: run it off the main thread.
 */
class LoadNotCompletedUploadsUseCase(
    private val mediaThumbedItemDao: MediaThumbedItemDao,
    private val appConfigProvider: AppConfigProvider,
    private val uploadStateForErrorUseCase: MediaUseCase.UploadStateForError,
    private val sendUploadSuccessToBiUseCase: MediaUseCase.SendUploadSuccessToBi,
    private val removeNonExistsFilesUseCase: RemoveNonExistsFilesUseCase,
) : MediaUseCase.LoadNotCompletedUploads {

    override fun execute(): Map<Long, WixMediaUploadTask> {
        removeNonExistsFilesUseCase.execute()
        return mediaThumbedItemDao.getAll().associate { item ->
            if (!appConfigProvider.offlineMode || UploadState.fromUID(item.uploadState, item.id) == null) {
                item.uploadState = UploadState.ERROR
            }
            item.id to WixMediaUploadTask(item, appConfigProvider, uploadStateForErrorUseCase, sendUploadSuccessToBiUseCase)
        }
    }
}
