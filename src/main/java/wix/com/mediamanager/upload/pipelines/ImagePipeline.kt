/*
 * Shrinks editable images to a configured long edge before upload, writes the result under the
 * config's cache directory and points the item at it. apply skips items that are not editable or
 * are already in the temp directory. Otherwise it computes the target width and height, runs
 * Resizer, and passes the outcome to checkReturnResult, which changes the item only when resizing
 * succeeded. The same item instance is mutated and returned.
 */
package wix.com.mediamanager.upload.pipelines

import android.content.Context
import android.graphics.Bitmap
import me.echodev.resizer.Resizer
import wix.com.mediamanager.commons.extensions.scaleDownImageDimensions
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import java.io.File

class ImagePipeline(
    val context: Context,
    private val imagePipelineConfig: ImagePipelineConfig = ImagePipelineConfig.createConfig(context),
) {
    companion object {
        private const val TAG = "ImagePipeline"
        const val WIX_CACHE_COMPRESS_DIR = "/.Wix/compressed"
    }

    fun apply(mediaThumbedItem: MediaThumbedItem): MediaThumbedItem {
        // This is set only on the success path, and checkReturnResult uses it to decide whether to
        // touch the item at all.
        var isResizeSuccess = false
        if (!mediaThumbedItem.isEditable || mediaThumbedItem.isInWixTempDir()) {
            log(
                "No need for scale down image , Editable:${mediaThumbedItem.isEditable}, inTemp:${mediaThumbedItem.isInWixTempDir()}",
                isError = false,
                TAG
            )
            return mediaThumbedItem
        }
        // The extension check ignores case, so "PHOTO.JPG" stays JPEG, and every other extension
        // is re-encoded as PNG.
        val isFileJPEG =
            (mediaThumbedItem.asFile().extension.equals("jpg", true) || mediaThumbedItem.asFile().extension.equals("jpeg", true))
        // The target size comes from the item's stored width and height, not from the resized
        // file.
        val (newWidth, newHeight) = calculateNewDims(mediaThumbedItem)
        // This also creates the compress directory if it is missing, and the returned file is used
        // only as the fallback value when Resizer throws.
        val thumbFile = checkTmpDirAndCreateFile(mediaThumbedItem)
        val resizedFile = try {
            Resizer(context)
                .setSourceImage(mediaThumbedItem.asFile())
                .setQuality(imagePipelineConfig.quality)
                .setOutputFormat(if (isFileJPEG) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG)
                .setOutputDirPath(imagePipelineConfig.cacheDir.absolutePath + WIX_CACHE_COMPRESS_DIR)
                .setOutputFilename(mediaThumbedItem.asFile().nameWithoutExtension)
                .setTargetLength(imagePipelineConfig.requestedLongEdge)
                .resizedFile
                .also {
                    log("Image resize done successfully", isError = false, TAG)
                    isResizeSuccess = true
                }
        } catch (e: Exception) {
            log("Image resize failed due to ${e.suppressed}", isError = true, TAG)
            thumbFile
        }
        return checkReturnResult(
            isResizeSuccess,
            mediaThumbedItem,
            resizedFile,
            newWidth,
            newHeight
        )
    }


    private fun checkReturnResult(
        resized: Boolean,
        mediaThumbedItem: MediaThumbedItem,
        thumbFile: File,
        newWidth: Int,
        newHeight: Int
    ): MediaThumbedItem {
        if (resized) {
            // For an edited image only the edited path is replaced and the original uri is kept;
            // otherwise the main uri is rewritten.
            if (mediaThumbedItem.editedUri != null) {
                mediaThumbedItem.editedUri = thumbFile.absolutePath
            } else {
                mediaThumbedItem.uri = thumbFile.absolutePath
            }
            mediaThumbedItem.width = newWidth
            mediaThumbedItem.height = newHeight
        }
        return mediaThumbedItem
    }

    private fun checkTmpDirAndCreateFile(mediaItem: MediaThumbedItem): File {
        val cacheDirPath = imagePipelineConfig.cacheDir
        val compressDirPath = cacheDirPath.absolutePath + WIX_CACHE_COMPRESS_DIR
        val compressDir = File(compressDirPath)
        if (!compressDir.exists()) {
            compressDir.mkdirs()
        }
        return File(compressDir, mediaItem.asFile().name)
    }

    private fun calculateNewDims(mediaThumbedItem: MediaThumbedItem): Pair<Int, Int> {
        return scaleDownImageDimensions(
            mediaThumbedItem.width,
            mediaThumbedItem.height,
            imagePipelineConfig.requestedLongEdge
        )
    }
}
