/*
 * Runs album loading on an IO coroutine and notifies registered callbacks when it completes. It
 * also offers lookups over the loader's albums. loadAllAlbums always registers the callback first.
 * It then either answers at once, joins a load already running, or starts a new job that may clear
 * the loader and retries while a migration is in progress. Callbacks stay registered until removed
 * or cleared, so every later completed load and every addMediaThumb calls them again.
 */
package wix.com.mediamanager.commons.models

import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem

open class MediaManager internal constructor(internal val albumsLoader: AlbumsLoader) {

    companion object {
        const val ALBUM_WIX_VIDEOS = "Wix Videos"
        const val ALBUM_WIX_IMAGES = "Wix Images"

        const val IMAGE_MIME_TYPE = "image/jpeg"
        const val VIDEO_MIME_TYPE = "video/mp4"
    }

    private var timeSpent: Int = 0
    private var job: Job? = null
    val selectionAlbum = Album("selectionAlbum")
    val wixCameraAlbum = Album("WixCameraAlbum")

    // Loads notify from the IO thread while the UI thread registers and removes callbacks.
    private val callbacks: MutableSet<() -> Unit> = CopyOnWriteArraySet()

    open fun loadAllAlbums(onReadyCallback: () -> Unit, onErrorCallback: suspend (Exception) -> Unit = {}, forceLoading: Boolean = false): Job? {

        registerCallback(onReadyCallback)

        // Example: if loaded is true and forceLoading is false, the callback runs at once on the
        // caller's thread and the current job is returned. If a load is running, the callback is
        // only registered and runs when that job notifies.
        if ((albumsLoader.loaded && !forceLoading) || albumsLoader.isLoading) {
            if (albumsLoader.loaded && !forceLoading) {
                onReadyCallback()
            }
            return job
        }

        // The job runs on Dispatchers.IO, so callbacks fired from it run off the main thread.
        job = GlobalScope.launch(Dispatchers.IO) {

            log("start loading ")

            if (forceLoading) albumsLoader.clear()

            // A failed load returns without notifying callbacks; onErrorCallback has already been
            // given the exception.
            if (loadAllAlbums(onErrorCallback)) return@launch

            log("finished  loading ")
            notifyAllCallbacks()
        }

        return job
    }

    // retries every 3 seconds while the migration is in progress; returns true when loading failed
    private tailrec suspend fun loadAllAlbums(onErrorCallback: suspend (Exception) -> Unit): Boolean {
        // Each MigrationToV3InProgress goes to onErrorCallback before the next wait, with no retry
        // limit. timeSpent grows by 3000 per retry, for example 9000 after three retries.
        try {
            albumsLoader.loadAllALbums()
        } catch (e: MigrationToV3InProgress) {

            onErrorCallback(e)

            delay(3000)
            timeSpent += 3000

            return loadAllAlbums(onErrorCallback)
        } catch (e: Exception) {
            onErrorCallback(e)
            return true
        }
        return false
    }

    private fun registerCallback(callback: () -> Unit) {
        callbacks.add(callback)
    }

    internal fun notifyAllCallbacks() {
        // The set iterates over a snapshot, so a callback may remove itself while being notified
        // without an error.
        callbacks.forEach {
            it.invoke()
        }
    }

    fun removeCallback(callback: () -> Unit) {
        callbacks.remove(callback)
    }

    fun clearCallbacks() {
        callbacks.clear()
    }

    //region utility methods

    operator fun get(albumName: String): Album? = albumsLoader.albumsMap()[albumName]
    /**
     * An index outside the list returns null instead of throwing.
     */
    operator fun get(i: Int): Album? = if (i in 0 until albumsLoader.albumsList().size)
        albumsLoader.albumsList()[i] else null

    fun albumsCount() = albumsLoader.size()
    fun callbacksCount() = callbacks.size

    fun addMediaThumb(mediaThumbedItem: MediaThumbedItem) {
        // A blank album name is rejected before the loader or the callbacks are touched.
        if (mediaThumbedItem.albumName.isBlank())
            throw RuntimeException("Cannot add mediathumb without album name ")

        albumsLoader.addMediaThumb(mediaThumbedItem)
        notifyAllCallbacks()
    }

    override fun toString(): String = albumsLoader.albumsList().joinToString("\n") {
        "${it.albumName} has ${it.albumSize} items\n"
    }

    fun clear() {
        // The job is cancelled only while the loader reports a load in progress; the loader and
        // callbacks are cleared in either case.
        if (albumsLoader.isLoading) {
            job?.cancel()
        }
        albumsLoader.clear()
        callbacks.clear()
        job = null
    }

    fun albumsList() = albumsLoader.albumsList()
    //endregion

    fun shouldLoadMore(): Boolean = !albumsLoader.loaded
 }
