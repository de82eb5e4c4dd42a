/*
 * Builds both children in code in the constructor, with no layout file: a 96dp light-grey square
 * with 12dp rounded corners, then a 16sp label placed 16dp below it, both centred across the
 * width.
 */
package wix.com.mediamanager.wixmedia.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.views.WixTextView
import wix.com.mediamanager.react_module.WixStrings

/**
 * Shown over the grid when the media library has no items: a plain placeholder frame and the
 * "empty" label.
 */
class EmptyWixMediaView(context: Context) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(View(context).apply {
            background = GradientDrawable().apply {
                setColor(Color.LTGRAY)
                cornerRadius = dip(12).toFloat()
            }
        }, LayoutParams(dip(96), dip(96)))
        addView(WixTextView(context).apply {
            // The label is read once, when the view is built, so a later WixStrings.init does not
            // change it; if the config has no "empty" string, the key itself is shown.
            text = WixStrings.get("empty")
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dip(16) })
    }
}
