// Stand-in for the PhotoEditor SDK's tool settings (ly.img.android.pesdk.ui.model.state.UiConfig*,
// not served): the lists each editor tool offers.
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.ui.panels.item.AbstractItem

/**
 * These setters only store the list in a private field; the SDK's editor tools show the lists set.
 */
class UiConfigFilter {
    private var filters: List<AbstractItem> = emptyList()

    fun setFilterList(list: List<AbstractItem>) {
        filters = list
    }
}

class UiConfigText {
    private var fonts: List<AbstractItem> = emptyList()

    fun setFontList(list: List<AbstractItem>) {
        fonts = list
    }
}

class UiConfigFrame {
    private var frames: List<AbstractItem> = emptyList()

    fun setFrameList(list: List<AbstractItem>) {
        frames = list
    }
}

class UiConfigOverlay {
    private var overlays: List<AbstractItem> = emptyList()

    fun setOverlayList(list: List<AbstractItem>) {
        overlays = list
    }
}

class UiConfigSticker {
    private var stickers: List<AbstractItem> = emptyList()

    fun setStickerLists(vararg items: AbstractItem) {
        stickers = items.toList()
    }
}
