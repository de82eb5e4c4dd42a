package wix.com.mediamanager.commons.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import wix.com.mediamanager.commons.extensions.dip

/**
 * A pill-shaped button in the dominant colour that fades and shrinks in and out.
 */
class WixExtendedFab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        WixMaterialButton(context, attrs, com.google.android.material.R.attr.materialButtonStyle) {

    init {
        isAllCaps = false
        insetTop = 0
        insetBottom = 0
        cornerRadius = dip(24)
        setTextColor(Color.WHITE)
    }

    fun setDominantColor(color: Int) {
        backgroundTintList = ColorStateList.valueOf(color)
    }

    fun show() {
        animate().cancel()
        if (visibility != VISIBLE) {
            alpha = 0f
            scaleX = HIDDEN_SCALE
            scaleY = HIDDEN_SCALE
            visibility = VISIBLE
        }
        animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(ANIM_DURATION_MS).start()
    }

    /**
     * Without animation, or when already hidden, the button is gone at once.
     */
    fun hide(animate: Boolean = true) {
        animate().cancel()
        if (!animate || visibility != VISIBLE) {
            visibility = GONE
            return
        }
        animate().alpha(0f).scaleX(HIDDEN_SCALE).scaleY(HIDDEN_SCALE).setDuration(ANIM_DURATION_MS)
                .withEndAction { visibility = GONE }
                .start()
    }

    companion object {
        private const val ANIM_DURATION_MS = 200L
        private const val HIDDEN_SCALE = 0.8f
    }
}
