package wix.com.mediamanager.mediaitem.models

/**
 * The load-more row at the end of a paged list. The adapters recognise it by its id, -666; on the
 * last page it shows no progress.
 */
class LoadMoreMediaThumbedItem(val lastPage: Boolean) : MediaThumbedItem(
        id = LOAD_MORE_ID, isVideo = false, albumName = "", uri = "", width = 0, height = 0) {

    companion object {
        const val LOAD_MORE_ID = -666L
    }
}
