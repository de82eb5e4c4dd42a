/*
 * Builds MediaThumbedItem values either from the current row of a media cursor whose columns
 * follow DeviceAlbumsLoader.PROJECTION, or from a file path. Column indexes are resolved once at
 * construction. create reads whichever row the cursor is on, so the caller moves the cursor before
 * each call. Both routes can read image dimensions from the file header on disk, but cursor rows
 * do so only when the stored width or height is zero. The remaining numeric fields are filled with
 * 0 or -1L.
 */
package wix.com.mediamanager.commons.models

import android.database.Cursor
import android.graphics.BitmapFactory
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import wix.com.mediamanager.commons.extensions.getMimeType
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.mediaitem.models.MediaThumbedItemIds

class MediaThumbCreator(private val imageCursor: Cursor) {

    /**
     * Indexes come from the column names at PROJECTION positions 0 to 8. getColumnIndex returns -1
     * for a column the cursor does not contain.
     */
    private val idColumn = imageCursor.getColumnIndex(DeviceAlbumsLoader.PROJECTION[0])
    private val uriColumn = imageCursor.getColumnIndex(DeviceAlbumsLoader.PROJECTION[1])
    private val bucketColumn = imageCursor.getColumnIndex(DeviceAlbumsLoader.PROJECTION[2])
    private val typeColumn = imageCursor.getColumnIndex(DeviceAlbumsLoader.PROJECTION[3])
    private val widthColumn = imageCursor.getColumnIndex(DeviceAlbumsLoader.PROJECTION[4])
    private val heightColumn = imageCursor.getColumnIndex(DeviceAlbumsLoader.PROJECTION[5])
    private val dateAddedColumn = imageCursor.getColumnIndex(DeviceAlbumsLoader.PROJECTION[6])
    private val durationColumn = imageCursor.getColumnIndex(DeviceAlbumsLoader.PROJECTION[7])
    private val mimeTypeColumn = imageCursor.getColumnIndex(DeviceAlbumsLoader.PROJECTION[8])

    fun create(): MediaThumbedItem {
        // Reads the current row only; create never moves the cursor.
        val itemId: Long = imageCursor.getLong(idColumn)
        // The bucket, URI and MIME locals are declared non-null, so a null value in any of those
        // columns throws NullPointerException on assignment.
        val bucketDisplayName: String = imageCursor.getString(bucketColumn)
        val imageUri: String = imageCursor.getString(uriColumn)
        val imageType: Int = imageCursor.getInt(typeColumn)
        val imageWidth: Int = imageCursor.getInt(widthColumn)
        val imageHeight: Int = imageCursor.getInt(heightColumn)
        val dateAdded: Long = imageCursor.getLong(dateAddedColumn)
        val duration: Long = imageCursor.getLong(durationColumn)
        val mimeType: String = imageCursor.getString(mimeTypeColumn)
        // For example, a row with width 0 and height 480 has both values re-read from the file at
        // imageUri. A row with 640 by 480 is kept as stored.
        val widthAndHeight = validateWidthAndHeight(imageUri, imageWidth, imageHeight)
        return MediaThumbedItem(
            itemId,
            imageType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,
            dateAdded,
            bucketDisplayName,
            imageUri,
            widthAndHeight.first,
            widthAndHeight.second,
            0,
            duration,
            -1L,
            -1L,
            -1L,
            -1L,
            mimeType
        )
    }

    companion object {

        suspend fun fromPath(uri: String): MediaThumbedItem {

            // Runs on the IO dispatcher because it reads the file header.
            return withContext(Dispatchers.IO) {
                val path = uri.replace("file://", "")
                val file = File(path)
                // Derived from the current time, then hashed and passed to
                // getNextMediaThumbedItemId.
                val tempId = "wixMediaFile_${System.currentTimeMillis()}"
                // A file whose MIME type cannot be found gets an empty string.
                val mimeType = file.getMimeType() ?: ""
                val (width, height) = getImageDims(file.absolutePath)
                MediaThumbedItem(
                    MediaThumbedItemIds.getNextMediaThumbedItemId(tempId.hashCode()),
                    false,
                    System.currentTimeMillis(),
                    "",
                    path,
                    width,
                    height,
                    0,
                    -1L,
                    -1L,
                    -1L,
                    -1L,
                    -1L,
                    mimeType
                )
            }
        }
        /**
         * Keeps the cursor's dimensions only when both are nonzero; otherwise both are replaced by
         * the file's bounds.
         */
        private fun validateWidthAndHeight(
            path: String,
            width: Int,
            height: Int
        ): Pair<Int, Int> =
            if (width != 0 && height != 0) width to height else getImageDims(path)

        // Reads only the image bounds, without decoding the pixels
        private fun getImageDims(path: String): Pair<Int, Int> {
            val options = BitmapFactory.Options()
            // With bounds-only decoding, BitmapFactory fills outWidth and outHeight without
            // allocating pixels. They are -1 when the file cannot be decoded as an image.
            options.inJustDecodeBounds = true
            val bitmap = BitmapFactory.decodeFile(path, options)
            val imageWidth = options.outWidth
            val imageHeight = options.outHeight
            bitmap?.recycle()
            return imageWidth to imageHeight
        }
    }
}
