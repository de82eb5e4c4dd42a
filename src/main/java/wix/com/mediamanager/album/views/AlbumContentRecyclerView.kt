/*
 * Shows an album's media thumbnails in a grid RecyclerView whose column count follows the screen
 * width in dp and whose item width comes from the screen width. The constructor picks a multiple-
 * or single-selection adapter. In multiple mode with a limit below 1, it also installs a
 * drag-select touch listener and a long-press handler, and both change selection through
 * toggleItemSelectionInPosition. In single mode, a tap resolves the item and passes it to
 * singleItemClicked.
 */
package wix.com.mediamanager.album.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import wix.com.mediamanager.commons.adapter.DragSelectTouchListener
import wix.com.mediamanager.commons.extensions.backgroundColor
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.rightPadding
import wix.com.mediamanager.commons.extensions.screenHeight
import wix.com.mediamanager.commons.extensions.screenWidth
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.mediaitem.adapter.MediaThumbedItemActions
import wix.com.mediamanager.mediaitem.adapter.MultipleSelectionThumbAdapter
import wix.com.mediamanager.mediaitem.adapter.SingleSelectionThumbsAdapter
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.mediaitem.views.MediaItemView
import wix.com.mediamanager.util.getScreenWidthInDP

@SuppressLint("ViewConstructor")
class AlbumContentRecyclerView(context: Context,
                               isMultipleSelection: Boolean,
                               selectionStateCallback: (anySelected: Boolean, firstSelectionChanged: Boolean, selectionCount: Int, selectionLimit: Int) -> Unit,
                               onItemSelectionChanged: (MediaThumbedItem, hasBeenAdded: Boolean) -> Unit,
                               singleItemClicked: (MediaThumbedItem) -> Unit = { },
                               mediaOptions: MediaOptions,
                               mediaThumbedItemActions: MediaThumbedItemActions) : RecyclerView(context) {
    // Screen width minus a 12.5dp inset, split evenly across the columns and rounded. For example,
    // a 1080px screen where the inset comes to 40px, with 4 columns, gives 260px per item. It is
    // declared before the init block so that it is already set when createAdapter reads it.
    private val itemWidth: Int = ((context.screenWidth() - context.dip(12.5f)).toFloat() / getSpanCount(context)).roundToInt()
    private val gridLayoutManager: GridLayoutManager
    val mediaThumbsAdapter: SingleSelectionThumbsAdapter

    init {
        // Reserves screenHeight(1 / 2f) as extra layout space, so rows beyond the visible area are
        // laid out ahead of scrolling.
        gridLayoutManager = object : GridLayoutManager(context, getSpanCount(context)) {
            override fun getExtraLayoutSpace(state: State): Int {
                return this@AlbumContentRecyclerView.screenHeight(1 / 2f)
            }
        }
        mediaThumbsAdapter = createAdapter(
                mediaOptions.multiSelectLimit,
                isMultipleSelection,
                selectionStateCallback,
                onItemSelectionChanged,
                mediaOptions,
                mediaThumbedItemActions
        )
        initRecyclerView()
        initSelectionMode(isMultipleSelection, singleItemClicked, mediaOptions.multiSelectLimit)
    }

    // The multiple-selection adapter is stored in a SingleSelectionThumbsAdapter field, so it must
    // be a subtype of it. The casts back to MultipleSelectionThumbAdapter elsewhere only hold when
    // isMultipleSelection was true. Upload state is turned off in both branches.
    private fun createAdapter(limit: Int,
                              isMultipleSelection: Boolean,
                              selectionStateCallback: (anySelected: Boolean, firstSelectionChanged: Boolean, selectionCount: Int, selectionLimit: Int) -> Unit,
                              onItemSelectionChanged: (MediaThumbedItem, hasBeenAdded: Boolean) -> Unit,
                              mediaOptions: MediaOptions,
                              mediaThumbedItemActions: MediaThumbedItemActions) =
            if (isMultipleSelection) {
                MultipleSelectionThumbAdapter(
                        multiSelectLimit = limit,
                        selectionChanged = selectionStateCallback,
                        onItemSelectionChanged = onItemSelectionChanged,
                        itemWidth = itemWidth,
                        dominantColor = mediaOptions.dominantColor,
                        mediaThumbedItemActions = mediaThumbedItemActions,
                        supportUploadState = false
                )
            } else {
                SingleSelectionThumbsAdapter(itemWidth,
                        dominantColor = mediaOptions.dominantColor,
                        mediaThumbedItemActions = mediaThumbedItemActions,
                        supportUploadState = false)
            }

    private fun initSelectionMode(multiSelectMode: Boolean, singleItemClicked: (MediaThumbedItem) -> Unit, multiSelectLimit: Int) {
        if (multiSelectMode) {
            // Drag selection and long-press toggling are wired only when the limit is below 1.
            // With a positive limit, neither is installed here.
            if (multiSelectLimit < 1) {
                val dragSelectTouchListener = initDragSelectTouchListener()
                initMultiTouchLongClick(dragSelectTouchListener)
                addOnItemTouchListener(dragSelectTouchListener)
            }
        } else {
            // Maps the tapped position to its item. The !! throws if get returns null for that
            // position.
            mediaThumbsAdapter.onItemClick = {
                singleItemClicked(mediaThumbsAdapter.get(it)!!)
            }
        }
    }

    private fun initRecyclerView() {
        setHasFixedSize(true)
        this@AlbumContentRecyclerView.layoutManager = gridLayoutManager
        adapter = mediaThumbsAdapter
        backgroundColor = Color.WHITE
        clipToPadding = false
        // Sets a right padding of minus 5dp. clipToPadding is off, so children are not clipped to
        // the padded area.
        rightPadding = -dip(5f)
        addItemDecoration(object : ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Each item gets SPACING_DP above and below and nothing at the sides, so adjacent
                // rows end up 5dp apart.
                outRect.set(0, dip(SPACING_DP), 0, dip(SPACING_DP))
            }
        })
    }

    private fun initMultiTouchLongClick(listener: DragSelectTouchListener) {
        // A long press toggles the pressed item and records it as the drag start, so a drag that
        // follows selects from that position.
        mediaThumbsAdapter.onItemLongClick = { position ->
            toggleItemSelectionInPosition(position, mediaThumbsAdapter as MultipleSelectionThumbAdapter)
            listener.setStartSelectPosition(position)
            false
        }
    }

    private fun initDragSelectTouchListener(): DragSelectTouchListener {
        val dragSelectTouchListener = DragSelectTouchListener()
        dragSelectTouchListener.setIsActive(true)
        dragSelectTouchListener.setSelectListener(object : DragSelectTouchListener.OnSelectListener {
            override fun onSelectChange(start: Int, end: Int, isSelected: Boolean) {
                // Toggles every position from start to end inclusive without looking at
                // isSelected, so an item already selected in that range flips to unselected. When
                // start > end the range is empty and nothing changes.
                for (i in start..end) {
                    toggleItemSelectionInPosition(i, mediaThumbsAdapter as MultipleSelectionThumbAdapter)
                }
            }
        })
        return dragSelectTouchListener
    }

    private fun toggleItemSelectionInPosition(position: Int, multiAdapter: MultipleSelectionThumbAdapter) {
        // The view holder is null for positions not currently laid out. In that case only the
        // adapter's onItemClick runs and no view is updated.
        val viewHolder = findViewHolderForAdapterPosition(position)
        val mediaItemView = viewHolder?.itemView as? MediaItemView
        mediaItemView?.setPlaceHolderColor(0)
        // Reads the adapter's selection before onItemClick is invoked and shows the opposite state
        // on the view, after clearing the placeholder color to 0.
        mediaItemView?.setSelection(!multiAdapter.isSelectedByPos(position), true)
        multiAdapter.onItemClick.invoke(position)
    }

    companion object {
        const val SPACING_DP = 2.5f
        fun getSpanCount(context: Context): Int {
            // The screen width in dp is truncated to an Int first. For example, 411.4dp becomes
            // 411 and gives 4 columns, 800.9dp becomes 800 and gives 6, 1000dp gives 8, and
            // anything above 1200 falls back to 4.
            return when (getScreenWidthInDP(context).toInt()) {
                in 600..800 -> 6
                in 801..1200 -> 8
                else -> 4
            }
        }
    }
}
