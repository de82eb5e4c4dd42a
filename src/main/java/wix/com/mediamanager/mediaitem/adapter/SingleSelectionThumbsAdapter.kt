/*
 * Shows media thumbnails as square cells, choosing an image, video or load-more cell from the item
 * at each position. Image and video cells are wrapped in MediaThumbedItemViewHolder, wired to this
 * adapter's click callbacks, Glide request manager and isSelectedByPos, which subclasses override
 * to add selection. Load-more cells get their own holder.
 */
package wix.com.mediamanager.mediaitem.adapter

import android.content.Context
import android.view.ViewGroup
import wix.com.mediamanager.commons.adapter.GlideAdapter
import wix.com.mediamanager.mediaitem.models.LoadMoreMediaThumbedItem
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.mediaitem.views.LoadMoreRecyclerItemView
import wix.com.mediamanager.mediaitem.views.MediaItemView
import wix.com.mediamanager.mediaitem.views.VideoMediaItemView

open class SingleSelectionThumbsAdapter(
        private val itemWidth: Int,
        private val enableSelection: Boolean = false,
        private val dominantColor: Int,
        private val mediaThumbedItemActions: MediaThumbedItemActions,
        private val supportUploadState: Boolean
) : GlideAdapter<MediaThumbedItem, MediaThumbedItemViewHolder>() {

    companion object {
        private const val VIEW_TYPE_IMG = 0
        private const val VIEW_TYPE_VIDEO = 1
        /**
         * Only needs to differ from the other two types.
         */
        private const val VIEW_TYPE_LOAD_MORE = 7738
    }

    override fun getItemViewType(position: Int): Int {

        return when {
            // Checked before isVideo, so the load-more entry always gets its own cell.
            data[position].id == LoadMoreMediaThumbedItem.LOAD_MORE_ID -> VIEW_TYPE_LOAD_MORE
            data[position].isVideo -> VIEW_TYPE_VIDEO
            else -> VIEW_TYPE_IMG
        }
    }

    override fun createViewHolderForViewType(context: Context, viewType: Int): MediaThumbedItemViewHolder {
        return when (viewType) {
            VIEW_TYPE_IMG -> {
                MediaItemView(context, enableSelection, dominantColor, supportUploadState).apply {
                    layoutParams = ViewGroup.LayoutParams(itemWidth, itemWidth)
                }
            }
            VIEW_TYPE_VIDEO -> {
                VideoMediaItemView(context, enableSelection, dominantColor, supportUploadState).apply {
                    layoutParams = ViewGroup.LayoutParams(itemWidth, itemWidth)
                }
            }
            else -> {
                LoadMoreRecyclerItemView(context).apply {
                    // Spans the row width at one cell's height, and returns early so it skips the
                    // shared wrapper below.
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemWidth)
                }.let {
                    return@createViewHolderForViewType LoadMoreViewHolder(it, mediaThumbedItemActions)
                }
            }
        }.let {
            // onItemClick is read here, at creation, so a subclass must assign it before holders
            // are built; ::isSelectedByPos is bound to this adapter and dispatches to any
            // override.
            MediaThumbedItemViewHolder(
                    it,
                    onItemClick,
                    onItemLongClick,
                    mediaThumbedItemActions,
                    requestManager,
                    ::isSelectedByPos)
        }
    }

    /**
     * A linear scan that returns the first index whose id matches, or -1 when none does.
     */
    fun getMediaItemPositionById(mediaItemId: Long): Int {
        data.forEachIndexed { index, mediaThumbedItem ->
            if (mediaThumbedItem.id == mediaItemId) {
                return index
            }
        }
        return -1
    }

    override fun onViewRecycled(holder: MediaThumbedItemViewHolder) {
        super.onViewRecycled(holder)
        (holder as? LoadMoreViewHolder)?.unbind()
    }

    /**
     * No position is selected in this base class.
     */
    open fun isSelectedByPos(position: Int): Boolean {
        return false
    }
}
