// Stand-in for the PhotoEditor SDK's basic overlays pack ly.img.android.pesdk.assets.overlay.basic.OverlayPackBasic (not
// served). The stand-in ships no assets, so the pack is empty.
package ly.img.android.pesdk.assets.overlay.basic

import ly.img.android.pesdk.ui.panels.item.AbstractItem

object OverlayPackBasic {
    @JvmStatic
    fun getOverlayPack(): ArrayList<AbstractItem> = ArrayList()
}
