/*
 * Exposes the controller's editImage action as a no-argument function value.
 */
package wix.com.mediamanager.selectionpreview.conrollers

internal class EditImageCallback(private val controller: MediaSelectionPreviewController) : () -> Unit {
    override fun invoke() {
        controller.editImage()
    }
}
