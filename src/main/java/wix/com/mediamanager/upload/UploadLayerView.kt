/*
 * Provides a translucent overlay for an uploading item, with a cancel icon at the top left and a
 * centred retry icon, offline icon and Lottie progress animation. Callers switch states with
 * showProgress, changeProgress and hideProgress, showErrorState and hideErrorState, showPending
 * and hidePending, and setCancelable. Below 90 percent, progress is determinate: showProgress
 * loads the progress animation paused and changeProgress only moves its frame forward. At 90 or
 * above, the indeterminate animation is loaded and looped, and indeterminateUploadProgress stops
 * that switch from repeating. ProgressAnimStringCache supplies both animations and is recoloured
 * with tintColor at construction.
 */
package wix.com.mediamanager.upload

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import com.airbnb.lottie.LottieAnimationView
import wix.com.mediamanager.ProgressAnimStringCache
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.setBackgroundColor
import wix.com.mediamanager.commons.extensions.setMargin
import wix.com.mediamanager.commons.extensions.setSafeClickListener
import wix.com.mediamanager.react_module.WixImages
import wix.com.mediamanager.util.gone
import wix.com.mediamanager.util.invisible
import wix.com.mediamanager.util.visible

class UploadLayerView(context: Context, tintColor: Int) : ConstraintLayout(context) {
    private val progressBar = LottieAnimationView(context)
    private val cancelView = ImageView(context)
    private val retryView = ImageView(context)
    private val pendingView = ImageView(context)
    /**
     * Icon sizes are given in dip and converted to pixels once, at construction.
     */
    private val cancelIconSize = dip(16)
    private val pendingIconSize = dip(32)
    /**
     * This is true while the looping indeterminate animation is loaded; changeProgress sets it,
     * and showProgress, hideProgress and progress below the limit clear it.
     */
    private var indeterminateUploadProgress = false

    init {
        // The infinite repeat only affects the indeterminate animation, which is played. The
        // determinate animation stays paused and is driven by setting its progress. The bar takes
        // no taps.
        progressBar.apply {
            this.repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            progress = 0f
            setMinAndMaxProgress(0f, 1f)
            isClickable = false
            isEnabled = false
        }

        cancelView.apply {
            setImageDrawable(WixImages.get("CancelImageId"))
            // The cancel icon is always tinted black, whatever tintColor is.
            imageTintList = ColorStateList.valueOf(Color.BLACK)
            isClickable = true
        }

        retryView.apply {
            setImageDrawable(WixImages.get("RetryImageId"))
            imageTintList = ColorStateList.valueOf(tintColor)
            // Retry starts out not clickable; showErrorState enables it only while it is visible.
            isClickable = false
        }

        pendingView.apply {
            setImageDrawable(WixImages.get("OfflineImageId"))
            imageTintList = ColorStateList.valueOf(tintColor)
            isClickable = false
        }

        setBackgroundColor(BACKGROUND_COLOR_OVERLAY)
        ProgressAnimStringCache.changeColor(tintColor)
        // Children are added in this order, so cancel is drawn lowest and the progress bar highest
        // among overlapping views.
        initCancel()
        initPending()
        initRetryView()
        initProgress()
        isClickable = false
        isEnabled = false
    }

    private fun initRetryView() {
        // Size 0 means match constraints. With both sides pinned to the parent, the 0.4 percents
        // make the icon 40 percent of the parent, for example 80 px in a 200 px cell, centred.
        addView(retryView, LayoutParams(0, 0).apply {
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
            rightToRight = PARENT_ID
            leftToLeft = PARENT_ID
            matchConstraintPercentWidth = 0.4f
            matchConstraintPercentHeight = 0.4f
        })
        // INVISIBLE rather than GONE keeps the view in the layout.
        retryView.visibility = View.INVISIBLE
    }

    private fun initCancel() {
        addView(cancelView, LayoutParams(cancelIconSize, cancelIconSize).apply {
            topToTop = PARENT_ID
            leftToLeft = PARENT_ID
            setMargin(dip(2))
        })
    }

