/*
 * Classifies one media item, or a whole selection, as image, video or mixed, using only each
 * item's video flag.
 */
package wix.com.mediamanager.util

import wix.com.mediamanager.mediaitem.models.ImageMediaItemType
import wix.com.mediamanager.mediaitem.models.MediaItemType
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.mediaitem.models.MixedMediaItemType
import wix.com.mediamanager.mediaitem.models.VideoMediaItemType

internal fun MediaThumbedItem.getMediaItemType(): MediaItemType {
    return if (isVideo) VideoMediaItemType else ImageMediaItemType
}

/**
 * Counts both kinds in two passes, so two images and one video give MixedMediaItemType; an empty
 * list matches no branch and throws IllegalStateException.
 */
internal fun List<MediaThumbedItem>.getMediaItemType(): MediaItemType {
    val imageCount = count { !it.isVideo }
    val videoCount = count { it.isVideo }

    return when {
        imageCount > 0 && videoCount > 0 -> MixedMediaItemType
        imageCount > 0 -> ImageMediaItemType
        videoCount > 0 -> VideoMediaItemType
        else -> throw IllegalStateException()
    }
}
