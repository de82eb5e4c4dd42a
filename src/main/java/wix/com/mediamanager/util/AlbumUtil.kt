/*
 * Builds the localized photo and video count description for an album and memoizes it.
 * getAlbumInfoStr consults a module-level cache, then picks an empty label, photos only, videos
 * only or both, with helpers appending singular or plural WixStrings entries to one StringBuilder.
 * Each cache entry records the counts and media type it was built from.
 */
package wix.com.mediamanager.util

import java.util.HashMap
import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.react_module.WixStrings

/**
 * One entry per album key, overwritten on every rebuild; lookups rely on Album's equality.
 */
private val albumRepresentationCache = HashMap<Album, AlbumStringCache>()

fun Album.getAlbumInfoStr(mediaType: String = "All"): String {
    val albumStringRepresentation = albumRepresentationCache[this]
    // A hit needs matching image count, video count and media type, e.g. going from 3 to 4 photos
    // forces a rebuild.
    val isObjectCached = imagesCount == albumStringRepresentation?.imagesCount &&
            videosCount == albumStringRepresentation?.videosCount &&
            mediaType == albumStringRepresentation?.mediaType

    if (albumStringRepresentation != null && isObjectCached) return albumStringRepresentation.value

    val stringBuilder = StringBuilder()
    // Any mediaType besides "Photos" or "Videos" uses the combined form; a filtered type with zero
    // items appends nothing, so "Photos" on a videos-only album gives an empty string.
    if (imagesCount == 0 && videosCount == 0) {
        stringBuilder.append(WixStrings.get("empty"))
    } else if (mediaType == "Photos") {
        populateImagesNumberString(this, stringBuilder)
    } else if (mediaType == "Videos") {
        populateVideosNumberString(this, stringBuilder)
    } else {
        populateImagesAndVideosNumber(this, stringBuilder)
    }

    val albumDescription = stringBuilder.toString()
    albumRepresentationCache[this] = AlbumStringCache(albumDescription, imagesCount, videosCount, mediaType)
    return albumDescription
}

private fun populateImagesAndVideosNumber(album: Album, stringBuilder: StringBuilder) {
    val imagesLabelExist = populateImagesNumberString(album, stringBuilder)
    // Videos go into a separate builder so the comma only appears when both labels exist, e.g. 3
    // photos and 1 video gives the photo plural, a comma, then the singular video label.
    val videoBuilder = StringBuilder()
    val videoLabelExist = populateVideosNumberString(album, videoBuilder)

    if (imagesLabelExist && videoLabelExist) {
        stringBuilder.append(",").append(" ").append(videoBuilder.toString())
    } else if (!imagesLabelExist && videoLabelExist) {
        stringBuilder.append(videoBuilder.toString())
    }
}

/**
 * Returns whether a label was appended: singular for exactly one, plural with the count filled in
 * for more, nothing otherwise.
 */
private fun populateVideosNumberString(album: Album, stringBuilder: StringBuilder): Boolean {
    return when {
        album.videosCount == 1 -> {
            stringBuilder.append(WixStrings.get("AlbumDescriptionVideoStringId"))
            true
        }
        album.videosCount > 1 -> {
            val params = mapOf(Pair("{{numVideos}}", album.videosCount.toString()))
            stringBuilder.append(WixStrings.getFormated("AlbumDescriptionVideoPluralStringId", params))
            true
        }
        else -> false
    }
}

private fun populateImagesNumberString(album: Album, stringBuilder: StringBuilder): Boolean {
    return when {
        album.imagesCount == 1 -> {
            stringBuilder.append(WixStrings.get("AlbumDescriptionPhotoStringId"))
            true
        }
        album.imagesCount > 1 -> {
            val params = mapOf(Pair("{{numPhotos}}", album.imagesCount.toString()))
            stringBuilder.append(WixStrings.getFormated("AlbumDescriptionPhotoPluralStringId", params))
            true
        }
        else -> false
    }
}

// Album keeps its counts private; these read them through its getters.
private val Album.imagesCount: Int get() = getImagesCount()
private val Album.videosCount: Int get() = getVideosCount()

internal data class AlbumStringCache(val value: String, val imagesCount: Int, val videosCount: Int, val mediaType: String)
