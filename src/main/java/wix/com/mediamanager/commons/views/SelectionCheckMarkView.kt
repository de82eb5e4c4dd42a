package wix.com.mediamanager.commons.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import wix.com.mediamanager.commons.extensions.dip

/**
 * A round selection mark with a white rim: filled with the main colour when selected, and with
 * translucent black when not.
 */
class SelectionCheckMarkView(context: Context) : View(context) {

    private var mainColor = Color.WHITE
    private var isChecked = false
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = dip(2).toFloat()
    }

    fun setMainColor(color: Int) {
        mainColor = color
        invalidate()
    }

    fun toggleSelection(isSelected: Boolean) {
        isChecked = isSelected
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = (minOf(width, height) - rimPaint.strokeWidth) / 2f
        fillPaint.color = if (isChecked) mainColor else UNSELECTED_FILL
        canvas.drawCircle(width / 2f, height / 2f, radius, fillPaint)
        canvas.drawCircle(width / 2f, height / 2f, radius, rimPaint)
    }

    companion object {
        private const val UNSELECTED_FILL = 0x33000000
    }
}
