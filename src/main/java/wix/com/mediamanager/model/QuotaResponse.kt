/*
 * Gson-mapped quota reply for one site. It gives quota and usage for total storage, single video
 * duration and video duration, and any of the three is left null when absent from the JSON.
 */
package wix.com.mediamanager.model

import com.google.gson.annotations.SerializedName

data class QuotaResponse(
        @SerializedName("site_id")
        val siteId: String,
        val quota: ClientQuota
) {
    data class ClientQuota(
            @SerializedName("total_storage")
            val totalStorage: Quota?,
            @SerializedName("single_video_duration")
            val singleVideoDuration: Quota?,
            @SerializedName("video_duration")
            val videoDuration: Quota?
    )

    data class Quota(
            val quota: Long,
            val usage: Long
    )
}
