package wix.com.mediamanager.util.video

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem

/**
 * The file path behind a media store Uri, or null when the provider has none. A file Uri gives its
 * own path.
 */
fun Context.getFullPathFromContentUri(uri: Uri): String? {
    if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
    return contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) else null
    }
}

/**
 * A new file path for the compressed copy of the item's video, under .Wix/compressed in the app's
 * files.
 */
fun getVideoOutputFilePath(context: Context, item: MediaThumbedItem): String {
    val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, ".Wix/compressed").apply { mkdirs() }
    return File(dir, "compressed_${item.id}_${System.currentTimeMillis()}.mp4").absolutePath
}
