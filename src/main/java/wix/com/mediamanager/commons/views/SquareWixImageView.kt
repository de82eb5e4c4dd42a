package wix.com.mediamanager.commons.views

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.RequestManager
import wix.com.mediamanager.commons.glide.WixGlideUrl
import wix.com.mediamanager.wixmedia.models.RemoteMediaThumbedItem

/**
 * A center-cropped image whose height equals its width, unless squaring is turned off.
 */
class SquareWixImageView(context: Context) : AppCompatImageView(context) {

    private var squareImage = true

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    fun setSquareImage(squareImage: Boolean) {
        this.squareImage = squareImage
        requestLayout()
    }

    /**
     * Loads the remote thumb under the same cache key the grid adapter preloads it with, with
     * the small low-quality thumb shown first.
     */
    fun setImage(item: RemoteMediaThumbedItem, requestManager: RequestManager) {
        requestManager.load(WixGlideUrl(item.getRemoteThumbUri(), item.uri))
                .thumbnail(item.getThumbnailGlideBuilder(requestManager))
                .apply(item.wixImageOptions)
                .into(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, if (squareImage) widthMeasureSpec else heightMeasureSpec)
    }
}
