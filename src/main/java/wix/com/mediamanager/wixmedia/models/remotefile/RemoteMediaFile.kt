/*
 * Models one media file as Gson reads it from JSON, and can also build that model from a siteless
 * upload result. createFrom copies the path, hash, size and MIME type from the
 * SitelessUploadRemoteFile and takes width and height from the caller. It fills the remaining
 * fields with empty strings, empty lists, zero timestamps and null outputs.
 */
package wix.com.mediamanager.wixmedia.models.remotefile

import com.google.gson.annotations.SerializedName
import wix.com.mediamanager.upload.models.SitelessUploadRemoteFile

/**
 * Only fileOutput and fileInput have defaults, and createFrom uses named arguments, so it leaves
 * fileInput at null.
 */
data class RemoteMediaFile(
        @SerializedName("width")
        val width: Int,
        @SerializedName("height")
        val height: Int,
        @SerializedName("parent_folder_id")
        val parentFolderId: String,
        @SerializedName("file_name")
        val fileName: String,
        @SerializedName("media_type")
        val mediaType: String,
        @SerializedName("labels")
        val labels: List<String>,
        @SerializedName("refs")
        val refs: List<String>,
        @SerializedName("hash")
        val hash: String,
        @SerializedName("original_file_name")
        val originalFileName: String,
        @SerializedName("file_size")
        val fileSize: Int,
        @SerializedName("component_type")
        val componentType: String,
        @SerializedName("icon_url")
        val iconUrl: String,
        @SerializedName("file_url")
        val fileUrl: String,
        @SerializedName("mime_type")
        val mimeType: String,
        @SerializedName("created_ts")
        val createdTs: Int,
        @SerializedName("file_output")
        val fileOutput: FileOutput? = null,
        @SerializedName("modified_ts")
        val modifiedTs: Long,
        @SerializedName("file_input")
        val fileInput: FileInput? = null
) {
    companion object {
        /**
         * mediaType comes from a substring check on the MIME type: image/png gives picture, and
         * any type without "image", such as video/mp4 or application/pdf, gives video. fileName
         * and originalFileName both take the upload path. Both URLs are a fixed host prefix with
         * the path appended as is, with no separator added.
         */
        internal fun createFrom(sitlessRemoteFile: SitelessUploadRemoteFile, width: Int, height: Int): RemoteMediaFile {
            return RemoteMediaFile(
                    width = width,
                    height = height,
                    parentFolderId = "",
                    fileName = sitlessRemoteFile.path,
                    mediaType = if (sitlessRemoteFile.mimeType.contains("image")) "picture" else "video",
                    labels = listOf(),
                    refs = listOf(),
                    hash = sitlessRemoteFile.hash,
                    originalFileName = sitlessRemoteFile.path,
                    fileSize = sitlessRemoteFile.size,
                    componentType = "",
                    iconUrl = "https://media.example" + sitlessRemoteFile.path,
                    fileUrl = "https://media.example" + sitlessRemoteFile.path,
                    mimeType = sitlessRemoteFile.mimeType,
                    createdTs = 0,
                    fileOutput = null,
                    modifiedTs = 0
            )
        }
    }
}
