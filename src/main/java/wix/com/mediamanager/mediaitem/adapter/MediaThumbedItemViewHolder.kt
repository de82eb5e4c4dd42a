/*
 * Binds one media thumbnail cell and routes its taps: a tap reports the adapter position to the
 * click callback and then redraws selection from the selection callback. Retry and cancel taps go
 * to the shared upload actions.
 */
package wix.com.mediamanager.mediaitem.adapter

import android.view.View
import com.bumptech.glide.RequestManager
import wix.com.mediamanager.commons.adapter.BaseViewHolder
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.mediaitem.views.MediaItemView

open class MediaThumbedItemViewHolder(
        itemView: View,
        onItemClick: (position: Int) -> Unit,
        onItemLongClick: (position: Int) -> Boolean,
        private val mediaThumbedItemActions: MediaThumbedItemActions,
        private val glide: RequestManager? = null,
        private val isSelectedCallback: ((position: Int) -> Boolean) = { _ -> false }
) : BaseViewHolder<MediaThumbedItem>(itemView, onItemClick, onItemLongClick) {

    // Only a MediaItemView cell gets this listener; other views get none here.
    init {
        (itemView as? MediaItemView)?.setOnClickListener {
            handleOnClickSelection(itemView)
        }
    }

    private fun handleOnClickSelection(view: MediaItemView) {
        // The click callback runs first so that any toggle it makes is already visible when the
        // selection state is read back below.
        onItemClick(adapterPosition)
        if (view.enableMultiSelection) {
            view.setSelection(isSelectedCallback(adapterPosition), true)
        }
    }

    // Assumes the cell is a MediaItemView; the upload lambdas read adapterPosition when tapped,
    // not when bound.
    override fun bind(model: MediaThumbedItem) {
        (itemView as MediaItemView).bindWithMediaThumb(model, glide, isSelectedCallback(adapterPosition))
        (itemView as MediaItemView).setUploadClickListeners(
                { mediaThumbedItemActions.retryUpload(adapterPosition) },
                { mediaThumbedItemActions.cancelUpload(adapterPosition) })
    }

    // Empty here; the adapter calls it only on LoadMoreViewHolder instances when they are
    // recycled.
    open fun unbind() {

    }

}
