/*
 * Builds MediaStore content URIs for a media item by appending its id to the external image or
 * video collection, and tells whether its upload is still pending or in progress.
 */
package wix.com.mediamanager.util

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.upload.models.UploadState

internal fun MediaThumbedItem.getContentUri(): Uri = if (isVideo) getVideoUri() else getImageUri()

/**
 * Only PENDING and UPLOADING give true; any other state returns false.
 */
internal fun MediaThumbedItem.isNotUploadedYet(): Boolean = uploadState == UploadState.PENDING ||
        uploadState == UploadState.UPLOADING

private fun MediaThumbedItem.getImageUri(): Uri {
    return ContentUris.withAppendedId(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
}

internal fun MediaThumbedItem.getVideoUri(): Uri {
    return ContentUris.withAppendedId(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
}
