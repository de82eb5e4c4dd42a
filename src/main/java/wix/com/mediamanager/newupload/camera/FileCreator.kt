package wix.com.mediamanager.newupload.camera

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import wix.com.mediamanager.camera.MediaFileCreator

/**
 * MediaFileCreator for the viewfinder: the saved media come back as the item's map for JS, an
 * empty map when nothing was recorded.
 */
class FileCreator(context: Context) {

    private val mediaFileCreator = MediaFileCreator(context)

    val tmpVideoFile: File
        get() = mediaFileCreator.tmpVideoFile

    fun saveImage(context: Context, bitmap: Bitmap): Map<String, Any?> = mediaFileCreator.saveImage(context, bitmap).toMap()

    fun saveVideo(context: Context): Map<String, Any?> = mediaFileCreator.saveVideo(context)?.toMap().orEmpty()

    fun resetAndDeleteFiles() = mediaFileCreator.resetAndDeleteFiles()
}
