package wix.com.mediamanager.commons.extensions

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes

// Kept apart from the properties whose setters have these JVM names.

fun View.setLeftPadding(value: Int) = setPadding(value, paddingTop, paddingRight, paddingBottom)

fun View.setRightPadding(value: Int) {
    rightPadding = value
}

fun ViewGroup.MarginLayoutParams.setMargin(value: Int) {
    margin = value
}

fun TextView.setTextColorResource(@ColorRes colorResource: Int) {
    textColorResource = colorResource
}
