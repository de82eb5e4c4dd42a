/*
 * Exposes the controller's selectVideoQualityTipClicked handler as a no-argument function value.
 */
package wix.com.mediamanager.selectionpreview.conrollers

internal class SelectVideoQualityTipClickedCallback(private val controller: MediaSelectionPreviewController) : () -> Unit {
    override fun invoke() {
        controller.selectVideoQualityTipClicked()
    }
}
