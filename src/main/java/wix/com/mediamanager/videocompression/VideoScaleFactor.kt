/*
 * Maps a quality number to one of six singleton scale objects: 480, 540, 720, 1080 and 2160 get
 * their matching resolution object, and any other value, including 0 or a negative, falls back to
 * OriginVideoScale.
 */
package wix.com.mediamanager.videocompression

sealed class VideoScaleFactor {
    companion object {
        /**
         * Only exact matches count, so 700 maps to OriginVideoScale rather than to the 720 object.
         */
        fun fromQuality(quality: Int): VideoScaleFactor = when(quality) {
            480 -> P640x480VideoScale
            540 -> P960x540VideoScale
            720 -> P1280x720VideoScale
            1080 -> P1920x1080VideoScale
            2160 -> P3840x2160VideoScale
            else -> OriginVideoScale
        }
    }
}

/**
 * Keeps the video as it is; TranscoderVideoCompressor applies no size cap for it.
 */
object OriginVideoScale : VideoScaleFactor()

object P640x480VideoScale : VideoScaleFactor()

object P960x540VideoScale : VideoScaleFactor()

object P1280x720VideoScale : VideoScaleFactor()

object P1920x1080VideoScale : VideoScaleFactor()

object P3840x2160VideoScale : VideoScaleFactor()
