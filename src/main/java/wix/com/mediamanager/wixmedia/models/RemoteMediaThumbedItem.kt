/*
 * Turns a RemoteMediaFile into a MediaThumbedItem and builds the URLs and the map that other code
 * reads from it. createFrom picks the widest video rendition as the playable one, derives an id
 * from the file hash or URL, and uses the icon URL or the file URL as the base uri depending on
 * media type. getRemoteThumbUri composes static-host image URLs with size and quality segments.
 * toMap flattens the item into string-keyed values, including the list of video renditions. The
 * two base hosts are mutable companion fields shared by all instances.
 */
package wix.com.mediamanager.wixmedia.models

import android.graphics.drawable.Drawable
import android.text.TextUtils

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager

import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.mediaitem.models.MediaThumbedItemIds
import wix.com.mediamanager.wixmedia.models.remotefile.Image
import wix.com.mediamanager.wixmedia.models.remotefile.RemoteMediaFile
import wix.com.mediamanager.wixmedia.models.remotefile.Video

class RemoteMediaThumbedItem(id: Long, isVideo: Boolean, modifiedTs: Long,
                             albumName: String, initUri: String,
                             width: Int, height: Int, randomMarker: Int,
                             videoDuration: Long, typeMime: String,
                             videoUrl: String?, private val fileName: String,
                             private val videos: List<Video>,
                             private val videoImages: List<Image>,
                             private val originalFileName: String = "",
                             private val fileNameWithExt : String = "",
                             private val mediaType : String?):
        MediaThumbedItem(id, isVideo, modifiedTs, albumName, initUri,
                width, height, randomMarker, videoDuration, -1, -1, -1,
                -1, typeMime, videoUrl){

    fun getExt(): String{
        return if(isVideo){
            // A video with no renditions has no videoUrl and gives "", which callers treat as
            // nothing to download. The extension is the text after the last dot; with no dot, it
            // is the whole string.
            videoUrl?.split(".")?.last() ?: ""
        }else{
            // Images take the extension from uri, e.g. "abc/photo.jpg" gives "jpg".
            uri.split(".").last()
        }
    }

    /**
     * Uses fileNameWithExt when it is not blank, else fileName. With the defaults, uri "a/b.jpg"
     * and fileNameWithExt "b.jpg" give "<static base>/a/b.jpg/v1/fill/w_128,h_128,q_80/b.jpg".
     */
    fun getRemoteThumbUri(scaleType: String = "fill", width: Int = 128, height: Int = 128, quality: Int = DEFAULT_QUALITY) =
        if (!fileNameWithExt.isBlank()) {
            "$WIX_STATIC_BASE/$uri/v1/$scaleType/w_$width,h_$height,q_$quality/$fileNameWithExt"
        }else {
            "$WIX_STATIC_BASE/$uri/v1/$scaleType/w_$width,h_$height,q_$quality/$fileName"
        }

    /**
     * Requests the item's own width and height at quality 100.
     */
    fun getFullThumb(scaleType: String = "fill") = getRemoteThumbUri(scaleType, width, height, 100)

    /**
     * An explicit mediaType wins; otherwise isVideo picks one of the two fallback labels.
     */
    private fun getMediaType(): String = mediaType ?: if (isVideo) "video" else "picture"

    /**
     * Joins the video host with the path of the widest rendition chosen in createFrom.
     */
    fun getRemoteVideoUri() = "$WIX_VIDEO_BASE/$videoUrl"

    /**
     * Duration uses integer division, so 12345 becomes 12. For a video with at least one image,
     * the id is the last path segment of the first image URL; otherwise it is the last segment of
     * uri.
     */
    override fun toMap(): MutableMap<String, Any> {
        return mutableMapOf<String, Any>(
                "width" to width,
                "height" to height,
                "mediaType" to getMediaType(),
                "duration" to videoDuration.div(1000),
                "url" to if(isVideo) videoUrl ?: "" else uri,
                "id" to if(isVideo && videoImages.isNotEmpty()) videoImages[0].url.split("/").last() else uri.split("/").last(),
                "fileName" to fileName,
                "originalFileName" to originalFileName)
                .apply { 
                    if (isVideo) {
                        // Only videos get the "video" key, with one quality/url map per rendition
                        // in received order.
                        this["video"] = videos.map {
                            mapOf("quality" to it.quality, "url" to it.url)
                        }
                    }
                }
    }


    override fun getThumbnailGlideBuilder(requestManager: RequestManager?): RequestBuilder<Drawable>? {
        // Loads a small 64x64 thumb at quality 15, and returns null when no RequestManager is
        // given.
        return requestManager?.load(getRemoteThumbUri(width = 64, height = 64, quality = 15))
    }

    companion object{
        /**
         * Both hosts are var, so changing them affects every URL built afterwards by any instance.
         */
        var WIX_STATIC_BASE = "https://static.wixstatic.com"
        var WIX_VIDEO_BASE = "https://video.wixstatic.com"
        private const val DEFAULT_QUALITY = 80

        fun createFrom(remoteFile: RemoteMediaFile): RemoteMediaThumbedItem {
            val folderId = remoteFile.parentFolderId
            val isVideo = MediaOptions.RemoteMediaTypes.isVideoType(remoteFile.mediaType)
            val mediaType = remoteFile.mediaType
            val videos = remoteFile.fileOutput?.video ?: listOf()
            val originalVideo = findOriginalVideo(videos)
            val modifiedTs = remoteFile.modifiedTs
            // TextUtils.isEmpty treats null and "" alike, so either case falls back to fileUrl.
            // The chosen string's hashCode is passed to getNextMediaThumbedItemId.
            val hash = if(!TextUtils.isEmpty(remoteFile.hash)) remoteFile.hash else remoteFile.fileUrl
            val id = MediaThumbedItemIds.getNextMediaThumbedItemId(hash.hashCode().toLong())
            val mimeType = remoteFile.mimeType
            val fileName = remoteFile.fileName
            val videoImages = remoteFile.fileOutput?.image ?: listOf()
            val originalFileName = remoteFile.originalFileName
            val initUri =  if (isVideo)  remoteFile.iconUrl else remoteFile.fileUrl
            // Videos read their size from fileInput and use 0 when it is absent; images use the
            // file's own width and height.
            val width = if (isVideo) remoteFile.fileInput?.width ?: 0 else remoteFile.width
            val height = if (isVideo) remoteFile.fileInput?.height ?: 0 else remoteFile.height
            // The name after initUri's first slash; an initUri with no slash is kept whole.
            val fileNameWithExt = initUri.substring(initUri.indexOf("/") + 1)
            // The folder id goes where the parent takes an album name. The widest rendition
            // supplies the duration (0 if there are no renditions) and videoUrl (null if there are
            // none).
            return RemoteMediaThumbedItem(id, isVideo, modifiedTs, folderId, initUri, width, height, 0, originalVideo?.duration ?: 0, mimeType, originalVideo?.url, fileName, videos, videoImages, originalFileName, fileNameWithExt, mediaType)
        }

        // the video with the biggest width, the first one wins on ties
        private fun findOriginalVideo(videos: List<Video>): Video? {
            val iterator = videos.iterator()
            if (!iterator.hasNext()) {
                return null
            }
            var biggestVideoObject = iterator.next()
            // A single rendition is returned without parsing its width.
            if (!iterator.hasNext()) {
                return biggestVideoObject
            }
            // Widths are strings parsed as ints, and a non-numeric width throws
            // NumberFormatException.
            var biggestVideoWidth = Integer.parseInt(biggestVideoObject.width)
            while (iterator.hasNext()) {
                val currentVideoObject = iterator.next()
                val currentVideoWidth = Integer.parseInt(currentVideoObject.width)
                // Strict less-than keeps the earlier entry on a tie, e.g. widths 640, 1280, 1280
                // pick the second entry.
                if (biggestVideoWidth < currentVideoWidth) {
                    biggestVideoWidth = currentVideoWidth
                    biggestVideoObject = currentVideoObject
                }
            }
            return biggestVideoObject
        }
    }
}
