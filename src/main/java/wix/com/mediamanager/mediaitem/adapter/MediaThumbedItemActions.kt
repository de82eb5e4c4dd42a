package wix.com.mediamanager.mediaitem.adapter

/**
 * Upload actions of a cell, by adapter position.
 */
interface MediaThumbedItemActions {
    fun retryUpload(position: Int)
    fun cancelUpload(position: Int)
}
