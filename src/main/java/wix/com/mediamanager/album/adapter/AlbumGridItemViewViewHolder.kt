/*
 * View holder that binds one album to its AlbumItemCoverView, passing along the media type and the
 * optional Glide request manager it was built with.
 */
package wix.com.mediamanager.album.adapter

import com.bumptech.glide.RequestManager
import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.album.views.AlbumItemCoverView
import wix.com.mediamanager.commons.adapter.BaseViewHolder
import wix.com.mediamanager.core.model.MediaType

class AlbumGridItemViewViewHolder(
        itemView: AlbumItemCoverView,
        onItemClick: (Int) -> Unit,
        onItemLongClick: (Int) -> Boolean,
        private val requestManager: RequestManager?,
        private val mediaType: MediaType
) : BaseViewHolder<Album>(itemView, onItemClick, onItemLongClick) {

    /**
     * The cast holds because the constructor only accepts an AlbumItemCoverView.
     */
    override fun bind(item: Album) {
        (itemView as AlbumItemCoverView).bindAlbum(item, mediaType, requestManager)
    }
}
