package wix.com.mediamanager.mediaitem.adapter

import wix.com.mediamanager.mediaitem.models.LoadMoreMediaThumbedItem
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.mediaitem.views.LoadMoreRecyclerItemView

/**
 * Holds the load-more row: no long click and never selected.
 */
class LoadMoreViewHolder(
        private val loadMoreView: LoadMoreRecyclerItemView,
        mediaThumbedItemActions: MediaThumbedItemActions
) : MediaThumbedItemViewHolder(loadMoreView, {}, NoLongClick, mediaThumbedItemActions, null, NeverSelected) {

    // Shows the progress while more pages may come; the last page shows none.
    override fun bind(model: MediaThumbedItem) {
        if ((model as? LoadMoreMediaThumbedItem)?.lastPage == true) loadMoreView.hideProgress() else loadMoreView.showProgress()
    }

    override fun unbind() {
        loadMoreView.hideProgress()
    }
}

/**
 * A function object that returns false for every Int it is given.
 */
private object NoLongClick: (Int) -> Boolean {

    override operator fun invoke(position: Int): Boolean {
        return false
    }
}

/**
 * A function object that returns false for every Int, whatever its value.
 */
private object NeverSelected: (Int) -> Boolean {

    override operator fun invoke(position: Int): Boolean {
        return false
    }
}
