/*
 * Holds one video rendition's metadata, read from the JSON keys named in each SerializedName, and
 * exposes its width and height corrected for rotation. The raw dimensions stay private, and the
 * public getters swap them on a quarter turn, so callers get the size as displayed.
 */
package wix.com.mediamanager.wixmedia.models.remotefile

import com.google.gson.annotations.SerializedName

data class Video(@SerializedName("audio_bitrate") val audioBitrate: String = "",
                 @SerializedName("display_aspect_ratio") val displayAspectRatio: String = "",
                 @SerializedName("duration") val duration: Long = 0,
                 @SerializedName("format") val format: String = "",
                 @SerializedName("fps") val fps: String = "",
                 @SerializedName("height") private val _height: String = "",
                 @SerializedName("key") val key: String = "",
                 @SerializedName("quality") val quality: String = "",
                 @SerializedName("secure") val secure: Boolean = false,
                 @SerializedName("status") val status: String = "",
                 @SerializedName("tag") val tag: String = "",
                 @SerializedName("url") val url: String = "",
                 @SerializedName("video_bitrate") val videoBitrate: String = "",
                 @SerializedName("width") private val _width: String = "",
                 @SerializedName("rotation") val rotation: Int = 0) {


    /**
     * For example, with rotation -90, a raw width of "1920" and a raw height of "1080", width
     * returns "1080" and height returns "1920".
     */
    val width: String
        get() = if (isRotateVideoWidthHeight()) _height else _width

    val height: String
        get() = if (isRotateVideoWidthHeight()) _width else _height

    /**
     * Only exact magnitudes 90 and 270 swap the dimensions, so a value such as 450 leaves them
     * unchanged.
     */
    private fun isRotateVideoWidthHeight(): Boolean {
        val absRotation = Math.abs(rotation)
        return absRotation == 90 || absRotation == 270
    }

}
