package wix.com.mediamanager.selectionpreview.conrollers

/**
 * Zero-argument callback that calls the controller's editImage when invoked.
 */
internal class EditImageReference(private val controller: MediaSelectionPreviewController) : () -> Unit {
    override fun invoke() {
        controller.editImage()
    }
}
