/*
 * Persists changes to an existing media item through the DAO inside runOnIO; execute returns
 * nothing, so callers get no result or error from the write.
 */
package wix.com.mediamanager.usecase.media.impl

import wix.com.mediamanager.core.scheduler.CoroutinesSchedulerProvider
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.mediaitem.roomdb.MediaThumbedItemDao
import wix.com.mediamanager.usecase.media.MediaUseCase

class UpdateMediaThumbedItemInDBUseCase(
    private val mediaThumbedItemDao: MediaThumbedItemDao,
    private val schedulersProvider: CoroutinesSchedulerProvider,

    ) : MediaUseCase.UpdateMediaThumbedInDBItem {
    override fun execute(item: MediaThumbedItem) {
        schedulersProvider.runOnIO {
            mediaThumbedItemDao.update(item)
        }
    }
}
