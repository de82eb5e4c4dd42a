/*
 * Reads video-duration limits from a quota response, returning -1 whenever the needed quota entry
 * is null.
 */
package wix.com.mediamanager.util

import wix.com.mediamanager.model.QuotaResponse

internal fun QuotaResponse.getTotalAvailableVideoDuration(): Long {
    return quota.videoDuration?.let {
        it.quota - it.usage
    } ?: -1L
}

internal fun QuotaResponse.isUnlimited(): Boolean = quota.videoDuration?.quota == 1L

internal fun QuotaResponse.getSingleVideoDuration(): Long {
    return quota.singleVideoDuration?.quota ?: -1L
}

/**
 * Converts by dividing by 1000 and then by 60 with integer truncation, so 600000 gives 10 and
 * 119999 gives 1.
 */
internal fun QuotaResponse.getTotalMinutesLimitForSingleVideo(): Int {
    return quota.singleVideoDuration?.let {
        (it.quota / 1000 / 60).toInt()
    } ?: -1
}

internal fun QuotaResponse.getTotalMinutesLimitForMultipleVideos(): Int {
    return quota.videoDuration?.let {
        (it.quota / 1000 / 60).toInt()
    } ?: -1
}
