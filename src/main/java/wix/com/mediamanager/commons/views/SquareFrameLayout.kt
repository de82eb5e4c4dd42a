package wix.com.mediamanager.commons.views

import android.content.Context
import android.widget.FrameLayout

/**
 * Its height always equals its width, unless squaring is disabled.
 */
open class SquareFrameLayout(context: Context) : FrameLayout(context) {

    private var disableSquare = false

    fun setDisableSquare(disableSquare: Boolean) {
        this.disableSquare = disableSquare
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, if (disableSquare) heightMeasureSpec else widthMeasureSpec)
    }
}
