/*
 * Models one uploaded file entry from a siteless upload reply, with Gson mapping each JSON key to
 * a field.
 */
package wix.com.mediamanager.upload.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and Gson can
 * build through it, which leaves absent keys at these defaults.
 */
internal data class SitelessUploadRemoteFile(
        @SerializedName("acl")
        val acl: String = "",
        @SerializedName("dateCreated")
        val dateCreated: String = "",
        @SerializedName("dateUpdated")
        val dateUpdated: String = "",
        @SerializedName("hash")
        val hash: String = "",
        @SerializedName("id")
        val id: String = "",
        @SerializedName("lifecycle")
        val lifecycle: Any? = null,
        @SerializedName("mimeType")
        val mimeType: String = "",
        @SerializedName("path")
        val path: String = "",
        @SerializedName("size")
        val size: Int = 0,
        @SerializedName("type")
        val type: String = "",
        @SerializedName("urn")
        val urn: String = ""
)
