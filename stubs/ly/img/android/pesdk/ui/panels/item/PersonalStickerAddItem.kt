// Stand-in for the PhotoEditor SDK's tool-list items (ly.img.android.pesdk.ui.panels.item, not
// served): an entry of the editor's lists, known by its id.
package ly.img.android.pesdk.ui.panels.item

open class AbstractItem(val id: String)

/** The entry that lets the user add a sticker of their own. */
class PersonalStickerAddItem : AbstractItem("personal_sticker_add")

class StickerCategoryItem(id: String, val stickers: List<AbstractItem>) : AbstractItem(id)
