/*
 * Holds an ordered, duplicate-free list of media thumbs together with image and video counts and a
 * cover item that getWixImage serves as the album's image. addMediaThumb and removeMediaThumb keep
 * the counts and the cover in step, and the += and -= operators delegate to them. Two albums are
 * equal when their names match. Albums order by their covers' dateAdded.
 */
package wix.com.mediamanager.album.model

import wix.com.mediamanager.commons.models.GlideWixImageHolderModel
import wix.com.mediamanager.commons.models.WixImage
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.util.getAlbumInfoStr
import wix.com.mediamanager.wixmedia.models.RemoteMediaThumbedItem

/**
 * The counts start at the given values and are never recomputed from mediaThumbs. Only add, remove
 * and clearAllThumbs change them.
 */
open class Album(
        initAlbumName: String,
        private var imagesCount: Int = 0,
        private var videosCount: Int = 0
) : GlideWixImageHolderModel, Comparable<Album> {
    private var candidateThumbedItem: MediaThumbedItem? = null

    constructor() : this("", 0, 0)

    fun getImagesCount() = imagesCount

    fun getVideosCount() = videosCount


    var albumName: String = initAlbumName
        set(value) {
            field = value
            mediaThumbs.forEach { it.albumName = field }
        }


    protected val mediaThumbs: MutableList<MediaThumbedItem> = mutableListOf()

    val albumSize: Int
        get() = mediaThumbs.size



    /**
     * Duplicates are found by MediaThumbedItem equality. A new item is inserted at index, which
     * must be within 0..size, and the method returns true. An equal item already present is
     * overwritten at its existing position instead: index is ignored, counts and cover are
     * unchanged, and the method returns false.
     */
    open fun addMediaThumb(mediaThumbedItem: MediaThumbedItem, index: Int = mediaThumbs.size): Boolean {
        if (!mediaThumbs.contains(mediaThumbedItem)) {
            mediaThumbs.add(index, mediaThumbedItem)
            if (mediaThumbedItem.isVideo) videosCount++ else imagesCount++
            checkAndSetCandidateThumb(mediaThumbedItem)
            return true
        } else {
            val replaceIndex = mediaThumbs.indexOf(mediaThumbedItem)
            mediaThumbs[replaceIndex] = mediaThumbedItem
            return false
        }

    }

    fun removeMediaThumb(mediaThumbedItem: MediaThumbedItem): Boolean {
        val res = mediaThumbs.remove(mediaThumbedItem)
        if (res)
            if (mediaThumbedItem.isVideo) videosCount-- else imagesCount--
        // the removed item was the cover; fall back to the remaining item with the smallest dateAdded
        if (candidateThumbedItem == mediaThumbedItem)
            candidateThumbedItem = mediaThumbs.minByOrNull { it.dateAdded  }
        return res
    }

    /**
     * A later item replaces the current cover only when it compares greater under
     * MediaThumbedItem.compareTo, so a tie keeps the earlier cover.
     */
    private fun checkAndSetCandidateThumb(candidateThumbedItem: MediaThumbedItem) {
        if (this.candidateThumbedItem == null ) {
            this.candidateThumbedItem = candidateThumbedItem
        } else {
            if (candidateThumbedItem.compareTo(this.candidateThumbedItem!!) > 0){
                    this.candidateThumbedItem    =    candidateThumbedItem
            }
        }

    }

    override fun getWixImage(): WixImage = candidateThumbedItem ?: MediaThumbedItem.NO_THUMB

    /**
     * An index out of range returns null instead of throwing.
     */
    operator fun get(i: Int): MediaThumbedItem? = when {
        (i >= 0 && i < mediaThumbs.size) -> mediaThumbs[i]
        else                             -> null
    }

    operator fun plusAssign(mediaThumbedItem: MediaThumbedItem) {
        addMediaThumb(mediaThumbedItem)
    }

    operator fun plusAssign(listOfThumbedItems: Collection<MediaThumbedItem>) {
        listOfThumbedItems.forEach { addMediaThumb(it) }

    }

    operator fun minusAssign(mediaThumbedItem: MediaThumbedItem) {
        removeMediaThumb(mediaThumbedItem)
    }

    override fun toString(): String = getAlbumInfoStr()

    fun populateStringRep(mediaType: String = "All") {
        getAlbumInfoStr(mediaType)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Album

        if (albumName != other.albumName) return false

        return true
    }

    override fun hashCode(): Int {
        return albumName.hashCode()
    }



    /**
     * An album without a cover counts as -1. For example, a cover with dateAdded 5 compared with
     * no cover gives 5 vs -1, which is positive.
     */
    override fun compareTo(other: Album): Int {
        return (candidateThumbedItem?.dateAdded ?: -1L).compareTo(other.candidateThumbedItem?.dateAdded ?: -1L)
    }

    fun getMediaThumbsList(): List<MediaThumbedItem> {
        return mediaThumbs
    }

    open fun clearAllThumbs() {
        candidateThumbedItem = null
        videosCount = 0
        imagesCount = 0
        mediaThumbs.clear()
    }

    /**
     * Each item is removed first so that an existing copy moves to the front instead of being
     * overwritten in place. Because items are inserted at 0 in order, pushing [c, d] onto [a, b]
     * yields [d, c, a, b].
     */
    fun pushMediaThumbs(thumbs: List<MediaThumbedItem>) {
        thumbs.forEach {
            this.removeMediaThumb(it)
            this.addMediaThumb(it, 0)
        }
    }

    /**
     * An index out of range is ignored. The counts and the cover are left untouched.
     */
    fun replaceItemAt(i: Int, replacingItem: RemoteMediaThumbedItem) {
        if (i in 0..(mediaThumbs.size - 1))
            mediaThumbs[i] = replacingItem
    }

    /**
     * Items that are not RemoteMediaThumbedItem are skipped.
     */
    fun mediaToArrayOfMaps() = mediaThumbs
            .asSequence()
            .filter { it is RemoteMediaThumbedItem }
            .map { (it as RemoteMediaThumbedItem).toMap() }
            .toList()


}
