/*
 * Wraps an album's thumbnail grid in a FrameLayout, feeding it the album's items filtered by a
 * media type string, and can overlay a 48dp selection info bar at the bottom. The init block
 * builds and adds the recycler first and only then the bar. This order matters because sizing the
 * recycler's bottom margin reads its layout params, which exist only once the recycler has been
 * added. The bar starts hidden and the first setSelectionInfoText call shows it.
 */
package wix.com.mediamanager.album.views

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import wix.com.mediamanager.R
import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.commons.extensions.appConfigProvider
import wix.com.mediamanager.commons.extensions.backgroundColor
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.horizontalPadding
import wix.com.mediamanager.commons.extensions.textColor
import wix.com.mediamanager.commons.extensions.verticalPadding
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.commons.views.WixTextView
import wix.com.mediamanager.mediaitem.adapter.MediaThumbedItemActions
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem

class AlbumView(context: Context,
                private val album: Album,
                private val mediaType: String,
                isMultipleSelection: Boolean,
                selectionStateCallback: (anySelected: Boolean, firstSelectionChanged: Boolean, selectionCount: Int, selectionLimit: Int) -> Unit,
                onItemSelectionChanged: (MediaThumbedItem, hasBeenAdded: Boolean) -> Unit,
                singleItemClicked: (MediaThumbedItem) -> Unit = {},
                mediaOptions: MediaOptions,
                mediaThumbedItemActions: MediaThumbedItemActions) : FrameLayout(context) {
    private var selectionInfoView: WixTextView? = null
    private val recycler: AlbumContentRecyclerView

    private fun checkForSelectionInfoViewAdd(options: MediaOptions, context: Context) {
        // The bar is created only for multiple selection with a positive limit. Otherwise
        // selectionInfoView stays null and setSelectionInfoText has nothing to show.
        if (options.allowMultipleSelection && options.multiSelectLimit > 0) {
            val infoText = WixTextView(context)

            // Folder type selection uses the wixWhite90 resource color with black text; otherwise
            // the bar takes the dominant color with white text.
            if (context.appConfigProvider().folderTypeSelection) {
                infoText.backgroundColor = context.resources.getColor(R.color.wixWhite90)
                infoText.textColor = Color.BLACK
            } else {
                infoText.backgroundColor = options.dominantColor
                infoText.textColor = Color.WHITE
            }

            infoText.isBold = false
            infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            infoText.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            infoText.horizontalPadding = infoText.dip(20)
            infoText.verticalPadding = infoText.dip(12)
            selectionInfoView = infoText
            addView(infoText, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(48)).apply {
                gravity = Gravity.BOTTOM
            })
            // The bar stays hidden until the first setSelectionInfoText call. While it is hidden,
            // the margin update keeps the recycler's bottom margin at 0 outside folder type
            // selection.
            selectionInfoView?.visibility = View.GONE
            changeRecyclerMarginForSelectionInfoVisibilty()
        }
    }

    private fun changeRecyclerMarginForSelectionInfoVisibilty() {
        // In folder type selection the margin is never changed, so the bar overlays the bottom of
        // the grid. The MarginLayoutParams cast holds because addView gave the recycler
        // FrameLayout.LayoutParams, which extend MarginLayoutParams.
        if (!context.appConfigProvider().folderTypeSelection) {
            if (selectionInfoView != null && selectionInfoView!!.visibility == View.VISIBLE) {
                (recycler.layoutParams as MarginLayoutParams).bottomMargin = dip(48)
            } else {
                (recycler.layoutParams as MarginLayoutParams).bottomMargin = 0
            }
        }
    }

    fun setSelectionInfoText(text: String) {
        // Only a call made while the bar is hidden changes visibility and margin; later calls just
        // replace the text, and nothing in this class hides the bar again. Without a bar, the ?.
        // calls do nothing and the margin is recomputed to 0.
        if (selectionInfoView == null || selectionInfoView!!.visibility != View.VISIBLE) {
            selectionInfoView?.visibility = View.VISIBLE
            changeRecyclerMarginForSelectionInfoVisibilty()
        }
        selectionInfoView?.text = text
    }

    init {
        recycler = initRecyclerView(isMultipleSelection, selectionStateCallback, onItemSelectionChanged, singleItemClicked, mediaOptions, mediaThumbedItemActions)
        addView(recycler, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        checkForSelectionInfoViewAdd(mediaOptions, context)
    }

    private fun initRecyclerView(isMultipleSelection: Boolean,
                                 selectionStateCallback: (anySelected: Boolean, firstSelectionChanged: Boolean, selectionCount: Int, selectionLimit: Int) -> Unit,
                                 onItemSelectionChanged: (MediaThumbedItem, hasBeenAdded: Boolean) -> Unit,
                                 singleItemClicked: (MediaThumbedItem) -> Unit = {},
                                 mediaOptions: MediaOptions,
                                 actions: MediaThumbedItemActions): AlbumContentRecyclerView {
        val recycler = AlbumContentRecyclerView(context,
                isMultipleSelection,
                selectionStateCallback,
                onItemSelectionChanged,
                singleItemClicked,
                mediaOptions,
                actions)
        // Items are loaded once, at construction, already filtered by mediaType.
        recycler.mediaThumbsAdapter.updateItems(filterMediaThumbsByMediaType())
        return recycler
    }

    private fun filterMediaThumbsByMediaType(): List<MediaThumbedItem> {
        val list: List<MediaThumbedItem>
        // Matching is exact and case-sensitive: "Videos" keeps only video items, "Photos" keeps
        // only non-video ones, and any other value keeps the whole album list.
        when (mediaType) {
            "Videos" -> list = album.getMediaThumbsList().filter { it.isVideo }
            "Photos" -> list = album.getMediaThumbsList().filter { !it.isVideo }
            else -> list = album.getMediaThumbsList()
        }
        return list
    }
}
