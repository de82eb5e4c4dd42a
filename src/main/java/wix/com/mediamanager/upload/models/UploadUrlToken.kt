/*
 * Holds an upload URL and its token, which Gson reads from snake_case keys.
 */
package wix.com.mediamanager.upload.models

import com.google.gson.annotations.SerializedName

data class UploadUrlToken(
    @SerializedName("upload_url")
    val uploadUrl: String,
    @SerializedName("upload_token")
    val uploadToken: String
)
