package wix.com.mediamanager.commons.adapter

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

/**
 * Drag-to-select over a RecyclerView. A drag starts once setStartSelectPosition is called (on a
 * long press) while the listener is active, and ends when the finger lifts. As the finger moves,
 * the range between the start position and the item under the finger grows or shrinks, and only
 * the positions that enter (isSelected true) or leave (false) the range are reported.
 */
class DragSelectTouchListener : RecyclerView.OnItemTouchListener {

    interface OnSelectListener {
        fun onSelectChange(start: Int, end: Int, isSelected: Boolean)
    }

    private var isActive = false
    private var selectListener: OnSelectListener? = null
    private var startPosition = RecyclerView.NO_POSITION
    private var rangeStart = RecyclerView.NO_POSITION
    private var rangeEnd = RecyclerView.NO_POSITION

    fun setIsActive(isActive: Boolean) {
        this.isActive = isActive
        if (!isActive) stopDrag()
    }

    fun setSelectListener(selectListener: OnSelectListener) {
        this.selectListener = selectListener
    }

    /**
     * The item at position is taken as already toggled by the caller, so it is never reported.
     */
    fun setStartSelectPosition(position: Int) {
        startPosition = position
        rangeStart = position
        rangeEnd = position
    }

    private val isDragging: Boolean
        get() = isActive && startPosition != RecyclerView.NO_POSITION

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (!isDragging) return false
        if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) {
            stopDrag()
            return false
        }
        // Keeps parents (pull-to-refresh, pagers) from taking the drag over.
        rv.parent?.requestDisallowInterceptTouchEvent(true)
        return true
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                autoScroll(rv, e.y)
                val child = rv.findChildViewUnder(e.x, e.y) ?: return
                val position = rv.getChildAdapterPosition(child)
                if (position != RecyclerView.NO_POSITION && isDragging) updateRange(position)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopDrag()
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    private fun autoScroll(rv: RecyclerView, y: Float) {
        val hotspot = rv.height / AUTO_SCROLL_HOTSPOT_PARTS
        when {
            y < hotspot -> rv.scrollBy(0, -AUTO_SCROLL_STEP_PX)
            y > rv.height - hotspot -> rv.scrollBy(0, AUTO_SCROLL_STEP_PX)
        }
    }

    /**
     * Both the old and the new range contain the start position, so each side changes by at most
     * one contiguous run.
     */
    private fun updateRange(position: Int) {
        val newStart = min(startPosition, position)
        val newEnd = max(startPosition, position)
        if (newStart < rangeStart) notifyChange(newStart, rangeStart - 1, true)
        else if (newStart > rangeStart) notifyChange(rangeStart, newStart - 1, false)
        if (newEnd > rangeEnd) notifyChange(rangeEnd + 1, newEnd, true)
        else if (newEnd < rangeEnd) notifyChange(newEnd + 1, rangeEnd, false)
        rangeStart = newStart
        rangeEnd = newEnd
    }

    private fun notifyChange(start: Int, end: Int, isSelected: Boolean) {
        selectListener?.onSelectChange(start, end, isSelected)
    }

    private fun stopDrag() {
        startPosition = RecyclerView.NO_POSITION
        rangeStart = RecyclerView.NO_POSITION
        rangeEnd = RecyclerView.NO_POSITION
    }

    companion object {
        private const val AUTO_SCROLL_HOTSPOT_PARTS = 8
        private const val AUTO_SCROLL_STEP_PX = 20
    }
}
