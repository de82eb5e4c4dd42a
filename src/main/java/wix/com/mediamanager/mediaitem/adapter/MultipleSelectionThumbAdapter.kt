/*
 * Adds toggled multi-selection to the thumbnail adapter: each click flips one position, keeps a
 * running count and reports to two callbacks. Selection is keyed by position and wiped on every
 * data change, and the count's observer reports whether any item is selected and whether that just
 * switched.
 */
package wix.com.mediamanager.mediaitem.adapter

import android.util.SparseBooleanArray
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.sign
import kotlin.properties.Delegates
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem

class MultipleSelectionThumbAdapter(
        private val multiSelectLimit: Int,
        itemWidth: Int,
        selectionChanged: (anySelected: Boolean, firstSelectionChanged: Boolean, selectedItems: Int, selectionLimit: Int) -> Unit,
        val onItemSelectionChanged: (item: MediaThumbedItem, isSelected: Boolean) -> Unit,
        dominantColor: Int,
        mediaThumbedItemActions: MediaThumbedItemActions,
        supportUploadState: Boolean
) : SingleSelectionThumbsAdapter(itemWidth, true, dominantColor, mediaThumbedItemActions, supportUploadState) {

    private var attachedRecyclerView: RecyclerView? = null

    init {
        // With a positive limit, e.g. 3 with three selected, a click on an unselected item is
        // ignored while a selected one can still be cleared; a limit of zero or below sets no cap.
        onItemClick = {
            val selected = isSelectedByPos(it)
            if (multiSelectLimit > 0) {
                // Only allow up to max select
                if (selected || selectedItems < multiSelectLimit) {
                    setItemSelected(it, !selected)
                    get(it)?.let { onItemSelectionChanged(it, !selected) }
                }
            } else {
                setItemSelected(it, !selected)
                get(it)?.let { onItemSelectionChanged(it, !selected) }
            }
        }
    }

    private val selectionByPositionMap = SparseBooleanArray()
    /**
     * The observer fires on every assignment, even a zero change; firstSelectionChanged is true
     * only for 0→1 or 1→0, so 1→2 reports false.
     */
    private var selectedItems: Int by Delegates.observable(0) { _, oldVal, newVal ->
        selectionChanged(newVal > 0,
                oldVal.sign != newVal.sign,
                newVal,
                multiSelectLimit)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        attachedRecyclerView = recyclerView
    }

    override fun onDataChanged() {
        selectionByPositionMap.clear()
        // The count goes with the cleared selection; an empty one is not reported again.
        if (selectedItems != 0) selectedItems = 0
    }

    override fun isSelectedByPos(position: Int) = selectionByPositionMap.get(position, false)

    private fun setItemSelected(position: Int, selected: Boolean) {
        // Counts only a real flip, so selecting an already selected position adds 0.
        val toAdd = if (isSelectedByPos(position) xor selected)
            if (selected) 1 else -1
        else 0

        // The count is set before the map, so selectionChanged still sees the old state through
        // isSelectedByPos.
        selectedItems += toAdd
        selectionByPositionMap.put(position, selected)
    }
}
