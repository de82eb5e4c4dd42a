/*
 * Represents a remote folder that is both an Album and a WixMediaItem that can sit in another
 * folder's listing. The private wixMediaFiles list holds child folders and media thumbs together.
 * addMediaThumb feeds both the inherited mediaThumbs and this list, plusAssign adds child folders
 * without duplicates, and getWixMediaFiles reads the list back through a bit filter.
 * clearAllThumbs empties both lists. Equality needs the parent Album's equals plus a matching
 * folderId, hashing uses folderId alone, and folders order among themselves by modifiedTs.
 */
package wix.com.mediamanager.wixmedia.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.commons.models.WixImage
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem

/**
 * Gson fills the five named fields; the Album part is built from folderName with two zero
 * arguments.
 */
data class RemoteFolderAlbum(@SerializedName("parent_folder_id") val parentFolderId: String?,
                             @SerializedName("created_ts") val createdTs: Long,
                             @SerializedName("modified_ts") val modifiedTs: Long,
                             @SerializedName("folder_name") val folderName: String,
                             @SerializedName("folder_id") val folderId: String,
                             //we need the wixMediaFiles to remain not-null to prevent bugs with addAll()
                             @Expose(deserialize = false, serialize = false)
                             private var wixMediaFiles: MutableList<WixMediaItem> = mutableListOf()):
        Album(folderName, 0, 0), WixMediaItem {

    override fun getMediaItemId(): String = folderId

    override fun getMediaItemTitle(): String = folderName

    override fun getMediaItemWixImage(): WixImage? = getWixImage()

    //empty constructor
    constructor() : this("", 0, 0, "", "", mutableListOf())


    /**
     * The thumb is inserted into mediaThumbs at position but appended to the end of wixMediaFiles,
     * so the two lists can differ in order; the result is always true.
     */
    override fun addMediaThumb(mediaThumb: MediaThumbedItem, position: Int): Boolean {
        mediaThumbs.add(position, mediaThumb)
        wixMediaFiles.add(mediaThumb)
        return true
    }


    // filter 3: folders and media, 2: media only, otherwise folders only
    fun getWixMediaFiles(remoteAlbumMediaFilter: Int): List<WixMediaItem> {
        // Bit test: 3 or 7 return the live list itself, not a copy. 6 gives 6 and 3 = 2, so it
        // takes the media-only branch, and 1 or 0 give child folders only.
        return if (remoteAlbumMediaFilter and 3 == 3) {
            wixMediaFiles
        } else {
            val filteredList = mutableListOf<WixMediaItem>()

            if (remoteAlbumMediaFilter and 2 == 2) {
                filteredList += wixMediaFiles.filterIsInstance<RemoteMediaThumbedItem>()
            } else {
                filteredList += wixMediaFiles.filterIsInstance<RemoteFolderAlbum>()
            }
            filteredList
        }
    }


    /**
     * Clears the inherited thumbs and the combined list together so they stay in step.
     */
    override fun clearAllThumbs() {
        super.clearAllThumbs()
        wixMediaFiles.clear()
    }

    /**
     * Matching goes through equals, so each folder must pass Album's equality and have the same
     * folderId.
     */
    fun containsAll(remoteFolders : Collection<RemoteFolderAlbum>) : Boolean {
        return wixMediaFiles.containsAll(remoteFolders)
    }

    fun containsRemoteAlbum(remoteFolderAlbum: RemoteFolderAlbum) : Boolean {
        return wixMediaFiles.contains(remoteFolderAlbum)
    }

    /**
     * add a single remote album
     */
    private fun addRemoteFolder(folder: RemoteFolderAlbum){
        // The duplicate check uses the same equals, so a folder with a known folderId but
        // different Album state can still be added.
        if (!wixMediaFiles.contains(folder)) {
            wixMediaFiles.add(folder)
        }
    }

    /**
     * Narrows the parent's equality: two RemoteFolderAlbums must also share folderId. For any
     * other type, Album's result is returned unchanged.
     */
    override fun equals(other: Any?): Boolean {
        val equals = super.equals(other)
        if(other is RemoteFolderAlbum) {
            return equals && folderId == other.folderId
        }
        return equals
    }

    /**
     * Hashes by folderId alone; objects that are equal always have equal folderIds, so they hash
     * the same.
     */
    override fun hashCode(): Int {
        return folderId.hashCode()
    }

    /**
     * A single folder is added without re-sorting; only the list form below sorts.
     */
    operator fun plusAssign(other: RemoteFolderAlbum) = addRemoteFolder(other)

    operator fun plusAssign(other: List<RemoteFolderAlbum>) {
        other.forEach { addRemoteFolder(it) }
        sortFoldersFirst()
    }

    /**
     * fun to sort folders first (everything that is not a media object).
     * all the other hierarchy is kept in the order it was received
     */
    private fun sortFoldersFirst(){
        wixMediaFiles.apply {
            // sortByDescending is stable and true ranks above false, so entries that are not
            // MediaThumbedItem move to the front and each group keeps its order.
            if (size > 1) sortByDescending { allObj -> allObj !is MediaThumbedItem }
        }
    }

    override fun toString(): String {
        return albumName
    }

    /**
     * Folders sort by modifiedTs ascending, e.g. 100 before 200. Against any other Album type, the
     * parent's rule applies.
     */
    override fun compareTo(other: Album): Int {
        if(other is RemoteFolderAlbum) {
            return modifiedTs.compareTo(other.modifiedTs)
        }
        return super.compareTo(other)
    }
}
