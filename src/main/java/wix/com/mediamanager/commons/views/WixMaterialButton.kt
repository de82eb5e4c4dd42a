/*
 * Button that reads one boolean layout attribute at construction and picks between the FontManager
 * bold and bodySmall typefaces. The isBold setter applies the choice, so a subclass that changes
 * isBold later switches the font as well.
 */
package wix.com.mediamanager.commons.views

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.button.MaterialButton

import wix.com.mediamanager.R
import wix.com.mediamanager.commons.FontManager

open class WixMaterialButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : MaterialButton(context, attrs, defStyleAttr) {

    protected var isBold = false
        set(value) {
            field = value
            if (value) {
                // The typeface is assigned only when it differs, so setting the current value
                // again leaves the view untouched.
                if (typeface != FontManager.bold) {
                    typeface = FontManager.bold
                }
            } else {
                if (typeface != FontManager.bodySmall) {
                    typeface = FontManager.bodySmall
                }
            }
        }

    init {
        val styledAttrs = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.WixMaterialButton, 0, 0)

        try {
            val hasBold = styledAttrs.getBoolean(R.styleable.WixMaterialButton_wixMtBtnBoldFont, false)
            isBold = hasBold
        } finally {
            // Recycled in finally so the typed array is released even if reading an attribute
            // throws.
            styledAttrs.recycle()
        }

    }
}
