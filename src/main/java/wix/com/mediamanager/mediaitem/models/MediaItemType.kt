/*
 * Closed set of media kinds, each a singleton carrying its string key, and fromBiKey maps a key
 * back to its singleton.
 */
package wix.com.mediamanager.mediaitem.models

sealed class MediaItemType(val biKey: String){
    companion object {
        /**
         * Matching is exact and case-sensitive, and any other key throws IllegalArgumentException.
         */
        fun fromBiKey(key:String) =  when (key) {
            "image" -> ImageMediaItemType
            "mixed" -> MixedMediaItemType
            "video" -> VideoMediaItemType
            else -> throw IllegalArgumentException("Wrong key: $key")
        }
    }
}

object ImageMediaItemType : MediaItemType("image")

object VideoMediaItemType : MediaItemType("video")

object MixedMediaItemType : MediaItemType("mixed")
