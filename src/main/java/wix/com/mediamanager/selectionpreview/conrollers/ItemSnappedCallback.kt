/*
 * Exposes the controller's itemSnapped handler as an (Int) -> Unit function, forwarding the
 * position.
 */
package wix.com.mediamanager.selectionpreview.conrollers

internal class ItemSnappedCallback(private val controller: MediaSelectionPreviewController) : (Int) -> Unit {
    override fun invoke(itemPosition: Int) {
        controller.itemSnapped(itemPosition)
    }
}
