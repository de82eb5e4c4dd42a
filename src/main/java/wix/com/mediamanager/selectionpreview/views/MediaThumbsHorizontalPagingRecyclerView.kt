/*
 * Pages horizontally through preview pages one at a time and decides, on each touch, whether
 * ancestors may take the gesture. The snap helper callback records the snapped adapter position,
 * forwards it to onSnapCallback and caches that page's view. Before any snap, the position falls
 * back to the first completely visible item, and the view is looked up lazily. When two or more
 * pointers are down, or the current page is zoomed, ancestors are asked not to intercept.
 * Multi-finger touches also disable the list's own scrolling, leaving the pinch to the page.
 */
package wix.com.mediamanager.selectionpreview.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import wix.com.mediamanager.commons.recycler.WixPagerSnapHelper
import wix.com.mediamanager.commons.recycler.WixRecyclerView
import wix.com.mediamanager.selectionpreview.adapter.SelectionPreviewPageAdapter

@SuppressLint("ViewConstructor")
class MediaThumbsHorizontalPagingRecyclerView(
        context: Context, onSnapCallback: (Int) -> Unit) : WixRecyclerView<SelectionPreviewPageAdapter>(context) {
    
    private var snappedView: MediaThumbPageView? = null
    private var _snappedPos = RecyclerView.NO_POSITION
    /**
     * While no position is recorded, this asks the layout manager again on every read. NO_POSITION
     * is cached too, so it is re-queried next time.
     */
    private val snappedPosition: Int
        get() =
            if (_snappedPos != RecyclerView.NO_POSITION) _snappedPos
            else linearLayoutManager.findFirstCompletelyVisibleItemPosition().also {
                _snappedPos = it
            }
    
    
    private val pagerSnapHelper = WixPagerSnapHelper {
        _snappedPos = it
        onSnapCallback(it)
        // A negative position skips the lookup and keeps whatever view was cached before.
        if (it >= 0) {
            findViewHolderForAdapterPosition(it)?.itemView?.let { view ->
                snappedView = view as MediaThumbPageView
            }
        }
    }
    
    /**
     * This is declared above the init block, so it is already assigned when init installs it as
     * the layout manager.
     */
    private val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    init {
        layoutManager = linearLayoutManager
        pagerSnapHelper.attachToRecyclerView(this)
    }

    private val currentSnappedView: MediaThumbPageView?
        get() {
            if (snappedView == null) {
                val position = snappedPosition
                if (position != RecyclerView.NO_POSITION)
                    // Stays null while no view holder is bound at this position, e.g. before layout.
                    snappedView = findViewHolderForAdapterPosition(position)?.itemView as MediaThumbPageView?
            }
            return snappedView
        }

    private var oneFinger = true

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // Recomputed on each intercepted event. A null event counts as zero pointers, so it is
        // treated as one finger.
        oneFinger = (event?.pointerCount ?: 0) < 2
        // Multi-touch gestures and a zoomed page keep the touch stream away from ancestors
        when {
            !oneFinger -> requestDisallowInterceptTouchEvent(true)
            currentSnappedView?.isZoomable == true &&
                    currentSnappedView?.isZoomed == true -> requestDisallowInterceptTouchEvent(true)
            else -> requestDisallowInterceptTouchEvent(false)
        }
        return super.onInterceptTouchEvent(event)
    }

    /**
     * While two or more pointers are down, both scroll checks return false, so the list does not
     * scroll and the page can handle the pinch.
     */
    override fun canScrollVertically(direction: Int) = oneFinger && super.canScrollVertically(direction)

    override fun canScrollHorizontally(direction: Int) = oneFinger && super.canScrollHorizontally(direction)
}
