/*
 * Forwards taps and long presses on the whole item view to the supplied callbacks with the
 * holder's current adapter position; subclasses fill their views in bind.
 */
package wix.com.mediamanager.commons.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Click listener on list-item.
 */
abstract class BaseViewHolder<in M>(
    itemView: View,
    val onItemClick: (position: Int) -> Unit = {},
    val onItemLongClick: (position: Int) -> Boolean = { false }
) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.setOnClickListener { this.onItemClick(adapterPosition) }
        itemView.setOnLongClickListener { this.onItemLongClick(adapterPosition) }
    }

    abstract fun bind(item: M)
}
