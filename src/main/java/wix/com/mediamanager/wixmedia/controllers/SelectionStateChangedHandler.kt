/*
 * Four-argument callback that forwards the selection-mode flag, the single-selection flag and the
 * maximum and minimum selection counts, in that order, to the controller's selectionStateChanged.
 */
package wix.com.mediamanager.wixmedia.controllers

internal class SelectionStateChangedHandler(
    private val controller: WixMediaController
): Function4<Boolean, Boolean, Int, Int, Unit> {

    override fun invoke(isSelectionModeEnabled: Boolean, singleSelection: Boolean, maxSelection: Int, minSelection: Int) {
        controller.selectionStateChanged(isSelectionModeEnabled, singleSelection, maxSelection, minSelection)
    }
}
