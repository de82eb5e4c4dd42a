/*
 * Builds a RecyclerView adapter base that feeds Glide preloading for each item's image. Attaching
 * to a RecyclerView creates the Glide request manager, so getPreloadRequestBuilder returns null
 * until that has happened. Subclasses supply view holders, and each request is cached under the
 * item image's uri.
 */
package wix.com.mediamanager.commons.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.util.FixedPreloadSizeProvider
import wix.com.mediamanager.commons.glide.WixGlideUrl
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.commons.models.GlideWixImageHolderModel
import wix.com.mediamanager.wixmedia.models.RemoteMediaThumbedItem

abstract class GlideAdapter<M : GlideWixImageHolderModel, VH : BaseViewHolder<M>>(initItems: List<M> = emptyList()) : BaseAdapter<M, VH>(initItems) {
    protected var requestManager: RequestManager? = null
    /**
     * Every item is preloaded at the same fixed 128 by 128 size.
     */
    protected var fixedPreloadSizeProvider: FixedPreloadSizeProvider<M> = FixedPreloadSizeProvider(128, 128)

    abstract fun createViewHolderForViewType(context: Context, viewType: Int): VH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return createViewHolderForViewType(parent.context, viewType)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Glide.with on the view ties these requests to the lifecycle of the RecyclerView's host.
        requestManager = Glide.with(recyclerView)
    }

    open fun getPreloadItems(position: Int): List<M> {
        // Gives a one-item list, and subList throws if the position is outside the data range.
        return data.subList(position, position + 1)
    }

    open fun getPreloadRequestBuilder(item: M): RequestBuilder<Drawable>? {
        val wixImage = item.wixImage
        // Loads are cached under this uri even when a different URL is fetched.
        val cacheKey = wixImage.uri
        log("cache key is $cacheKey", tag = "GlideAdapterPreload")
        // Remote thumbed items fetch the remote thumb URL with a thumbnail request, while other
        // items load their own uri with animation turned off.
        return if (wixImage is RemoteMediaThumbedItem) {
            requestManager?.load(WixGlideUrl(wixImage.getRemoteThumbUri(), cacheKey))
                    ?.thumbnail(wixImage.getThumbnailGlideBuilder(requestManager))
                    ?.apply(wixImage.wixImageOptions)
        } else {
            requestManager?.load(WixGlideUrl(wixImage.uri, cacheKey))
                    ?.apply(wixImage.wixImageOptions.dontAnimate())
        }
    }
}