    private fun initPending() {
        addView(pendingView, LayoutParams(pendingIconSize, pendingIconSize).apply {
            topToTop = PARENT_ID
            leftToLeft = PARENT_ID
            rightToRight = PARENT_ID
            bottomToBottom = PARENT_ID
            setMargin(dip(2))
        })
    }

    private fun initProgress() {
        // These minimums are raw pixels, not dip.
        progressBar.minimumHeight = 24
        progressBar.minimumWidth = 24
        addView(progressBar, LayoutParams(0, 0).apply {
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
            rightToRight = PARENT_ID
            leftToLeft = PARENT_ID
            matchConstraintPercentWidth = 0.4f
            matchConstraintPercentHeight = 0.4f
        })
    }

    /**
     * The progress animation is reloaded only when nothing is playing, so a call during the
     * indeterminate loop leaves the loop running and the offline icon as it was.
     */
    fun showProgress() {
        log("progress bar is animating? " + progressBar.isAnimating, tag = "UploadLayerView")
        progressBar.visible()
        if (!progressBar.isAnimating) {
            indeterminateUploadProgress = false
            progressBar.setAnimationFromJson(ProgressAnimStringCache.progressAnimString)
            progressBar.pauseAnimation()
            pendingView.gone()
        }
    }

    fun setCancelClickListener(wixOnClickListener: () -> Unit) {
        cancelView.setSafeClickListener(wixOnClickListener)
    }

    fun setRetryClickListener(wixOnClickListener: () -> Unit) {
        retryView.setSafeClickListener(wixOnClickListener)
    }

    /**
     * The visibility check makes repeated calls do nothing after the first.
     */
    fun showErrorState() {
        if (retryView.visibility != View.VISIBLE) {
            retryView.visible()
            retryView.isClickable = true
            progressBar.gone()
            pendingView.gone()
        }
    }

    /**
     * The progress bar is restored here, but the offline icon is not.
     */
    fun hideErrorState() {
        if (retryView.visibility == View.VISIBLE) {
            retryView.isClickable = false
            retryView.invisible()
            progressBar.visible()
        }
    }

    fun setCancelable(isCancelable: Boolean) {
        cancelView.visibility = if (isCancelable) View.VISIBLE else View.GONE
    }

    fun showPending() {
        pendingView.visible()
        retryView.invisible()
        progressBar.gone()
    }

    fun hidePending() {
        pendingView.gone()
    }

    /**
     * For example, 45 gives 0.45 and sets the frame if it is ahead, so a later 30 leaves it at
     * 0.45. The first value of 90 or more loads and plays the indeterminate animation, and further
     * values of 90 or more do nothing because the flag is set. A value below 90 clears the flag.
     */
    fun changeProgress(progress: Int) {
        log(
            "changing progress into $progress limit for indeterminate is $UPLOAD_PROGRESS_LIMIT",
            tag = "UploadLayerView"
        )
        val realProgress: Float = progress.toFloat() / 100
        when {
            progress < UPLOAD_PROGRESS_LIMIT -> {
                indeterminateUploadProgress = false
                if (realProgress > progressBar.progress) progressBar.progress = realProgress
            }
            !indeterminateUploadProgress -> {
                indeterminateUploadProgress = true
                progressBar.cancelAnimation()
                progressBar.setAnimationFromJson(ProgressAnimStringCache.getIndeterminateProgressAnimString())
                progressBar.playAnimation()
            }
        }
    }

    fun hideProgress() {
        // Cancelling is posted to the progress bar's queue, so it runs after work already queued
        // there. It only acts if an animation is playing, so a paused determinate frame is left as
        // it is.
        progressBar.post {
            if (progressBar.isAnimating) {
                progressBar.cancelAnimation()
                indeterminateUploadProgress = false
            }
        }
    }

    companion object {
        /**
         * The overlay is mostly opaque white.
         */
        private val BACKGROUND_COLOR_OVERLAY = Color.parseColor("#E6FFFFFF")
        /**
         * This is a percentage compared with the Int progress passed to changeProgress.
         */
        private const val UPLOAD_PROGRESS_LIMIT = 90f
    }
}
