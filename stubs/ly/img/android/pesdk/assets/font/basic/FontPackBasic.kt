// Stand-in for the PhotoEditor SDK's basic fonts pack ly.img.android.pesdk.assets.font.basic.FontPackBasic (not
// served). The stand-in ships no assets, so the pack is empty.
package ly.img.android.pesdk.assets.font.basic

import ly.img.android.pesdk.ui.panels.item.AbstractItem

object FontPackBasic {
    @JvmStatic
    fun getFontPack(): ArrayList<AbstractItem> = ArrayList()
}
