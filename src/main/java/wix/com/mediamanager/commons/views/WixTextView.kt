/*
 * Text view whose font, text style, colour and single-line mode come from properties. Construction
 * reads three boolean layout attributes. It fixes style first and then sets isBold, whose setter
 * passes both to setTypeface.
 */
package wix.com.mediamanager.commons.views

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import wix.com.mediamanager.R
import wix.com.mediamanager.commons.FontManager
import wix.com.mediamanager.commons.extensions.setTextColorResource

class WixTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Typeface style constant, either Typeface.BOLD or NORMAL. Changing it alone does not restyle
     * the text; it only takes effect at the next isBold assignment.
     */
    var style: Int = 0

    var isBold = false
        set(value) {
            field = value
            if (isBold) {
                setTypeface(FontManager.bold, style)
            } else {
                setTypeface(FontManager.bodySmall, style)
            }

        }

    var oneLine = false
        set(value) {
            field = value
            // True caps the text at one line with a trailing ellipsis. False restores unlimited
            // lines and removes truncation.
            if (oneLine) {
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            } else {
                maxLines = Integer.MAX_VALUE
                ellipsize = null
            }
        }

    init {

        val styledAttrs = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.WixTextView, 0, 0)

        try {
            // style must be set before isBold, since the typeface is applied with it
            val hasBoldStyle = styledAttrs.getBoolean(R.styleable.WixTextView_wixBoldStyle, false)
            style = if (hasBoldStyle) Typeface.BOLD else Typeface.NORMAL

            val hasBold = styledAttrs.getBoolean(R.styleable.WixTextView_wixBoldFont, false)
            isBold = hasBold

            // Defaults to true, so a view without the attribute gets the wixBlack colour. False
            // keeps whatever colour the view already has.
            val color = styledAttrs.getBoolean(R.styleable.WixTextView_wixBlack, true)
            if (color) {
                setTextColorResource(R.color.wixBlack)
            }
        } finally {
            styledAttrs.recycle()
        }
    }
}
