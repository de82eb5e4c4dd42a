/*
 * Builds every album cell with a fixed width and equal padding on all sides, and hands each holder
 * the adapter's click callbacks, request manager and media type.
 */
package wix.com.mediamanager.album.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.album.views.AlbumItemCoverView
import wix.com.mediamanager.commons.adapter.GlideAdapter
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.core.model.MediaType

/**
 * Album cells itemWidth wide, each showing its cover, name and counts for mediaType.
 */
class AlbumsGridAdapter(private val itemWidth: Int, private val mediaType: MediaType) : GlideAdapter<Album, AlbumGridItemViewViewHolder>() {

    override fun createViewHolderForViewType(context: Context, viewType: Int): AlbumGridItemViewViewHolder {
        val view = AlbumItemCoverView(context).apply {
            // Width is fixed to itemWidth and height follows the content, so the padding below
            // eats into that width rather than widening the cell.
            layoutParams = RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT)
            val padding = dip(CELL_PADDING_DP)
            setPadding(padding, padding, padding, padding)
        }
        return AlbumGridItemViewViewHolder(view, onItemClick, onItemLongClick, requestManager, mediaType)
    }

    companion object {
        private const val CELL_PADDING_DP = 8
    }
}
