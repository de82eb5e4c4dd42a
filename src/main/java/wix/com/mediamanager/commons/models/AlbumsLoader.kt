package wix.com.mediamanager.commons.models

import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem

/**
 * Loads albums of media into albumsList (in display order) and albumsMap (by album name).
 */
abstract class AlbumsLoader {
    @Volatile
    var isLoading = false
    @Volatile
    var loaded = false
    var latestTimeStamp = 0L

    protected val albumsMap: MutableMap<String, Album> = LinkedHashMap()
    protected val albumsList: MutableList<Album> = mutableListOf()

    abstract fun loadAllALbums()

    abstract fun loadAlbumContent(albumId: String): Album

    abstract fun addMediaThumb(mediaThumbedItem: MediaThumbedItem)

    fun albumsMap(): Map<String, Album> = albumsMap

    fun albumsList(): List<Album> = albumsList

    fun size() = albumsList.size

    /**
     * The album named by the item's albumName, created and added to the list and map when missing.
     */
    protected fun getOrCreateAddAlbumToList(mediaThumbedItem: MediaThumbedItem): Album =
        albumsMap.getOrPut(mediaThumbedItem.albumName) {
            Album(mediaThumbedItem.albumName).also { albumsList.add(it) }
        }

    protected fun populateAlbumsString() {
        albumsList.forEach { it.populateStringRep() }
    }

    open fun clear() {
        albumsMap.clear()
        albumsList.clear()
        loaded = false
        isLoading = false
        latestTimeStamp = 0L
    }
}
