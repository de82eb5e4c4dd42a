package wix.com.mediamanager.commons.extensions

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * dp to whole pixels for this context's screen density.
 */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

fun View.dip(value: Float): Int = context.dip(value)

/**
 * The given share of the screen width or height in pixels, e.g. 0.5f is half the width.
 */
fun Context.screenWidth(factor: Float = 1f): Int = (resources.displayMetrics.widthPixels * factor).toInt()

fun Context.screenHeight(factor: Float = 1f): Int = (resources.displayMetrics.heightPixels * factor).toInt()

fun View.screenWidth(factor: Float = 1f): Int = context.screenWidth(factor)

fun View.screenHeight(factor: Float = 1f): Int = context.screenHeight(factor)

/**
 * Reads the colour of a plain colour background, 0 for any other background.
 */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(@ColorInt color) = setBackgroundColor(color)

var View.horizontalPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, value, paddingBottom)

var View.verticalPadding: Int
    get() = paddingTop
    set(value) = setPadding(paddingLeft, value, paddingRight, value)

var View.rightPadding: Int
    get() = paddingRight
    set(value) = setPadding(paddingLeft, paddingTop, value, paddingBottom)

/**
 * The same margin on all four sides.
 */
var ViewGroup.MarginLayoutParams.margin: Int
    get() = leftMargin
    set(value) = setMargins(value, value, value, value)

@JvmName("setViewBackgroundColor")
fun View.setBackgroundColor(@ColorInt color: Int) = setBackgroundColor(color)

@JvmName("setBackgroundColorOf")
fun setBackgroundColor(view: View, @ColorInt color: Int) = view.setBackgroundColor(color)

fun setBackgroundResource(view: View, @DrawableRes resId: Int) = view.setBackgroundResource(resId)

fun setImageResource(imageView: ImageView, @DrawableRes resId: Int) = imageView.setImageResource(resId)

private const val SAFE_CLICK_INTERVAL_MS = 500L

/**
 * Clicks closer than SAFE_CLICK_INTERVAL_MS to the last handled one are dropped, so a double tap
 * acts once.
 */
fun View.setSafeClickListener(onSafeClick: () -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime >= SAFE_CLICK_INTERVAL_MS) {
            lastClickTime = now
            onSafeClick()
        }
    }
}
