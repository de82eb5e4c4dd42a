/*
 * Lays the strip out as a single horizontal list that is not reversed.
 */
package wix.com.mediamanager.selectionpreview.views

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import wix.com.mediamanager.commons.recycler.WixRecyclerView
import wix.com.mediamanager.selectionpreview.adapter.SelectionPreviewHorizontalThumbsAdapter

/**
 * The horizontal strip of selected thumbs under the preview pager.
 */
class MediaThumbsHorizontalRecyclerView(context: Context) : WixRecyclerView<SelectionPreviewHorizontalThumbsAdapter>(context) {

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // With no item animator, changes to the thumbs show at once, with no move or fade
        // animations.
        itemAnimator = null
    }
}
