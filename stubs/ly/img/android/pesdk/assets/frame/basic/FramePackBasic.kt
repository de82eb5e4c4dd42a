// Stand-in for the PhotoEditor SDK's basic frames pack ly.img.android.pesdk.assets.frame.basic.FramePackBasic (not
// served). The stand-in ships no assets, so the pack is empty.
package ly.img.android.pesdk.assets.frame.basic

import ly.img.android.pesdk.ui.panels.item.AbstractItem

object FramePackBasic {
    @JvmStatic
    fun getFramePack(): ArrayList<AbstractItem> = ArrayList()
}
