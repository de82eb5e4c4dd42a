/*
 * Stacks a paging RecyclerView under an action overlay in a black full-screen frame, and reveals
 * or hides any given view by clipping it to an animated circle. The adapter is handed to the pager
 * through wixAdapter and read back through a cast. Both reveal helpers go through circle(), which
 * gives the view an oval outline whose radius a ValueAnimator drives, invalidating the outline on
 * each frame. The overlay keeps its own shown flag, which triggerOverlay flips, and
 * setSelectionMode decides which of its actions are visible.
 */
package wix.com.mediamanager.wixmedia.views

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.doOnLayout
import kotlin.math.hypot
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.setSafeClickListener
import wix.com.mediamanager.commons.views.WixAnimatorListener
import wix.com.mediamanager.commons.views.circleIcon
import wix.com.mediamanager.commons.views.triangleIcon
import wix.com.mediamanager.selectionpreview.adapter.SelectionPreviewPageAdapter
import wix.com.mediamanager.selectionpreview.views.MediaThumbsHorizontalPagingRecyclerView

/**
 * Full-screen pager over media items, with an overlay of actions (back, share, download, or next
 * in selection mode) that a tap on a page shows or hides.
 */
@SuppressLint("ViewConstructor")
class WixMediaPreviewView(context: Context, onItemSnapped: (Int) -> Unit) : FrameLayout(context) {

    private val pager = MediaThumbsHorizontalPagingRecyclerView(context, onItemSnapped)
    val actionsOverlayView = ActionsOverlayView(context)

    /**
     * The cast is nullable, so this is null until an adapter is set.
     */
    val mediaThumbsAdapter: SelectionPreviewPageAdapter?
        get() = pager.adapter as SelectionPreviewPageAdapter?

