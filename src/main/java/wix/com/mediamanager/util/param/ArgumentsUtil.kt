package wix.com.mediamanager.util.param

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import wix.com.mediamanager.album.model.Album

/**
 * Builds the event map that opens the item picker screen; screenProps carries the album name,
 * media type and selection mode.
 */
internal fun createOpenAlbumEvent(album: Album, mediaType: String, allowMultipleSelection: Boolean): WritableMap {
    val rootEvent = Arguments.createMap()
    rootEvent.putString("screenId", "MediaManager.MediaPicker.ItemPicker")

    val screenProps = Arguments.createMap()
    screenProps.putString("albumName", album.albumName)
    screenProps.putString("mediaType", mediaType)
    screenProps.putBoolean("allowMultipleSelection", allowMultipleSelection)

    rootEvent.putMap("screenProps", screenProps)

    return rootEvent
}

/**
 * Used when a param (e.g. an absolute or relative path) depends on another param.
 * The params must be either all null or all not null; the error happens when some of them
 * are null and others are not null.
 */
internal fun checkAreParamsNullOnlyOrNotNullOnly(message: String, vararg params: String?) {
    val nullCount = params.count { it == null }
    val notNullCount = params.count { it != null }

    // Zero or one param can never fail. For example, (null, "a") throws, while (null, null) and
    // ("a", "b") pass.
    if (nullCount > 0 && notNullCount > 0) {
        throw IllegalArgumentException(message)
    }
}
