/*
 * Holds one full-size preview page and passes its item and Glide request manager to the page
 * view's bind.
 */
package wix.com.mediamanager.selectionpreview.adapter

import android.view.View
import com.bumptech.glide.RequestManager
import wix.com.mediamanager.commons.adapter.BaseViewHolder
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.selectionpreview.views.MediaThumbPageView

class MediaThumbPageViewHolder(
	itemView: View,
	onItemClick: (Int) -> Unit,
	onItemLongClick: (Int) -> Boolean,
	private val glide: RequestManager? = null
) : BaseViewHolder<MediaThumbedItem>(itemView, onItemClick,
	onItemLongClick
) {

	override fun bind(model: MediaThumbedItem) {
		// With no request manager nothing is bound; itemView must be a MediaThumbPageView or the
		// cast throws.
		glide?.let {
			(itemView as MediaThumbPageView).bind(model, glide)
		}
	}
}
