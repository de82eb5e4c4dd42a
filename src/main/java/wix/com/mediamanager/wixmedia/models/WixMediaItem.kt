package wix.com.mediamanager.wixmedia.models

import wix.com.mediamanager.commons.models.WixImage

/**
 * An entry of the media library, either a media item or a folder.
 */
interface WixMediaItem {
    fun getMediaItemId(): String

    fun getMediaItemTitle(): String

    fun getMediaItemWixImage(): WixImage?
}
