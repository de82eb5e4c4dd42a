/*
 * Shows one media item as a page: a zoomable image view fills the frame, with a 48dp loading
 * animation centred over it. bind turns zoom and panning on or off for the item, starts the
 * animation and begins a Glide load that the companion helper builds. The request listener stops
 * the animation when the load finishes, whether it succeeds or fails, and reports failures through
 * BiManager. Subclasses can replace the image layout by overriding initThumbImageView, which runs
 * from the constructor.
 */
package wix.com.mediamanager.selectionpreview.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import wix.com.mediamanager.bi.BiManager
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.extensions.screenWidth
import wix.com.mediamanager.commons.views.WixZoomImageView
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.util.createMediaThumbPageProgressBar
import wix.com.mediamanager.util.extractErrorReason
import wix.com.mediamanager.util.getDefaultPreviewRequestOptions
import wix.com.mediamanager.util.getImageUri
import wix.com.mediamanager.util.getMediaItemType
import wix.com.mediamanager.wixmedia.models.RemoteMediaThumbedItem

open class MediaThumbPageView(
        context: Context, onSingleTapListener: WixZoomImageView.OnSingleTapListener, private val biManager: BiManager) :
        FrameLayout(context) {
    private val progressBar: LottieAnimationView =
            createMediaThumbPageProgressBar(context)
    
    val imageView = WixZoomImageView(context).apply {
        setSingleTapListener(onSingleTapListener)
    }
    
    /**
     * The image view is added before the progress bar, so the frame stacks the bar on top of the
     * image.
     */
    init {
        initThumbImageView()
        initProgressBarView()
    }
    
    private fun initProgressBarView() {
        addView(progressBar, FrameLayout.LayoutParams(
                dip(48), dip(48)).apply { gravity = Gravity.CENTER })
    }
    
    protected open fun initThumbImageView() {
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(imageView,
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
    }
    
    /**
     * The RequestManager is passed in on each bind rather than stored, so the page keeps no Glide
     * state between binds.
     */
    open fun bind(mediaThumbedItem: MediaThumbedItem, glide: RequestManager) {
        bindImage(mediaThumbedItem, glide)
    }
    
    private fun bindImage(mediaThumbedItem: MediaThumbedItem, manager: RequestManager) =
            imageView.run {
                // Video items cannot be zoomed or panned. All other items can scale between 1x and
                // 10x, and setRestrictBounds(true) is passed for every item.
                isZoomable = !mediaThumbedItem.isVideo
                setAutoResetMode(0)
                setTranslatable(!mediaThumbedItem.isVideo)
                setRestrictBounds(true)
                setScaleRange(1f, 10f)
                showLoading()
                // The loading animation has already started at this point, so only the listener
                // callbacks below stop it.
                val imageLoadBuilder = getImageLoadBuilderForMediaThumbPage(
                        mediaThumbedItem, this@MediaThumbPageView::screenWidth, manager)
                imageLoadBuilder?.listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                    ): Boolean {
                        hideLoading()
                        biManager.sendMediaDisplayError(
                                mediaThumbedItem.getMediaItemType(),
                                mediaThumbedItem.getImageUri().toString(),
                                "downloading request errors",
                                extractErrorReason(e))
                        // Returning false leaves the failure unhandled here, so Glide still runs
                        // its normal failure handling on the target.
                        return false
                    }
    
                    override fun onResourceReady(
                            resource: Drawable,
                            model: Any?,
                            target: Target<Drawable>?,
                            source: DataSource,
                            isFirstResource: Boolean
                    ): Boolean {
                        hideLoading()
                        // Returning false lets Glide put the loaded drawable into the image view
                        // as usual.
                        return false
                    }
                })?.into(this)
            }

    private fun hideLoading() {
        progressBar.visibility = GONE
        progressBar.cancelAnimation()
    }

    private fun showLoading() {
        // Copies this page's own visibility onto the bar, so the bar is visible only while the
        // page is.
        progressBar.visibility = visibility
        progressBar.playAnimation()
    }
    
    companion object {
        /**
         * Passed to Glide's thumbnail(), which first loads a copy at 10% of the target size and
         * shows it until the full image arrives.
         */
        private const val THUMB_FACTOR = .1f
        
        /**
         * Remote items load a server-sized thumbnail URI, and all other items load their image URI
         * directly. Both paths apply the default preview options and the 0.1 thumbnail. The result
         * is null when manager is null.
         */
        fun getImageLoadBuilderForMediaThumbPage(
                item: MediaThumbedItem,
                screenWidth: (Float) -> Int,
                manager: RequestManager?
        ) = when (item) {
            is RemoteMediaThumbedItem -> item.loadRemoteBuilder(manager, screenWidth)
            else -> manager?.load(item.getImageUri())
                    ?.apply(getDefaultPreviewRequestOptions())
                    ?.thumbnail(THUMB_FACTOR)
        }
        
        
        private fun RemoteMediaThumbedItem.loadRemoteBuilder(
                manager: RequestManager?,
                screenWidth: (Float) -> Int
        ) = screenWidth(1f).let {
            // The requested height is the screen width multiplied by the item's ratio, truncated
            // to an int. For example, a width of 1080 and a ratio of 1.5 give 1620.
            val remoteThumbUri = getRemoteThumbUri("fit", it, (it * ratio).toInt(), 100)
            manager?.load(remoteThumbUri)
                    ?.apply(getDefaultPreviewRequestOptions())
                    ?.thumbnail(THUMB_FACTOR)
        }
    }
    
    val isZoomable: Boolean
        get() = imageView.isZoomable
    
    /**
     * A page counts as zoomed only when its scale factor is strictly above 1, so an image at its
     * base scale is not zoomed.
     */
    val isZoomed: Boolean
        get() = imageView.currentScaleFactor > 1f
    
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only zoomable images are reset, which means video pages are left as they are.
        if (imageView.isZoomable)
            imageView.reset()
    }
}
