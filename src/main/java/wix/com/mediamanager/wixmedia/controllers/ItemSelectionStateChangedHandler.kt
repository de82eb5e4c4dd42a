/*
 * Two-argument callback that passes a media item and its new selected flag unchanged to the
 * controller's itemSelectionStateChanged, returning nothing.
 */
package wix.com.mediamanager.wixmedia.controllers

import wix.com.mediamanager.mediaitem.models.MediaThumbedItem

internal class ItemSelectionStateChangedHandler(
    private val controller: WixMediaController
): Function2<MediaThumbedItem, Boolean, Unit> {

    override fun invoke(item: MediaThumbedItem, isSelected: Boolean) {
        controller.itemSelectionStateChanged(item, isSelected)
    }
}
