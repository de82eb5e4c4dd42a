/*
 * Drives the horizontal thumbnail strip and keeps a single selected index, starting at 0. Taps go
 * through makeSelectionOnPosition, which reports the new index to onBottomItemSelected and redraws
 * only the old and new rows. Each view holder calls isItemSelected at bind time to decide how its
 * border is drawn.
 */
package wix.com.mediamanager.selectionpreview.adapter

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import wix.com.mediamanager.commons.adapter.GlideAdapter
import wix.com.mediamanager.commons.extensions.screenHeight
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.selectionpreview.views.MediaThumbBorderSelectionView

class SelectionPreviewHorizontalThumbsAdapter(
	initItems: List<MediaThumbedItem>,
	onBottomItemSelected: (Int) -> Unit,
	private val dominantColor: Int
) : GlideAdapter<MediaThumbedItem, MediaThumbBorderSelectionVH>(
	initItems
) {

	private var selectionIndex: Int = 0

	init {
		onItemClick = { makeSelectionOnPosition(it, onBottomItemSelected) }
	}

	/**
	 * Example: moving from 0 to 3 calls onBottomItemSelected(3) and rebinds positions 0 and 3;
	 * tapping the selected item again fires no callback and redraws nothing.
	 */
	fun makeSelectionOnPosition(selectionIndex: Int, onBottomItemSelected: (Int) -> Unit) {
		val lastSelectedIndex = this.selectionIndex
		this.selectionIndex = selectionIndex
		if (lastSelectedIndex != selectionIndex) {
			onBottomItemSelected(selectionIndex)
			notifyItemChanged(lastSelectedIndex)
			notifyItemChanged(this.selectionIndex)
		}
	}

	fun getSelectedItem(): MediaThumbedItem? {
		return get(selectionIndex)
	}

	fun getSelectedPos(): Int = selectionIndex

	internal fun isItemSelected(pos: Int): Boolean {
		return pos == selectionIndex
	}

	override fun createViewHolderForViewType(context: Context, viewType: Int): MediaThumbBorderSelectionVH {

		val view = MediaThumbBorderSelectionView(context, dominantColor)
		// The width of each item comes from the screen height with factor 0.2, and its height
		// wraps the content.
		val itemSize = view.screenHeight(0.2f)
		view.layoutParams = ViewGroup.LayoutParams(itemSize, ViewGroup.LayoutParams.WRAP_CONTENT)

		return MediaThumbBorderSelectionVH(view, onItemClick, onItemLongClick, requestManager,
			{ isItemSelected(it) })
	}

	fun setEditedUriForItemInPos(index: Int, editedLocalUri: Uri?) {
		get(index)?.apply {
			editedUri = editedLocalUri?.toString()
			notifyItemChanged(index)
		}
	}
}
