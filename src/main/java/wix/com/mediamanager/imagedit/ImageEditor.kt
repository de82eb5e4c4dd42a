/*
 * Launches the photo editor on an image and reports the outcome to an ImageEditResult. edit builds
 * a settings list with the basic asset packs, points it at the source URI, and sets export as JPEG
 * into a DCIM subfolder. It then starts the editor for a result. The request code from that call
 * is kept so that onActivityResult handles only the matching result. onActivityResult turns a
 * changed result URI into a file path through MediaStore and reports success, and reports an abort
 * on cancel, no change or lookup failure.
 */
package wix.com.mediamanager.imagedit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.assets.filter.basic.FilterPackBasic
import ly.img.android.pesdk.assets.font.basic.FontPackBasic
import ly.img.android.pesdk.assets.frame.basic.FramePackBasic
import ly.img.android.pesdk.assets.overlay.basic.OverlayPackBasic
import ly.img.android.pesdk.assets.sticker.emoticons.StickerPackEmoticons
import ly.img.android.pesdk.assets.sticker.shapes.StickerPackShapes
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.constant.ImageExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputMode
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.ui.activity.ImgLyIntent
import ly.img.android.pesdk.ui.activity.PhotoEditorBuilder
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.PersonalStickerAddItem

import wix.com.mediamanager.util.PhotoEditorLicenseManager

class ImageEditor(private val imageEditResult: ImageEditResult) {

    /**
     * Overwritten by each edit call that has both a URI and an activity, so onActivityResult
     * matches the code of the most recent launch; until then it holds IMAGE_EDIT_REQUEST_CODE.
     */
    private var requestCode = IMAGE_EDIT_REQUEST_CODE

    companion object {
        const val IMAGE_EDIT_REQUEST_CODE = 6666
        const val FOLDER = "wix_images"

        /**
         * Re-exposes the editor library's result-URI key so callers need not import it.
         */
        val RESULT_IMAGE_URI = ImgLyIntent.RESULT_IMAGE_URI
    }

    /**
     * Builds a new list on each call, so per-edit save and load settings added in edit do not
     * carry over to later edits. The sticker panel lists the personal-sticker add item first.
     */
    private fun createPesdkSettingsList() =
            PhotoEditorSettingsList().apply {
                getSettingsModel(UiConfigFilter::class.java).setFilterList(FilterPackBasic.getFilterPack())
                getSettingsModel(UiConfigText::class.java).setFontList(FontPackBasic.getFontPack())
                getSettingsModel(UiConfigFrame::class.java).setFrameList(FramePackBasic.getFramePack())
                getSettingsModel(UiConfigOverlay::class.java).setOverlayList(OverlayPackBasic.getOverlayPack())
                getSettingsModel(UiConfigSticker::class.java).setStickerLists(
                        PersonalStickerAddItem(),
                        StickerPackEmoticons.getStickerCategory(),
                        StickerPackShapes.getStickerCategory())
            }

    /**
     * Does nothing when either activity or uri is null. The license is activated before the editor
     * is built, and the request code is stored before launch.
     */
    fun edit(uri: String?, activity: Activity?, folder: String = FOLDER, requestCode: Int = IMAGE_EDIT_REQUEST_CODE) {
        activity?.let { act ->
            uri?.let {
                PhotoEditorLicenseManager.activatePhotoEditorLicense(activity)
                this.requestCode = requestCode
                val imageSource = Uri.parse(it).buildUpon().build()
                val settingsList = createPesdkSettingsList().apply {
                    getSettingsModel(PhotoEditorSaveSettings::class.java).also {
                        // With the defaults this saves under "DCIM/wix_images".
                        it.setOutputToGallery("${Environment.DIRECTORY_DCIM}/$folder")
                        it.outputMode = OutputMode.EXPORT_IF_NECESSARY
                        it.exportFormat = ImageExportFormat.JPEG
                        // Prefixes whatever name the save settings already hold with "result_".
                        it.outputName = "result_" + it.outputName
                    }
                    getSettingsModel(LoadSettings::class.java).also {
                        it.source = imageSource
                    }
                }
                PhotoEditorBuilder(activity).setSettingsList(settingsList).startActivityForResult(act, requestCode)
            }
        }
    }

    /**
     * Results whose request code differs are ignored, and so are result codes other than OK and
     * CANCELED.
     */
    fun onActivityResult(receivedRequestCode: Int, resultCode: Int, data: Intent, context: Context) {
        if (receivedRequestCode == requestCode) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val resultData = EditorSDKResult(data)
                    // Equal paths mean the editor handed back the source itself, which is reported
                    // as an abort. When both URIs are null their null paths also compare equal and
                    // take this branch.
                    if (resultData.sourceUri?.path == resultData.resultUri?.path) {
                        // not edited yet
                        imageEditResult.onImageEditAbort()
                        return
                    }
                    // The success URI is parsed from the plain file path, so it has no scheme. For
                    // example, "/storage/emulated/0/DCIM/x.jpg" gives a URI whose path is that
                    // same string.
                    resultData.resultUri?.let { getFilePathFromUri(context, it) }?.let {
                        val editedUri = Uri.parse(it)
                        imageEditResult.onImageEditSuccess(editedUri)
                    } ?: {
                        Log.e("PESDK", "Error during image editing - resultUri or its file path is null")
                        imageEditResult.onImageEditAbort()
                    }()
                }
                Activity.RESULT_CANCELED -> {
                    // user pressed back
                    imageEditResult.onImageEditAbort()
                }
            }
        }
    }

    /**
     * Maps a content URI to the MediaStore DATA column of the first row. Returns null when the
     * query gives no cursor or no row, and closes the cursor even if reading throws.
     */
    private fun getFilePathFromUri(context: Context, uri: Uri): String? {
        var cursor: Cursor? = null
        val column = MediaStore.Images.Media.DATA
        val projection = arrayOf(column)
        try {
            cursor = context.contentResolver.query(uri, projection, null, null, null)
            cursor?.let {
                // Throws if the provider lacks the DATA column. The finally block still closes the
                // cursor, and the exception leaves onActivityResult.
                val columnIndex = it.getColumnIndexOrThrow(column)
                if (it.moveToFirst()) return it.getString(columnIndex)
            }
        } finally {
            cursor?.close()
        }
        return null
    }
}
