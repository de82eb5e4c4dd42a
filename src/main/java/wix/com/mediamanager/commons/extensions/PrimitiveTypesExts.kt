/*
 * Formats durations, classifies URL-or-path strings and splits or lightens packed colour integers.
 */
package wix.com.mediamanager.commons.extensions

import android.graphics.Color
import android.webkit.URLUtil
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange

/**
 * Input is milliseconds and the minutes are never wrapped into hours: 125000 gives "2:05", and
 * 3725000 gives "62:05".
 */
fun Long.toDuration(): String {
    val seconds = this / 1000
    val sec = seconds % 60
    val min = seconds / 60
    return String.format("%01d:%02d", min, sec)
}

fun String.isValidUrlOrLocalPath(): Boolean {
    // Any string starting with '/' counts as an absolute local path; the path is not checked for
    // existence.
    return URLUtil.isValidUrl(this) || this.startsWith('/')
}

/**
 * Keeps only the low 24 bits as red, green and blue in the 0..255 range, so any packed alpha is
 * ignored and replaced by the given alpha. For example, 0xFF8040 gives [255, 128, 64, 1].
 */
fun Long.toRgbaArray(alpha: Float = 1f): FloatArray {
    return floatArrayOf(
        (this shr 16 and 0xFF).toFloat(),
        (this shr 8 and 0xFF).toFloat(),
        (this and 0xFF).toFloat(), alpha
    )
}

fun Int.toRgbaArray(alpha: Float = 1f) = toLong().toRgbaArray(alpha)

// Blends each colour channel toward white by the given factor, keeping alpha.
fun @receiver:ColorInt Int.lighter(@FloatRange(from = 0.0, to = 1.0) factor: Float): Int =
    Color.argb(
        Color.alpha(this), ((Color.red(this) * (1 - factor) / 255 + factor) * 255).toInt(), ((Color.green(
            this
        ) * (1 - factor) / 255 + factor) * 255).toInt(), ((Color.blue(
            this
        ) * (1 - factor) / 255 + factor) * 255).toInt()
    )