    init {
        setBackgroundColor(Color.BLACK)
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The overlay is added second, so it is drawn above the pager.
        addView(actionsOverlayView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setMediaThumbsAdapter(adapter: SelectionPreviewPageAdapter) {
        pager.wixAdapter = adapter
    }

    fun scrollTPosition(position: Int) {
        pager.scrollToPosition(position)
    }

    /**
     * Reveals view in a growing circle, from its centre or else from its top-right corner (where
     * the share and download actions sit), then runs onRevealed.
     */
    fun animateCircularReveal(fromCenter: Boolean, view: View, duration: Long, onRevealed: () -> Unit) {
        // The centre and radius come from the view's size, so the animation waits for layout;
        // doOnLayout runs the block at once if the view is already laid out.
        view.doOnLayout {
            circle(fromCenter, view, 0f, revealRadius(view), duration, 0).apply {
                addListener(object : WixAnimatorListener() {
                    override fun onAnimationStarted() {
                        // The view becomes visible only when the animation starts, when its
                        // outline is already clipped to a zero-radius circle, so it never shows at
                        // full size before the reveal.
                        view.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnded() = onRevealed()
                })
            }.start()
        }
    }

    /**
     * The reverse of animateCircularReveal: after startDelay the circle shrinks to that point,
     * the view turns invisible and onUnrevealed runs.
     */
    fun animateCircularUnReveal(fromCenter: Boolean, view: View, duration: Long, startDelay: Long = 0, onUnrevealed: () -> Unit) {
        // Unlike the reveal, this reads the size at once, so on a view that is not yet laid out
        // the radius is 0 and nothing visibly shrinks.
        circle(fromCenter, view, revealRadius(view), 0f, duration, startDelay).apply {
            addListener(object : WixAnimatorListener() {
                override fun onAnimationStarted() = Unit

                override fun onAnimationEnded() {
                    // INVISIBLE keeps the view's layout space. The outline stays a zero circle
                    // until the next call to circle() sets a new provider.
                    view.visibility = View.INVISIBLE
                    onUnrevealed()
                }
            })
        }.start()
    }

    // The view clipped to a circle of the animated radius through its outline
    private fun circle(fromCenter: Boolean, view: View, from: Float, to: Float, duration: Long, delay: Long): ValueAnimator {
        // The centre is taken once, so a size change during the animation does not move the
        // circle.
        val (cx, cy) = revealCenter(fromCenter, view)
        // Both the outline provider and the update listener capture this local, so each animator
        // frame changes what getOutline returns.
        var radius = from
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) =
                    radius.toInt().let { outline.setOval(cx - it, cy - it, cx + it, cy + it) }
        }
        view.clipToOutline = true
        return ValueAnimator.ofFloat(from, to).apply {
            this.duration = duration
            // During the delay the radius stays at from; for an un-reveal that is the full radius,
            // so the view stays whole until the shrink begins.
            startDelay = delay
            addUpdateListener {
                radius = it.animatedValue as Float
                view.invalidateOutline()
            }
        }
    }

    /**
     * For a 1080x1920 view, the centre is (540, 960), or else (1080, 0).
     */
    private fun revealCenter(fromCenter: Boolean, view: View): Pair<Int, Int> =
            if (fromCenter) Pair(view.width / 2, view.height / 2) else Pair(view.width, 0)

    /**
     * The diagonal is the farthest any pixel lies from a corner, so a circle of this radius covers
     * the whole view from either centre; for 1080x1920 it is about 2203.
     */
    private fun revealRadius(view: View): Float = hypot(view.width.toDouble(), view.height.toDouble()).toFloat()

    /**
     * Back on the left and share and download on the right of a top bar; next in the bottom-right
     * corner. Selection mode shows next instead of share and download.
     */
    class ActionsOverlayView(context: Context) : FrameLayout(context) {

        val backView = actionView(triangleIcon(Color.WHITE, 180f))
        val shareView = actionView(circleIcon(Color.WHITE))
        val downloadView = actionView(triangleIcon(Color.WHITE, 90f))
        private val nextView = ImageView(context).apply {
            background = circleIcon(Color.WHITE)
            setImageDrawable(triangleIcon(Color.BLACK, 0f))
            setPadding(dip(16), dip(16), dip(16), dip(16))
            // The next button starts gone, and only setSelectionMode shows it.
            visibility = View.GONE
        }
        // This flag starts true because the overlay is visible when created, and triggerOverlay
        // flips it before acting, so the first call hides the overlay.
        private var isShown = true

        init {
            val topBar = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                setBackgroundColor(TOP_BAR_COLOR)
                val size = dip(48)
                addView(backView, LinearLayout.LayoutParams(size, size))
                // The weight-1 spacer takes all the free width, which pushes share and download to
                // the right end of the bar.
                addView(View(context), LinearLayout.LayoutParams(0, size, 1f))
                addView(shareView, LinearLayout.LayoutParams(size, size))
                addView(downloadView, LinearLayout.LayoutParams(size, size))
            }
            addView(topBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
            addView(nextView, LayoutParams(dip(56), dip(56), Gravity.BOTTOM or Gravity.END).apply {
                setMargins(dip(16), dip(16), dip(16), dip(16))
            })
        }

        private fun actionView(icon: android.graphics.drawable.Drawable) = ImageView(context).apply {
            setImageDrawable(icon)
            setPadding(dip(12), dip(12), dip(12), dip(12))
        }

        fun setSelectionMode(selectionModeEnabled: Boolean) {
            nextView.visibility = if (selectionModeEnabled) View.VISIBLE else View.GONE
            val actionsVisibility = if (selectionModeEnabled) View.GONE else View.VISIBLE
            shareView.visibility = actionsVisibility
            downloadView.visibility = actionsVisibility
        }

        fun setNextClickListener(listener: () -> Unit) {
            nextView.setSafeClickListener(listener)
        }

        /**
         * Fades the overlay out when shown and back in when hidden.
         */
        fun triggerOverlay() {
            isShown = !isShown
            // Cancelling first lets a quick second tap reverse the fade from the current alpha.
            // The end action of a cancelled fade-out does not run, so the overlay is not set to
            // GONE after it has been shown again.
            animate().cancel()
            if (isShown) {
                // The overlay must be made visible before fading in, because a finished fade-out
                // left it GONE.
                visibility = View.VISIBLE
                animate().alpha(1f).setDuration(OVERLAY_FADE_MS).start()
            } else {
                animate().alpha(0f).setDuration(OVERLAY_FADE_MS).withEndAction { visibility = View.GONE }.start()
            }
        }

        companion object {
            private const val OVERLAY_FADE_MS = 200L
            /**
             * The alpha byte 0x66 is 102 out of 255, about 40% opaque black.
             */
            private const val TOP_BAR_COLOR = 0x66000000
        }
    }
}
