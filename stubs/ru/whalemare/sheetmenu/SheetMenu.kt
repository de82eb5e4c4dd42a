// Stand-in for ru.whalemare.sheetmenu.SheetMenu (not served): a menu shown in a Material bottom
// sheet. Each entry of menuItems (title -> icon) becomes a MenuItem whose id is the title's
// hashCode; a tap hands it to click, and the sheet closes when click returns true.
package ru.whalemare.sheetmenu

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Each call to show builds a new dialog, menu and list from the current property values, so later
 * changes reach only the next sheet. The title row is added only when title is non-null, a null
 * layoutManager falls back to a vertical LinearLayoutManager, and showIcons false hides every icon
 * with GONE so it takes no space.
 */
class SheetMenu {
    var title: String? = null
    var showIcons = true
    var click: (MenuItem) -> Boolean = { false }
    var layoutManager: RecyclerView.LayoutManager? = null
    var menuItems: Map<String, Drawable?> = emptyMap()

    fun show(context: Context) {
        val dialog = BottomSheetDialog(context)
        val menu = MenuBuilder(context)
        val items = menuItems.entries.mapIndexed { order, (itemTitle, icon) ->
            menu.add(Menu.NONE, itemTitle.hashCode(), order, itemTitle).setIcon(icon)
        }
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            title?.let {
                addView(TextView(context).apply {
                    text = it
                    setPadding(padding, padding, padding, padding)
                })
            }
            addView(RecyclerView(context).apply {
                layoutManager = this@SheetMenu.layoutManager ?: LinearLayoutManager(context)
                adapter = ItemsAdapter(items, padding) { item -> if (click(item)) dialog.dismiss() }
            })
        }
        dialog.setContentView(content)
        dialog.show()
    }

    private inner class ItemsAdapter(
        private val items: List<MenuItem>,
        private val padding: Int,
        private val onClick: (MenuItem) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LinearLayout(parent.context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(padding, padding, padding, padding)
                addView(ImageView(parent.context), LinearLayout.LayoutParams(padding * 3 / 2, padding * 3 / 2))
                addView(TextView(parent.context).apply { setPadding(padding, 0, 0, 0) })
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val row = holder.itemView as LinearLayout
            (row.getChildAt(0) as ImageView).apply {
                setImageDrawable(item.icon)
                visibility = if (showIcons) View.VISIBLE else View.GONE
            }
            (row.getChildAt(1) as TextView).text = item.title
            row.setOnClickListener { onClick(item) }
        }
    }
}
