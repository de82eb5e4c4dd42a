/*
 * Room entity for a local photo or video chosen for upload, extending WixImage with upload
 * bookkeeping and exposing itself through the Glide and WixMediaItem holder interfaces. Identity
 * and hashing rest on id alone, while sorting goes by dateAdded and then id. The backing File is
 * resolved by asFile from editedUri or uri and cached in localFile, and several helpers read
 * through it: isGif, displayFilename, isInWixTempDir, the upload file getters and toMap. Upload
 * timestamps use -1 to mean unset, and toMap flattens the item into a string-keyed map with a file
 * URI, size and name.
 */
package wix.com.mediamanager.mediaitem.models

import android.net.Uri
import androidx.room.Entity
import java.io.File
import wix.com.mediamanager.commons.extensions.toDuration
import wix.com.mediamanager.commons.models.GlideWixImageHolderModel
import wix.com.mediamanager.commons.models.WixImage
import wix.com.mediamanager.wixmedia.models.WixMediaItem

@Entity(tableName = MediaThumbedItem.TABLE_NAME)
open class MediaThumbedItem(
        var id: Long,
        var isVideo: Boolean,
        var dateAdded: Long = -1,
        var albumName:String,
        uri: String,
        width:Int,
        height:Int,
        orientation:Int = 0,
        var videoDuration: Long = 0,
        var uploadStartTime: Long = -1,
        var endUploadTime: Long = -1,
        var uploadProcessStartTime: Long = -1,
        var endUploadProccessTime: Long = -1,
        var mimeType: String = "",
        var videoUrl: String? = null,
        var businessId:String = "",
        var uploadState: String = "FileUploadStatusNone",
        var sessionId: String = "",
        var batchMetaData: BatchMetaData? = null,
        var source: String = "",
        var compressedVideoPath: String? = null,
        var uploadUrl: String? = null,
        var uploadToken: String? = null,
        var compressedVideoQuality: Int? = null,
        var folderId: String? = null,
        var selectedAsRawFile: Boolean = false,
        var filename: String? = null,
        var filesize:Int? = null
):WixImage(uri = uri, width = width, height = height, orientation = orientation), Comparable<MediaThumbedItem>,GlideWixImageHolderModel,WixMediaItem{
    /**
     * Fills the required fields with placeholder values, and its id of -100 matches NO_THUMB, so
     * such items compare equal to it.
     */
    constructor():this(id = -100L,isVideo = false,albumName = "", uri = "",width = 100, height = 100)
    /**
     * These flags and uploadProgress live outside the constructor, so copy() does not carry them
     * over.
     */
    var isHavingUploadError = false
    var isPending = false
    var isUploading = false
    private var localFile:File? = null
    /**
     * Computed once at construction, so later changes to isVideo or videoDuration do not update
     * it.
     */
    var duration: String = if (isVideo) videoDuration.toDuration() else ""
    var uploadProgress = 0

    /**
     * businessId is reset to empty instead of copied. selectedAsRawFile, filename and filesize are
     * left at their defaults, as is the body state of upload flags, progress and the cached file.
     */
    fun copy(): MediaThumbedItem = MediaThumbedItem(
            id = this.id,
            isVideo = this.isVideo,
            dateAdded = this.dateAdded,
            albumName = this.albumName,
            uri = this.uri,
            width = this.width,
            height = this.height,
            orientation = this.orientation,
            videoDuration = this.videoDuration,
            uploadStartTime = this.uploadStartTime,
            endUploadTime = this.endUploadTime,
            uploadProcessStartTime = this.uploadProcessStartTime,
            endUploadProccessTime = this.endUploadProccessTime,
            mimeType = this.mimeType,
            videoUrl = this.videoUrl,
            businessId = "",
            uploadState = this.uploadState,
            sessionId = this.sessionId,
            batchMetaData = this.batchMetaData,
            source = this.source,
            compressedVideoPath = this.compressedVideoPath,
            uploadUrl = this.uploadUrl,
            uploadToken = this.uploadToken,
            compressedVideoQuality = this.compressedVideoQuality,
            folderId = this.folderId
    )

    /**
     * Equality needs the exact same runtime class and the same id, so a subclass instance never
     * equals a plain MediaThumbedItem with the same id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other?.javaClass != this.javaClass)
            return false
        val that = other as MediaThumbedItem
        return this.id == that.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "MediaThumbedItem(id=$id, isVideo=$isVideo, dateAdded=$dateAdded, duration=$duration) ${super.toString()}"
    }

    /**
     * Sorts by dateAdded ascending, then by id. For example, (dateAdded 5, id 9) comes before (5,
     * 12), and both come before (6, 1).
     */
    override fun compareTo(other: MediaThumbedItem): Int {
        val compare = this.dateAdded.compareTo(other.dateAdded)
        return if (compare == 0)
            this.id.compareTo(other.id)
        else
            compare

    }

    /**
     * The item's id as a decimal string, an empty title and the item itself as its image.
     */
    override fun getMediaItemId(): String = id.toString()

    override fun getMediaItemTitle(): String = ""

    override fun getMediaItemWixImage(): WixImage = this

    companion object {
        const val TABLE_NAME = "media-thumbed-item"
        
        /**
         * Shared sentinel with id -100; because equality uses id, any item with id -100 equals it.
         */
        val NO_THUMB = MediaThumbedItem(-100L,false,albumName = "emptyUri", uri = "NoAlbum", width = 100, height = 100, orientation = 0)
        
    }

    /**
     * A plain substring test on the resolved absolute path, so the segment may appear anywhere in
     * it.
     */
    fun isInWixTempDir():Boolean {
        return asFile().absolutePath.contains("/.Wix/compressed")
    }

    fun displayFilename(): String{
        // Raw-file picks prefer the stored filename and fall back to the resolved file's name when
        // it is null.
        return if(selectedAsRawFile) filename?:asFile().name else asFile().name
    }

    /**
     * The file is cached. It is rebuilt whenever its path differs from editedUri or, while
     * editedUri is null, from uri (the image pipeline points uri at the resized copy).
     */
    open fun asFile(): File {
        if (localFile != null) {
            if (editedUri != null) {
                if (localFile?.absolutePath != editedUri) {
                    generateFile()
                }
            } else if (localFile?.path != uri) {
                generateFile()
            }
        } else {
            generateFile()
        }

        // generateFile assigns localFile on every path that returns normally.
        return localFile!!;
    }

    /**
     * Images always use the resolved file. Videos use the compressed copy only when
     * compressedVideoPath is non-blank and the file exists on disk, and otherwise fall back to the
     * original.
     */
    val fileForUploading: File get() {
        if (!isVideo) return asFile()

        if (compressedVideoPath.isNullOrBlank()) return asFile()
        val localFile = File(compressedVideoPath!!)
        if (localFile.exists()) return localFile
        return asFile()
    }

    /**
     * Returns null for images, for a blank path and for a compressed file that is missing from
     * disk.
     */
    val compressedVideoFile: File? get() {
        if (!isVideo) return null
        if (!compressedVideoPath.isNullOrBlank()) {
            val localFile = File(compressedVideoPath!!)
            if (localFile.exists()) return localFile
        }

        return null
    }

    private fun generateFile() {
        if (editedUri == null) {
            localFile = File(uri)
        } else {
            localFile = File(Uri.parse(editedUri).path!!)
        }
    }

    fun isGif(): Boolean {
        // Matches gif anywhere in the lower-cased path, including directory names, so /Gifs/a.jpg
        // counts.
        return asFile().absolutePath.lowercase().contains("gif")
    }

    val isEditable: Boolean get() {
        // Only non-GIF still images that were not picked as raw files can be edited.
        return !isGif() && !isVideo && !selectedAsRawFile
    }

    val processTime: Long get() {
        val startProcessTime = uploadProcessStartTime
        val endProcessTime = endUploadProccessTime
        // Both ends must be set, so start 1000 and end 1750 give 750, and otherwise the result is
        // -1.
        if (startProcessTime != -1L && endProcessTime != -1L) {
            return endProcessTime - startProcessTime
        }
        return -1
    }

    val uploadTime: Long get() {
        // These locals shadow the properties of the same name. As with processTime, the result is
        // -1 unless both ends are set.
        val uploadStartTime = uploadStartTime
        val uploadEndTime = endUploadTime
        if (uploadStartTime != -1L && uploadEndTime != -1L) {
            return uploadEndTime - uploadStartTime
        }
        return -1
    }

    open fun toMap(): MutableMap<String, Any> {
        // Resolved once and reused for uri, thumbnailUri, localPath and name.
        val uri: String = getLocalUri()

        val map = mutableMapOf<String, Any>(
                "width" to width,
                "height" to height,
                "mediaType" to (if (isVideo) "video" else "picture"),
                "duration" to (videoDuration / 1000),
                "uri" to uri,
                "thumbnailUri" to uri,
                "size" to asFile().length().toString(),
                "id" to id.toString(),
                "uploadId" to id.toString(),
                "localPath" to uri,
                "name" to obtainFileName(uri)
        )

        // A known filesize replaces the file-length string with an Int, so the type of size
        // differs between the two cases.
        filesize?.let{
            map["size"] = it
        }

        return map
    }

    private fun getLocalUri(): String {
        // Videos with a non-blank videoUrl use it, other videos use the raw uri, and images use
        // the resolved file's absolute path.
        val uri: String = if (isVideo && !videoUrl.isNullOrBlank()) {
            videoUrl ?: ""
        } else if (isVideo && videoUrl.isNullOrBlank()) {
            this.uri
        } else {
            asFile().absolutePath
        }

        if (uri.startsWith("//")) {
            return "file:/$uri"
        } else {
            return "file://$uri"
        }
    }


    fun obtainFileName(localUri:String):String{
         return if (filename != null) filename!! else localUri.let {
            var finalName = it
            if (it.contains('/') && it.contains('.')) {
                finalName = it.substring(it.lastIndexOf('/') + 1)
            }
            return finalName
        }
    }

    override fun getWixImage(): WixImage = this
}
