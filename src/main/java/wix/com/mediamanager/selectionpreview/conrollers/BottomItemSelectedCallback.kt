/*
 * Exposes the controller's bottomItemSelected handler as an (Int) -> Unit function, forwarding the
 * position.
 */
package wix.com.mediamanager.selectionpreview.conrollers

internal class BottomItemSelectedCallback(private val controller: MediaSelectionPreviewController) : (Int) -> Unit {
    override fun invoke(itemPosition: Int) {
        controller.bottomItemSelected(itemPosition)
    }
}
