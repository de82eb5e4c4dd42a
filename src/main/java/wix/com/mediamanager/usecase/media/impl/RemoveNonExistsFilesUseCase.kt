package wix.com.mediamanager.usecase.media.impl

import wix.com.mediamanager.mediaitem.roomdb.MediaThumbedItemDao

/**
 * Deletes the stored uploads whose local file no longer exists. Blocking: run it off the main
 * thread.
 */
class RemoveNonExistsFilesUseCase(private val mediaThumbedItemDao: MediaThumbedItemDao) {

    fun execute() {
        mediaThumbedItemDao.getAll()
            .filterNot { it.asFile().exists() }
            .forEach { mediaThumbedItemDao.delete(it) }
    }
}
