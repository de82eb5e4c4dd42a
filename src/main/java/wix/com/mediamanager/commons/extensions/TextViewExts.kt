/*
 * Adds property-style setters to TextView for text appearance, colour and line count.
 */
package wix.com.mediamanager.commons.extensions

import android.os.Build
import android.widget.TextView

var TextView.textAppearance: Int
    get() = TODO("Should not be used at all here ")
    set(value) {
        // API 23 added the context-free overload; older versions need the deprecated one that
        // takes a context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.setTextAppearance(value)
        } else {
            @Suppress("DEPRECATION")
            this.setTextAppearance(context, value)
        }
    }

var TextView.textColorResource: Int
    get() = this.textColors.defaultColor
    set(colorResource) {
        setTextColor(context.resources.getColor(colorResource))
    }

var TextView.textColor: Int
    get() = this.textColors.defaultColor
    set(color) {
        setTextColor(color)
    }

var TextView.lines: Int
    get() = if (maxLines == minLines) maxLines else TODO("MinLines and MaxLines are not the same")
    set(numOfLines) {
        setLines(numOfLines)
    }
