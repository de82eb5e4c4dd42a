/*
 * Provides a load-more footer that shows a 21dp looping Lottie spinner at the bottom centre of a
 * FrameLayout. The spinner is added once in the constructor. showProgress starts it only when it
 * is not already running, and hideProgress cancels it and collapses it.
 */
package wix.com.mediamanager.mediaitem.views

import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import wix.com.mediamanager.ProgressAnimStringCache
import wix.com.mediamanager.commons.extensions.dip

class LoadMoreRecyclerItemView : FrameLayout {
    private val progressSize = dip(21)
    private val progressBar = LottieAnimationView(context).apply {
        // The spinner loops until hideProgress cancels it.
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
    }

    /**
     * Property initializers run before this body, so progressBar already exists when initProgress
     * adds it.
     */
    constructor(context: Context) : super(context) {
        initProgress()
        progressBar.setAnimationFromJson(ProgressAnimStringCache.getIndeterminateProgressAnimString())
    }

    private fun initProgress() {
        addView(progressBar, FrameLayout.LayoutParams(progressSize, progressSize).apply { gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL })
    }

    fun showProgress() {
        // The guard stops repeated calls from reloading the JSON and restarting the spinner
        // mid-cycle.
        if (!progressBar.isAnimating) {
            progressBar.setAnimationFromJson(ProgressAnimStringCache.getIndeterminateProgressAnimString())
            progressBar.playAnimation()
        }
        progressBar.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressBar.cancelAnimation()
        // GONE collapses the spinner instead of leaving an empty 21dp gap.
        progressBar.visibility = View.GONE
    }
}
