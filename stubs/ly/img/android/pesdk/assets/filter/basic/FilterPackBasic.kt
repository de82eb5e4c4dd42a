// Stand-in for the PhotoEditor SDK's basic filters pack ly.img.android.pesdk.assets.filter.basic.FilterPackBasic (not
// served). The stand-in ships no assets, so the pack is empty.
package ly.img.android.pesdk.assets.filter.basic

import ly.img.android.pesdk.ui.panels.item.AbstractItem

object FilterPackBasic {
    @JvmStatic
    fun getFilterPack(): ArrayList<AbstractItem> = ArrayList()
}
