/*
 * Reads and writes the React Native bridge arguments passed to screens, each setter and getter
 * sharing one string key. Setters return the same map so calls chain, e.g.
 * map.setScreenId(id).setAlbumName(name).
 */
package wix.com.mediamanager.util

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap

fun WritableMap.setScreenId(screenId: String): WritableMap {
    putString("screenId", screenId)
    return this
}

fun ReadableMap.getScreenId(): String? {
    return getString("screenId")
}

fun WritableMap.setAlbumName(albumName: String): WritableMap {
    putString("albumName", albumName)
    return this
}

fun ReadableMap.getAlbumName(): String? {
    return getString("albumName")
}

fun WritableMap.setMediaType(mediaType: String): WritableMap {
    putString("mediaType", mediaType)
    return this
}

fun ReadableMap.getMediaType(): String? {
    return getString("mediaType")
}

fun WritableMap.setAllowMultipleSelection(allowMultipleSelection: Boolean): WritableMap {
    putBoolean("allowMultipleSelection", allowMultipleSelection)
    return this
}

fun ReadableMap.isAllowMultipleSelection(): Boolean? {
    return getBoolean("allowMultipleSelection")
}

fun WritableMap.setOpenScreenProps(openScreenProps: WritableMap): WritableMap {
    // Nested props go under "screenProps", the key getOpenScreenProps reads back.
    putMap("screenProps", openScreenProps)
    return this
}

fun WritableMap.getOpenScreenProps(): ReadableMap? {
    return getMap("screenProps")
}

/**
 * Checks hasKey first so an absent upload URL or token yields null rather than a read of a missing
 * key.
 */
fun ReadableMap.getUploadUrl(): String? = if (hasKey("uploadUrl")) getString("uploadUrl") else null

fun ReadableMap.getUploadToken(): String? = if (hasKey("uploadToken")) getString("uploadToken") else null
