package wix.com.mediamanager.commons.recycler

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps one page at a time and reports the adapter position of the snapped page each time
 * scrolling comes to rest. Programmatic scrollToPosition calls are not reported.
 */
class WixPagerSnapHelper(private val onSnap: (Int) -> Unit) : PagerSnapHelper() {

    private val idleListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) return
            val layoutManager = recyclerView.layoutManager ?: return
            val snapView = findSnapView(layoutManager) ?: return
            val position = layoutManager.getPosition(snapView)
            if (position != RecyclerView.NO_POSITION) {
                onSnap(position)
            }
        }
    }

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        recyclerView?.removeOnScrollListener(idleListener)
        recyclerView?.addOnScrollListener(idleListener)
    }
}
