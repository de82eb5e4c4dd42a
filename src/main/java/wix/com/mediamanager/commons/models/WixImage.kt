package wix.com.mediamanager.commons.models

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import wix.com.mediamanager.util.getDefaultRequestOptions

/**
 * An image by uri and size. editedUri, when set, points at the edited copy. ratio, height per width
 * unit (1 while the width is unknown), follows width and height and is stored with them.
 */
open class WixImage(var uri: String, width: Int, height: Int, var orientation: Int = 0) {
    var width: Int = width
        set(value) {
            field = value
            ratio = ratioOf(value, height)
        }
    var height: Int = height
        set(value) {
            field = value
            ratio = ratioOf(width, value)
        }
    var editedUri: String? = null
    var ratio: Float = ratioOf(width, height)

    private fun ratioOf(width: Int, height: Int) = if (width > 0) height.toFloat() / width else 1f

    open val wixImageOptions: RequestOptions
        get() = getDefaultRequestOptions()

    /**
     * A tenth-size load of the image, shown while the full one loads.
     */
    open fun getThumbnailGlideBuilder(requestManager: RequestManager?): RequestBuilder<Drawable>? =
        requestManager?.load(editedUri ?: uri)?.sizeMultiplier(0.1f)

    override fun toString(): String = "WixImage(uri=$uri, editedUri=$editedUri, width=$width, height=$height, orientation=$orientation)"
}
