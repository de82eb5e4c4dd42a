/*
 * Writes bitmaps to JPEG files, computes scaled-down image dimensions and reads an image file's
 * pixel size without decoding its pixels. The three functions are independent and share no state.
 */
package wix.com.mediamanager.commons.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import kotlin.math.round
import kotlin.math.roundToInt

fun Bitmap.saveToFileAsJPGAndRecycle(file: File) {
    if (!file.exists()) {
        file.parentFile?.mkdirs()
    }
    FileOutputStream(file).use { out ->
        compress(Bitmap.CompressFormat.JPEG, 100, out)
        // The bitmap is recycled inside the stream block after compression, so the caller must not
        // use it after this call; the stream is closed even if compression throws.
        recycle()
    }
}

fun scaleDownImageDimensions(width: Int, height: Int, maxSize: Int): Pair<Int, Int> {
    // Images whose larger side is below maxSize are left unchanged, as is everything when maxSize
    // is zero or negative; a larger side equal to maxSize still goes through the scaling with
    // factor 1.
    if (maxSize <= 0 || Math.max(width, height) < maxSize) return width to height
    // Takes the smaller factor so both sides fit, keeping aspect ratio: 4000x3000 with maxSize
    // 1000 gives min(0.25, 0.333) = 0.25, so 1000x750.
    val aspectRatio = Math.min(maxSize / width.toFloat(), maxSize / height.toFloat())
    return round(width * aspectRatio).roundToInt() to round(height * aspectRatio).roundToInt()
}

fun extractDims(path: String): Pair<Int, Int> {
    val options = BitmapFactory.Options().apply {
        // Bounds-only decoding allocates no pixels; decodeFile returns null here and the size
        // arrives in outWidth and outHeight, which are -1 when the file cannot be decoded.
        inJustDecodeBounds = true
    }
    BitmapFactory.decodeFile(path, options)
    return options.outWidth to options.outHeight
}
