package wix.com.mediamanager.util

import android.net.Uri
import android.os.Build
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.commons.models.WixImage
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem

private const val LOCAL_FILE_PREFIX = "file://"
private const val SLASH = "/"

internal fun WixImage.getImageUriStr(): String? = editedUri ?: uri

/**
 *
 * Used to transform a local (full path) uri string into an uri
 * if the WixImage is a MediaThumbedItem and hasn't been edited by the user - we retrieve the uri
 * directly from the media store. We do that because of changes in Android 10 we want to use the content uri.
 *
 */
internal fun WixImage.getImageUri(): Uri? {
    val imageUriStr = getImageUriStr() ?: return null
    val imageUri: Uri
    // On Android 10 and up, an unedited media store item is read through its content URI. Edited
    // images and paths inside an app's Android/data folder keep the stored string.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            this is MediaThumbedItem &&
            imageUriStr != editedUri &&
            !imageUriStr.isInnerAppFolder()) {
        imageUri = this.getContentUri()
    } else {
        imageUri = imageUriStr.toUri()
    }
    log("getImageUri() - result: $imageUriStr, imageUri: $imageUri")
    return imageUri
}

private fun String.toUri(): Uri {
    val uriString = if (startsWith(SLASH)) LOCAL_FILE_PREFIX + this else this
    val uri = Uri.parse(uriString)
    log("toUri() - String: $this uri:$uri")
    return uri
}

private fun String.isInnerAppFolder(): Boolean = this.contains("0/Android/data/")
