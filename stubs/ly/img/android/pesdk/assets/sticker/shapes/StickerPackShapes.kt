// Stand-in for the PhotoEditor SDK's sticker pack ly.img.android.pesdk.assets.sticker.shapes.StickerPackShapes (not
// served). The stand-in ships no assets, so the category holds no stickers.
package ly.img.android.pesdk.assets.sticker.shapes

import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem

object StickerPackShapes {
    @JvmStatic
    fun getStickerCategory(): StickerCategoryItem = StickerCategoryItem("imgly_sticker_category_shapes", emptyList())
}
