/*
 * Shows captured media over the camera in one black, full-size layer: a picture through imageView
 * or a recorded video looping in videoView. Pictures are decoded on the IO pool and handed back to
 * the main thread; videos go straight to the VideoView by path. Each path calls onShown once the
 * media is set, and decode or playback failures are reported to the BiManager, if one is set.
 * hideAll clears the layer for the next capture, and release also frees the bitmap.
 */
package wix.com.mediamanager.camera.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import wix.com.mediamanager.bi.BiManager
import wix.com.mediamanager.mediaitem.models.ImageMediaItemType
import wix.com.mediamanager.mediaitem.models.VideoMediaItemType

/**
 * Shows the captured picture or loops the recorded video above the camera until Retake or Done.
 */
class WixCapturedMediaPreviewView(context: Context) : FrameLayout(context) {

    /**
     * With none set, display errors are dropped.
     */
    private var biManager: BiManager? = null
    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
    private val videoView = VideoView(context)

    /**
     * The picture shown, upright; null until a picture is captured and after hideAll.
     */
    var capturedBitmap: Bitmap? = null
        private set

    init {
        setBackgroundColor(Color.BLACK)
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        // Added last, so imageView draws above videoView.
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setBiManager(biManager: BiManager) {
        this.biManager = biManager
    }

    fun hideAll() {
        visibility = View.GONE
        videoView.stopPlayback()
        videoView.visibility = View.GONE
        imageView.setImageDrawable(null)
        // The reference is dropped without recycling, unlike release.
        capturedBitmap = null
    }

    fun showImagePreview() {
        visibility = View.VISIBLE
        // videoView is left as it is.
        imageView.visibility = View.VISIBLE
    }

    /**
     * The JPEG is decoded off the main thread and turned upright from its EXIF orientation;
     * onShown runs once it is displayed. A picture that can't be decoded isn't shown.
     */
    fun onImageCaptured(bytes: ByteArray, onShown: () -> Unit) {
        // GlobalScope is not tied to this view, so the decode and the main-thread step still run
        // if the view goes away first.
        GlobalScope.launch(Dispatchers.IO) {
            val bitmap = decodeUpright(bytes)
            withContext(Dispatchers.Main) {
                if (bitmap == null) {
                    // Reported with an empty id; onShown is not called.
                    biManager?.sendMediaDisplayError(ImageMediaItemType, "", "decoding errors", "captured picture can't be decoded")
                } else {
                    capturedBitmap = bitmap
                    imageView.setImageBitmap(bitmap)
                    onShown()
                }
            }
        }
    }

    fun onVideoCaptured(file: File, onShown: () -> Unit) {
        visibility = View.VISIBLE
        imageView.visibility = View.GONE
        videoView.visibility = View.VISIBLE
        videoView.setOnPreparedListener { player ->
            player.isLooping = true
            videoView.start()
        }
        videoView.setOnErrorListener { _, what, extra ->
            biManager?.sendMediaDisplayError(VideoMediaItemType, file.absolutePath, "playing errors", "what=$what extra=$extra")
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and no completion callback follows.
            true
        }
        videoView.setVideoPath(file.absolutePath)
        // Runs as soon as the path is set, before the video has prepared.
        onShown()
    }

    fun release() {
        videoView.stopPlayback()
        imageView.setImageDrawable(null)
        // After this the bitmap must not be drawn again.
        capturedBitmap?.let { if (!it.isRecycled) it.recycle() }
        capturedBitmap = null
    }

    private fun decodeUpright(bytes: ByteArray): Bitmap? {
        // Null when the bytes are not a decodable image.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        val degrees = try {
            // EXIF is read from the same bytes. Flipped or transposed orientations fall to 0, and
            // so does any read failure, which leaves the bitmap as it was decoded.
            when (ExifInterface(ByteArrayInputStream(bytes)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
        if (degrees == 0) return bitmap
        // For example, a 4000×3000 bitmap tagged ROTATE_90 comes out 3000×4000.
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
        // createBitmap can return the source itself, so the source is recycled only when a
        // distinct bitmap came back.
        if (rotated != bitmap) bitmap.recycle()
        return rotated
    }
}
