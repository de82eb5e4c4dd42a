/*
 * Binds one thumbnail in the horizontal selection strip and asks the adapter, through
 * isSelectedCallBack, whether its current adapterPosition is selected, so each rebind shows the
 * current selection.
 */
package wix.com.mediamanager.selectionpreview.adapter

import android.view.View
import com.bumptech.glide.RequestManager
import wix.com.mediamanager.commons.adapter.BaseViewHolder
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.selectionpreview.views.MediaThumbBorderSelectionView

class MediaThumbBorderSelectionVH(
	itemView: View,
	onItemClick: (Int) -> Unit,
	onItemLongClick: (Int) -> Boolean,
	private val glide: RequestManager? = null,
	private val isSelectedCallBack: (pos: Int) -> Boolean
) : BaseViewHolder<MediaThumbedItem>(itemView, onItemClick, onItemLongClick) {

	override fun bind(model: MediaThumbedItem) {
		// With no RequestManager nothing is bound and a recycled view keeps its old content;
		// itemView must be a MediaThumbBorderSelectionView or the cast throws.
		glide?.let {
			(itemView as MediaThumbBorderSelectionView).bind(
				model, glide,
				isSelectedCallBack(adapterPosition)
			)
		}
	}
}
