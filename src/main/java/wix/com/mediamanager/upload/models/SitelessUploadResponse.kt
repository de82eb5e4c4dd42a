/*
 * Wraps a siteless upload reply: a numeric code, a message, and the list of file entries that Gson
 * reads from payload.
 */
package wix.com.mediamanager.upload.models

import com.google.gson.annotations.SerializedName

internal data class SitelessUploadResponse(
        @SerializedName("code")
        val code: Int,
        @SerializedName("message")
        val message: String,
        @SerializedName("payload")
        val payload: List<SitelessUploadRemoteFile>
)
