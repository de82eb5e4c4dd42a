/*
 * Opens the image editor on the selected item's file, then reports the editor opening through the
 * controller's biManager if the item has a source.
 */
package wix.com.mediamanager.selectionpreview.conrollers

import android.app.Activity
import android.net.Uri
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem

/**
 * @suppress
 */
internal suspend fun openEditorTask(selectedItem: MediaThumbedItem, controller: MediaSelectionPreviewController) {
    log("source uri ${selectedItem.uri}", tag = "EditorPaths")
    log("parsed uri ${Uri.fromFile(selectedItem.asFile())}", tag = "EditorPaths")

    // The controller's context must be an Activity, or the cast below throws.
    controller.imageEditor.edit(
            uri = Uri.fromFile(selectedItem.asFile()).toString(),
            activity = controller.context as Activity,
            "Wix edited images"
    )
    // An empty source sends no event and only logs a warning.
    if (selectedItem.source.isNotEmpty()) controller.biManager.sendEditPhotoScreenOpened(source = selectedItem.source)
    else log("Specify source for selected media file! For: $selectedItem")
}
