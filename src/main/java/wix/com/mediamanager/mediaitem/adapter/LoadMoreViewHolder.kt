package wix.com.mediamanager.mediaitem.adapter

import wix.com.mediamanager.mediaitem.models.LoadMoreMediaThumbedItem
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.mediaitem.views.LoadMoreRecyclerItemView

/**
 * Holds the load-more row: no long click and never selected (LoadMoreViewHolder2/3).
 */
class LoadMoreViewHolder(
        private val loadMoreView: LoadMoreRecyclerItemView,
        mediaThumbedItemActions: MediaThumbedItemActions
) : MediaThumbedItemViewHolder(loadMoreView, {}, LoadMoreViewHolder2, mediaThumbedItemActions, null, LoadMoreViewHolder3) {

    // Shows the progress while more pages may come; the last page shows none.
    override fun bind(model: MediaThumbedItem) {
        if ((model as? LoadMoreMediaThumbedItem)?.lastPage == true) loadMoreView.hideProgress() else loadMoreView.showProgress()
    }

    override fun unbind() {
        loadMoreView.hideProgress()
    }
}
