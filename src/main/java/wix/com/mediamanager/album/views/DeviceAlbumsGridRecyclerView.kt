/*
 * Recycler view showing albums as a two-column grid on a white background; it takes any adapter of
 * albums with grid view holders.
 */
package wix.com.mediamanager.album.views

import android.content.Context
import android.graphics.Color
import androidx.recyclerview.widget.GridLayoutManager
import wix.com.mediamanager.album.adapter.AlbumGridItemViewViewHolder
import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.commons.adapter.BaseAdapter
import wix.com.mediamanager.commons.recycler.WixRecyclerView

/**
 * The device albums in a grid of two columns.
 */
class DeviceAlbumsGridRecyclerView(context: Context) : WixRecyclerView<BaseAdapter<Album, AlbumGridItemViewViewHolder>>(context) {

    init {
        // With SPAN_COUNT columns, five albums fill three rows, and the last row holds one cell.
        layoutManager = GridLayoutManager(context, SPAN_COUNT)
        setBackgroundColor(Color.WHITE)
    }

    companion object {
        private const val SPAN_COUNT = 2
    }
}
