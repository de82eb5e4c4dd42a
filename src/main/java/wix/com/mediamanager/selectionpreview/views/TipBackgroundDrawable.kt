/*
 * Draws a tooltip-style background in a single colour: a box with a pointed tip at its
 * bottom-right corner. A CornerPathEffect rounds every corner. The path is rebuilt from the
 * current bounds on every draw, so the shape follows any resize.
 */
package wix.com.mediamanager.selectionpreview.views

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

class TipBackgroundDrawable(
        @param:ColorInt private val color: Int,
        private val arrowWidth: Int,
        private val arrowHeight: Int,
        cornerRadius: Int) : Drawable() {
    private val paint: Paint = Paint()
    
    init {
        paint.color = color
        paint.pathEffect = CornerPathEffect(cornerRadius.toFloat())
    }
    
    override fun draw(canvas: Canvas) {
        val width: Float = bounds.width().toFloat()
        val height: Float = bounds.height().toFloat()
        // The arrow takes arrowWidth from the right and arrowHeight from the bottom. For example,
        // with 200x100 bounds, arrowWidth 20 and arrowHeight 10, the box bottom sits at y=90 and
        // the slanted edge runs from (180,90) to the tip at (200,100).
        val leftX = width - arrowWidth
        val leftY = height - arrowHeight
        // Box above the arrow, whose bottom edge slants down to a tip at the bottom-right corner
        val trianglePath = Path().apply {
            moveTo(width, height)
            lineTo(width, 0f)
            lineTo(0f, 0f)
            lineTo(0f, leftY)
            lineTo(leftX, leftY)
            lineTo(width, height)
        }
        canvas.drawPath(trianglePath, paint)
    }

    /**
     * Alpha and colour filters are ignored, and the drawable reports itself as OPAQUE whatever
     * alpha the colour has.
     */
    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    override fun getOpacity(): Int = PixelFormat.OPAQUE
}
