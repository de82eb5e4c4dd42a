package wix.com.mediamanager.camera

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Environment
import java.io.File
import wix.com.mediamanager.commons.extensions.saveToFileAsJPGAndRecycle
import wix.com.mediamanager.commons.models.MediaManager
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.mediaitem.models.MediaThumbedItemIds

/**
 * Saves what the camera captured as media items. Pictures go to the app's "Wix Images" folder and
 * videos are recorded straight into its "Wix Videos" folder, so a video's path names that album.
 */
class MediaFileCreator(context: Context) {

    private val mediaFolder: File = context.getExternalFilesDir(Environment.DIRECTORY_DCIM) ?: context.filesDir

    private var videoFile: File? = null

    /**
     * The file the next recording goes to. It is kept until saved or reset.
     */
    val tmpVideoFile: File
        get() = videoFile ?: createFile(MediaManager.ALBUM_WIX_VIDEOS, "mp4").also { videoFile = it }

    /**
     * The bitmap is written as JPEG and recycled.
     */
    fun saveImage(context: Context, bitmap: Bitmap): MediaThumbedItem {
        val width = bitmap.width
        val height = bitmap.height
        val file = createFile(MediaManager.ALBUM_WIX_IMAGES, "jpg")
        bitmap.saveToFileAsJPGAndRecycle(file)
        return createItem(file, false, width, height, 0, MediaManager.IMAGE_MIME_TYPE)
    }

    /**
     * Null when nothing was recorded into tmpVideoFile.
     */
    fun saveVideo(context: Context): MediaThumbedItem? {
        val file = videoFile?.takeIf { it.exists() && it.length() > 0 } ?: return null
        videoFile = null
        val retriever = MediaMetadataRetriever()
        val (width, height, duration) = try {
            retriever.setDataSource(file.absolutePath)
            listOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                MediaMetadataRetriever.METADATA_KEY_DURATION).map { retriever.extractMetadata(it)?.toLongOrNull() ?: 0L }
        } catch (e: RuntimeException) {
            listOf(0L, 0L, 0L)
        } finally {
            retriever.release()
        }
        return createItem(file, true, width.toInt(), height.toInt(), duration, MediaManager.VIDEO_MIME_TYPE).apply {
            videoUrl = file.absolutePath
        }
    }

    /**
     * Deletes the current recording, so the next one gets a new file.
     */
    fun resetAndDeleteFiles() {
        videoFile?.delete()
        videoFile = null
    }

    private fun createFile(albumName: String, extension: String): File =
        File(File(mediaFolder, albumName).apply { mkdirs() }, "${albumName.replace(' ', '_')}_${System.currentTimeMillis()}.$extension")

    private fun createItem(file: File, isVideo: Boolean, width: Int, height: Int, duration: Long, mimeType: String) =
        MediaThumbedItem(
            id = MediaThumbedItemIds.getNextMediaThumbedItemId("wixMediaFile_${System.currentTimeMillis()}".hashCode()),
            isVideo = isVideo,
            dateAdded = System.currentTimeMillis(),
            albumName = if (isVideo) MediaManager.ALBUM_WIX_VIDEOS else MediaManager.ALBUM_WIX_IMAGES,
            uri = file.absolutePath,
            width = width,
            height = height,
            videoDuration = duration,
            mimeType = mimeType
        )
}
