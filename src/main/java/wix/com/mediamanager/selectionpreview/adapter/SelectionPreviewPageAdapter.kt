/*
 * Feeds the full-screen preview pager and picks an image, raw-file or video page view for each
 * item. Each page fills its parent, and preloading gets a fixed size of the full screen width and
 * height. Video pages get their player through playerProvider on demand, while image and raw-file
 * pages take the single-tap listener.
 */
package wix.com.mediamanager.selectionpreview.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.ViewGroup
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.util.FixedPreloadSizeProvider
import wix.com.mediamanager.bi.BiManager
import wix.com.mediamanager.commons.adapter.GlideAdapter
import wix.com.mediamanager.commons.views.WixZoomImageView
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.selectionpreview.views.MediaThumbPageView
import wix.com.mediamanager.selectionpreview.views.MediaThumbRawSelectionPageView
import wix.com.mediamanager.selectionpreview.views.VideoMediaThumbPageView
import wix.com.mediamanager.wixmedia.player.WixMediaPlayer

class SelectionPreviewPageAdapter(initItems: List<MediaThumbedItem>,
								  private val screenWidth: (factor: Float) -> Int,
								  screenHeight: (factor: Float) -> Int,
								  private val playerProvider: () -> WixMediaPlayer?,
								  private val onSingleTapListener: WixZoomImageView.OnSingleTapListener,
								  private val dominantColor: Int, private val biManager: BiManager) : GlideAdapter<MediaThumbedItem, MediaThumbPageViewHolder>(initItems) {
    
    init {
		// Factor 1f asks for the whole screen width and height, the same area the MATCH_PARENT
		// pages fill.
		fixedPreloadSizeProvider = FixedPreloadSizeProvider(screenWidth(1f), screenHeight(1f))
	}
    
    override fun getItemViewType(position: Int): Int {
        val item = this.data[position]
        // Order matters: an item flagged both as video and as raw file gets VIDEO; only non-video
        // items can be RAW_FILE, and all the rest are IMG.
        return when {
            item.isVideo                -> VIDEO
            item.selectedAsRawFile      -> RAW_FILE
            else                        -> IMG
        }
    }

	override fun createViewHolderForViewType(context: Context, viewType: Int): MediaThumbPageViewHolder {
        val view = when(viewType) {
			IMG -> MediaThumbPageView(context, onSingleTapListener, biManager)
			RAW_FILE -> MediaThumbRawSelectionPageView(context, onSingleTapListener, biManager)
			else -> VideoMediaThumbPageView(context, biManager, playerProvider)
		}
		view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		return MediaThumbPageViewHolder(view, onItemClick, onItemLongClick, requestManager)
	}

	override fun getPreloadRequestBuilder(item: MediaThumbedItem): RequestBuilder<Drawable>? {
		// Preload requests come from MediaThumbPageView's builder, given the same item, width
		// function and request manager.
		return MediaThumbPageView.getImageLoadBuilderForMediaThumbPage(item, screenWidth, requestManager)
    }

	fun setEditedUriForItemInPos(pos: Int, localUri: Uri?) {
		get(pos)?.editedUri = localUri?.toString()
		notifyItemChanged(pos)
	}

	companion object {
		private const val IMG = 0
		private const val VIDEO = 1
        private const val RAW_FILE = 2
    }
}
