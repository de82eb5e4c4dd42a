/*
 * Shows a vertical, centered migration-in-progress screen with a bold 18dp title, a 16dp subtitle
 * and a 64dp Lottie spinner, all texts taken from WixStrings. The spinner plays only while the
 * view is attached to a window and is cancelled on detach, so it does not keep running once the
 * view is removed.
 */
package wix.com.mediamanager.migration.views

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import wix.com.mediamanager.ProgressAnimStringCache
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.views.WixTextView
import wix.com.mediamanager.react_module.WixStrings
import wix.com.mediamanager.react_module.WixTestIds

class MigrationView(context: Context) : LinearLayout(context) {
    private val titleTextView = WixTextView(context).apply {
        isBold = true
        text = WixStrings.get("MigrationTitleStringId")
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
    }

    private val subTitleTextView = WixTextView(context).apply {
        isBold = false
        text = WixStrings.get("MigrationSubtitleStringId")
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
    }

    /**
     * Loops without end, restarting from the first frame on each cycle, and uses the shared
     * indeterminate progress animation JSON.
     */
    private val progressBar = LottieAnimationView(context).apply {
        repeatCount = LottieDrawable.INFINITE
        repeatMode = LottieDrawable.RESTART
        setAnimationFromJson(ProgressAnimStringCache.getIndeterminateProgressAnimString())
    }

    init {
        tag = WixTestIds.get("WixMediaMigrationStateTestId")
        orientation = LinearLayout.VERTICAL

        addView(titleTextView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        })

        addView(subTitleTextView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
            topMargin = dip(16)
        })

        // Spacing is 16dp between title and subtitle and 32dp above the spinner, converted with
        // dip().
        addView(progressBar, LinearLayout.LayoutParams(dip(64), dip(64)).apply {
            gravity = Gravity.CENTER
            topMargin = dip(32)
        })
    }

    /**
     * Starting here rather than in init ties playback to window attachment, matching the cancel in
     * onDetachedFromWindow.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        progressBar.playAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        progressBar.cancelAnimation()
    }
}
