package wix.com.mediamanager.commons.views

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.setSafeClickListener

/**
 * A full-screen state (error, empty, ...) with artwork, a title, a message and an action button,
 * and an optional back button in the top-left corner that leaves the screen.
 */
class MediaManagerStateInfoView(context: Context) : FrameLayout(context) {

    private val backView = ImageView(context).apply {
        setImageDrawable(triangleIcon(Color.DKGRAY, 180f))
        setPadding(dip(12), dip(12), dip(12), dip(12))
        setSafeClickListener { (context as? Activity)?.onBackPressed() }
    }
    private val artworkView = ImageView(context).apply { adjustViewBounds = true }
    private val titleView = WixTextView(context).apply {
        isBold = true
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
    }
    private val messageView = WixTextView(context).apply {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
    }
    val actionButton = WixExtendedFab(context)

    var title: String
        get() = titleView.text.toString()
        set(value) {
            titleView.text = value
        }

    var message: String
        get() = messageView.text.toString()
        set(value) {
            messageView.text = value
        }

    init {
        setBackgroundColor(Color.WHITE)
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dip(32), 0, dip(32), 0)
            addView(artworkView, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            addView(titleView, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = dip(24) })
            addView(messageView, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = dip(8) })
            addView(actionButton, LinearLayout.LayoutParams(WRAP_CONTENT, dip(48)).apply { topMargin = dip(24) })
        }
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER))
        addView(backView, LayoutParams(dip(48), dip(48), Gravity.TOP or Gravity.START))
    }

    fun toggleBack(show: Boolean) {
        backView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setArtworkResourceId(resId: Int) {
        artworkView.setImageResource(resId)
    }
}
