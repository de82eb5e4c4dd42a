/*
 * Reads every image and video row from the device's media store, newest first, and groups the rows
 * into albums through the inherited album list and map. Finishing a load sorts the albums, puts an
 * "all media" album first and rebuilds the name map from the list. addMediaThumb adds one new item
 * to the front of its album and of the all-media album. It then re-sorts the albums and moves
 * all-media back to the front.
 */
package wix.com.mediamanager.commons.models

import android.content.Context
import android.provider.MediaStore

import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.react_module.WixStrings

open class DeviceAlbumsLoader(private val cxt: Context) : AlbumsLoader() {

    companion object {
        private val EXTERNAL_URI = MediaStore.Files.getContentUri("external")

        /**
         * Only image and video rows match, so other files in the table are left out.
         */
        private const val MEDIA_SELECTION =
                ("media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR "
                        + "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
        val PROJECTION = arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.WIDTH,
                MediaStore.Files.FileColumns.HEIGHT,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.DURATION,
                MediaStore.Files.FileColumns.MIME_TYPE
        )

        /**
         * Newest first; for rows with the same DATE_ADDED, _ID breaks the tie.
         */
        private const val ORDER =
                (MediaStore.Files.FileColumns.DATE_ADDED + " DESC, "
                        + MediaStore.Files.FileColumns._ID + " DESC")
    }

    //region AlbumLoader contract
    override fun loadAllALbums() {
        // MediaManager reads isLoading to avoid starting a second load;
        // finishLoadingAndPopulateAlbums clears it.
        isLoading = true

        cxt.contentResolver.query(
                EXTERNAL_URI, PROJECTION, MEDIA_SELECTION, null, ORDER
        )?.use { imagesCursor ->
            if (imagesCursor.moveToFirst()) {

                // Built once from the cursor and reused for each row as the cursor moves.
                val creator = MediaThumbCreator(imagesCursor)

                do {
                    try {
                        val mediaThumbedItem = creator.create()
                        // Keeps the largest dateAdded seen across all rows read.
                        if (mediaThumbedItem.dateAdded > latestTimeStamp)
                            latestTimeStamp = mediaThumbedItem.dateAdded
                        getOrCreateAddAlbumToList(mediaThumbedItem) += mediaThumbedItem
                    } catch (e: Exception) {
                        // items that cannot be read are skipped
                    }
                } while (imagesCursor.moveToNext())
            }
            // Every path through the query finishes the load, so loaded gets set: a cursor with
            // rows, an empty cursor, or a null cursor (next line).
            finishLoadingAndPopulateAlbums()
        } ?: run { finishLoadingAndPopulateAlbums() }
    }

    override fun loadAlbumContent(albumId: String): Album {
        TODO("not implemented")
    }

    override fun addMediaThumb(mediaThumbedItem: MediaThumbedItem) {
        // Index 0 puts the new item at the front of its album, in line with the newest-first
        // order.
        val foundAlbum = getOrCreateAddAlbumToList(mediaThumbedItem).apply {
            addMediaThumb(mediaThumbedItem, 0)
        }

        // An empty map means no load has finished, so the full finish step builds all-media and
        // the map from albumsList.
        if (albumsMap.isEmpty()) {
            finishLoadingAndPopulateAlbums()
        } else {
            albumsMap[foundAlbum.albumName] = foundAlbum
            // The !! relies on finishLoadingAndPopulateAlbums having created all-media, which it
            // does whenever albumsList is not empty.
            val allMedia = albumsMap[WixStrings["AllMediaStringId"]]!!

            allMedia.addMediaThumb(mediaThumbedItem, 0)

            albumsList.sortDescending()

            populateAlbumsString()

            // Sorting can move all-media away from index 0, so it is moved back to the front.
            albumsList.apply {
                remove(allMedia)
                add(0, allMedia)
            }
        }
    }

    protected fun finishLoadingAndPopulateAlbums() {
        loaded = true
        albumsList.sortDescending()

        // create and add "all" album to list
        createAllMediaAlbum()
        populateAlbumsString()
        albumsMap.clear()

        // Rebuilding from the list keeps the map in step with the list; if two albums share a
        // name, the later one wins.
        albumsMap.putAll(albumsList.map { Pair(it.albumName, it) })
        isLoading = false
    }
    //endregion

    //region helpers

    private fun createAllMediaAlbum() {
        // An empty album list gets no all-media album.
        if (albumsList.isNotEmpty()) {
            // Drops the all-media album from an earlier load so that its items are not copied into
            // the new one twice; only index 0 is checked.
            if (albumsList[0].albumName == WixStrings["AllMediaStringId"])
                albumsList.removeAt(0)
            // create all media album, and add as first item in list
            val allMedia = Album(WixStrings["AllMediaStringId"])

            val list = mutableListOf<MediaThumbedItem>()
            albumsList.forEach { list.addAll(it.getMediaThumbsList()) }

            // Items from all albums are merged and sorted by MediaThumbedItem's own ordering,
            // highest first.
            allMedia += list.sortedDescending()

            albumsList.add(0, allMedia)
        }
    }

    //endregion
}
