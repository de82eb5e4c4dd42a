/*
 * Holds the input type, width and height that Gson reads from a file_input JSON object.
 */
package wix.com.mediamanager.wixmedia.models.remotefile

import com.google.gson.annotations.SerializedName

data class FileInput(
    @SerializedName("type")
    val type: String,
    @SerializedName("width")
    val width: Int,
    @SerializedName("height")
    val height: Int
)
