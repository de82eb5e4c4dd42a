/*
 * Closed set of media types, each carrying a fixed string key. fromKey maps a key back to its
 * singleton object.
 */
package wix.com.mediamanager.core.model

sealed class MediaType(val reactKey: String) {
    object ImagesOnlyMediaType : MediaType("Photos")
    object VideosOnlyMediaType : MediaType("Videos")
    object AllMediaType : MediaType("All")
    object AllFilesMediaType : MediaType("AllFiles")

    companion object {
        fun fromKey(mediaType: String): MediaType {
            // Matching is exact and case-sensitive, and any other string throws
            // IllegalArgumentException.
            return when (mediaType) {
                "Photos" -> ImagesOnlyMediaType
                "Videos" -> VideosOnlyMediaType
                "All" -> AllMediaType
                "AllFiles" -> AllFilesMediaType
                else -> throw IllegalArgumentException("There is no mediaType for $mediaType!")
            }
        }
    }
}
