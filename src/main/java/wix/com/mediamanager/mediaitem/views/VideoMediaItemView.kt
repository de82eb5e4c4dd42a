/*
 * Extends the media thumbnail with a bold white duration label in the bottom-right corner. The
 * label is added after the parent's thumbnail, so it draws over the image. The upload layer, at
 * translationZ 2, still covers the label. Binding defers to the parent for the image, selection
 * and upload state, then sets the label from the item's duration.
 */
package wix.com.mediamanager.mediaitem.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.graphics.toColorInt
import com.bumptech.glide.RequestManager
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.textColor
import wix.com.mediamanager.commons.views.WixTextView
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem

@SuppressLint("ViewConstructor")
open class VideoMediaItemView constructor(
    context: Context,
    enableMultiSelection: Boolean = false,
    dominantColor: Int = 0,
    supportUploadState: Boolean
) : MediaItemView(context, enableMultiSelection, dominantColor, supportUploadState) {

    private val videoDurationTextView = WixTextView(context).apply {
        oneLine = true
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, DURATION_TEXT_DP)
        textColor = Color.WHITE
        isBold = true
        // The blurred, slightly lowered dark shadow keeps the white text readable on light
        // thumbnails.
        setShadowLayer(10F, 0F, 1F, BLACK_TRANS)
    }

    init {
        val videoLabelMargin = dip(4)
        // The right margin is 6.5dp, slightly wider than the 4dp bottom margin.
        val rightMarginVideoLabel = dip(6.5f)

        addView(videoDurationTextView,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.BOTTOM or Gravity.RIGHT
                    bottomMargin = videoLabelMargin
                    rightMargin = rightMarginVideoLabel
                })
    }

    override fun bindWithMediaThumb(mediaThumbedItem: MediaThumbedItem, manager: RequestManager?, isItemSelected: Boolean, refreshImage: Boolean) {
        super.bindWithMediaThumb(mediaThumbedItem, manager, isItemSelected, refreshImage)
        // The label is set after the parent's binding, so each rebind of a recycled view replaces
        // the previous item's duration.
        videoDurationTextView.text = mediaThumbedItem.duration
    }

    companion object {
        const val DURATION_TEXT_DP = 12F
        /**
         * The 0x80 alpha makes this shadow colour roughly half-transparent black.
         */
        val BLACK_TRANS = "#80000000".toColorInt()
    }
}
