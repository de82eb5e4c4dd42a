package wix.com.mediamanager.commons.recycler

import androidx.recyclerview.widget.RecyclerView

/**
 * Reports the vertical direction of each scroll step (either callback may be null) and every
 * change of scroll state: dragging by the user, settling after a fling, and coming to rest.
 */
class VerticalScrollRecyclerViewListener(
        private val onScrollUp: (() -> Unit)?,
        private val onScrollDown: (() -> Unit)?,
        private val onDragging: () -> Unit,
        private val onSettling: () -> Unit,
        private val onIdle: () -> Unit
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when {
            dy < 0 -> onScrollUp?.invoke()
            dy > 0 -> onScrollDown?.invoke()
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING -> onDragging()
            RecyclerView.SCROLL_STATE_SETTLING -> onSettling()
            RecyclerView.SCROLL_STATE_IDLE -> onIdle()
        }
    }
}
