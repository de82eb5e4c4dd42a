/*
 * Pages the business media from the server into the base class's list and map. Each loadAllALbums
 * call fetches the page of recent files after nextCursor into the first album; only the first call
 * also appends the root folders after it. It throws MigrationToV3InProgress while migration is
 * pending, and isLoading is reset on every exit. clear resets the cursor as well, so the next load
 * starts from the first page.
 */
package wix.com.mediamanager.commons.models

import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.network.WixMediaRequestsManager
import wix.com.mediamanager.react_module.WixStrings
import wix.com.mediamanager.wixmedia.models.RemoteFolderAlbum
import wix.com.mediamanager.wixmedia.models.RemoteMediaThumbedItem

/**
 * Loads the business media from the server. The first album holds the recent files, one page per
 * load, newest first; the root folders follow it. loaded turns true once the last page is in.
 */
class RemoteAlbumsLoader(private val requestsManager: WixMediaRequestsManager) : AlbumsLoader() {

    private var nextCursor = ""

    fun setMediaOptions(mediaOptions: MediaOptions) {
        requestsManager.mediaOptions = mediaOptions
    }

    override fun loadAllALbums() {
        isLoading = true
        val mediaOptions = requestsManager.mediaOptions
        try {
            if (!requestsManager.checkAndSaveMigrationStatusForBusinessId(mediaOptions.businessId)) {
                throw MigrationToV3InProgress()
            }
            // The list is empty only before the first page has loaded, which tells the first call
            // from later ones.
            val firstPage = albumsList.isEmpty()
            val mediaType = MediaOptions.RemoteMediaTypes.fromLocalMediaType(mediaOptions.mediaType)
                .ifEmpty { MediaOptions.RemoteMediaTypes.ALL }
            val (files, cursor) = requestsManager.getRecentFiles(nextCursor, mediaType)
            val folders = if (firstPage) requestsManager.getFoldersList(WixMediaRequestsManager.ROOT_FOLDER_ID) else emptyList()
            // On later pages, index 0 is the recent-files album made by the first page.
            val allMedia = if (firstPage) Album(WixStrings["AllMediaStringId"]).also { albumsList.add(it) } else albumsList[0]
            files.map { RemoteMediaThumbedItem.createFrom(it) }.forEach {
                // Holds the largest dateAdded seen over all pages.
                if (it.dateAdded > latestTimeStamp) latestTimeStamp = it.dateAdded
                allMedia.addMediaThumb(it)
            }
            albumsList.addAll(folders)
            albumsMap.clear()
            // The map is rebuilt from the whole list on each page; where albums share a name, the
            // later one wins.
            albumsList.forEach { albumsMap[it.albumName] = it }
            populateAlbumsString()
            nextCursor = cursor
            // An empty cursor means the server has no more pages.
            loaded = cursor.isEmpty()
        } finally {
            isLoading = false
        }
    }

    /**
     * Fills the folder album with the first page of its files.
     */
    override fun loadAlbumContent(albumId: String): Album {
        val album = albumsList.firstOrNull { it is RemoteFolderAlbum && it.folderId == albumId }
            ?: Album(albumId)
        requestsManager.getFiles(albumId).files.forEach { album.addMediaThumb(RemoteMediaThumbedItem.createFrom(it)) }
        return album
    }

    override fun addMediaThumb(mediaThumbedItem: MediaThumbedItem) {
        // Puts the item at the front of the first album; before any load the list is empty and the
        // item is dropped.
        albumsList.firstOrNull()?.addMediaThumb(mediaThumbedItem, 0)
    }

    override fun clear() {
        super.clear()
        nextCursor = ""
    }
}
