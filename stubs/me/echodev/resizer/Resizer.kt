// Stand-in for me.echodev.resizer.Resizer (not served): scales an image file down so its long edge
// is the target length (smaller images keep their size) and writes it with the asked format and
// quality as <output dir>/<output filename>.<jpg|png|webp>.
package me.echodev.resizer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.max
import kotlin.math.roundToInt

class Resizer(context: Context) {
    private var sourceImage: File? = null
    private var quality = 100
    private var outputFormat = Bitmap.CompressFormat.JPEG
    private var outputDirPath: String = context.cacheDir.absolutePath
    private var outputFilename: String? = null
    private var targetLength = 0

    fun setSourceImage(file: File) = apply { sourceImage = file }

    fun setQuality(quality: Int) = apply { this.quality = quality }

    fun setOutputFormat(format: Bitmap.CompressFormat) = apply { outputFormat = format }

    fun setOutputDirPath(path: String) = apply { outputDirPath = path }

    fun setOutputFilename(name: String) = apply { outputFilename = name }

    /** The long edge of the result in pixels; 0 or less keeps the size. */
    fun setTargetLength(length: Int) = apply { targetLength = length }

    val resizedFile: File
        @Throws(IOException::class)
        get() {
            val source = sourceImage ?: throw IOException("No source image set")
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            decode(source, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("Cannot decode ${source.path}")
            val longEdge = max(bounds.outWidth, bounds.outHeight)
            val scale = if (targetLength <= 0 || longEdge < targetLength) 1f else targetLength / longEdge.toFloat()
            val width = (bounds.outWidth * scale).roundToInt()
            val height = (bounds.outHeight * scale).roundToInt()
            // Decode no larger than needed: halve while the result stays at least the target size.
            var sampleSize = 1
            while (longEdge / (sampleSize * 2) >= max(width, height)) sampleSize *= 2
            val decoded = decode(source, BitmapFactory.Options().apply { inSampleSize = sampleSize })
                ?: throw IOException("Cannot decode ${source.path}")
            val resized = if (decoded.width == width && decoded.height == height) decoded
                else Bitmap.createScaledBitmap(decoded, width, height, true)
            val outputDir = File(outputDirPath).apply { mkdirs() }
            val output = File(outputDir, "${outputFilename ?: source.nameWithoutExtension}.${extension()}")
            try {
                FileOutputStream(output).use {
                    if (!resized.compress(outputFormat, quality, it)) throw IOException("Cannot write $output")
                }
            } finally {
                if (resized !== decoded) resized.recycle()
                decoded.recycle()
            }
            return output
        }

    private fun decode(file: File, options: BitmapFactory.Options): Bitmap? =
        file.inputStream().buffered().use { BitmapFactory.decodeStream(it, null, options) }

    private fun extension() = when (outputFormat) {
        Bitmap.CompressFormat.PNG -> "png"
        Bitmap.CompressFormat.JPEG -> "jpg"
        else -> "webp"
    }
}
