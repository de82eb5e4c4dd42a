/*
 * Gson-mapped listing response holding files, count and ts, plus a cursor declared nullable for
 * when JSON omits it.
 */
package wix.com.mediamanager.wixmedia.models.remotefile

import com.google.gson.annotations.SerializedName

data class FilesResponseObj(
    @SerializedName("ts")
    val ts: Int,
    @SerializedName("count")
    val count: Int,
    @SerializedName("files")
    val files: List<RemoteMediaFile>,
    @SerializedName("cursor")
    val cursor: String?
)
