/*
 * Shows a square media thumbnail for a selection list, overlaying a video's duration in the
 * bottom-right corner. bind decides per item whether to show a raw-file placeholder image or to
 * load the item's image through Glide. Selection is shown by scaling the image to 95%, animated
 * over 200 ms.
 */
package wix.com.mediamanager.selectionpreview.views

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import com.bumptech.glide.RequestManager
import wix.com.mediamanager.commons.extensions.backgroundColor
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.textColor
import wix.com.mediamanager.commons.views.SquareFrameLayout
import wix.com.mediamanager.commons.views.SquareWixImageView
import wix.com.mediamanager.commons.views.WixTextView
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.react_module.WixImages
import wix.com.mediamanager.util.getImageUri
import wix.com.mediamanager.util.loadImage

/**
 * The background colour shows around the image when it is scaled down for selection.
 */
class MediaThumbBorderSelectionView(context: Context, backgroundColor: Int) : SquareFrameLayout(context) {
    private val imageView = SquareWixImageView(context)
    private val videoDurationTextView = WixTextView(context).apply {
        oneLine = true
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        textColor = Color.WHITE
        isBold = true
        // The black shadow keeps the white duration text readable over light thumbnails.
        setShadowLayer(2f, 2f, 2f, Color.BLACK)
    }

    private var imageSelected = false

    init {
        this.backgroundColor = backgroundColor
        initImageView()
        initVideoDurationTextView()
    }

    private fun bindRawFile() {
        videoDurationTextView.visibility = GONE
        imageView.setImageDrawable(WixImages.get("UploadPreviewRawFileImageId"))
    }

    private fun initVideoDurationTextView() {
        val margin = dip(8)
        val endMargin = dip(10)
        addView(videoDurationTextView,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                    this.gravity = Gravity.BOTTOM or Gravity.RIGHT
                    this.bottomMargin = margin
                    this.rightMargin = endMargin
                })
        // Hidden by default; only bindVideoState makes it visible, and only for video items.
        videoDurationTextView.visibility = GONE
    }

    private fun initImageView() {
        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun bind(mediaThumbedItem: MediaThumbedItem, glide: RequestManager, selected: Boolean) {
        // Always animates; the scale check in setSelection means rebinding a view that already has
        // the right scale starts no animation.
        setSelection(selected, true)
        if (mediaThumbedItem.selectedAsRawFile) {
            bindRawFile()
        } else {
            bindVideoState(mediaThumbedItem)
            // The !! throws if the item yields no image URI.
            imageView.loadImage(mediaThumbedItem.getImageUri()!!, glide, false)
        }
    }

    private fun bindVideoState(item: MediaThumbedItem) {
        videoDurationTextView.visibility = if (item.isVideo) VISIBLE else GONE
        if (item.isVideo) {
            videoDurationTextView.text = item.duration
        }
    }

    private fun setSelection(imageSelected: Boolean, animate: Boolean) {
        this.imageSelected = imageSelected
        imageView.clearAnimation()
        // Selected items shrink to 0.95, so with a 200 px view the image becomes 190 px and a 5 px
        // border of background shows on each side.
        val scale = if (imageSelected) 0.95f else 1f
        if (animate) {
            // Only scaleX is compared, since both axes are always set together.
            if (imageView.scaleX != scale) {
                imageView.animate().scaleX(scale).scaleY(scale).setDuration(200).start()
            }
        } else {
            imageView.scaleX = scale
            imageView.scaleY = scale
        }
    }
}
