/*
 * Describes one image rendition read by Gson: its format, size, status, URL and a secure flag.
 */
package wix.com.mediamanager.wixmedia.models.remotefile

import com.google.gson.annotations.SerializedName

data class Image(
    @SerializedName("format")
    val format: String,
    @SerializedName("height")
    val height: Int,
    @SerializedName("secure")
    val secure: Boolean,
    @SerializedName("status")
    val status: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("width")
    val width: Int
)
