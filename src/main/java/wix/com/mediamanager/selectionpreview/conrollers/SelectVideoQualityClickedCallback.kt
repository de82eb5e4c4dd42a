/*
 * Exposes the controller's selectVideoQualityClicked handler as a no-argument function value.
 */
package wix.com.mediamanager.selectionpreview.conrollers

internal class SelectVideoQualityClickedCallback(private val controller: MediaSelectionPreviewController) : () -> Unit {
    override fun invoke() {
        controller.selectVideoQualityClicked()
    }
}
