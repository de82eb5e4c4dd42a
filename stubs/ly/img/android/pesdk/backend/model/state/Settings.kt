// Stand-in for the PhotoEditor SDK's load and save settings (ly.img.android.pesdk.backend.model.state,
// not served): which image the editor opens, and where and how it writes the result.
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import ly.img.android.pesdk.backend.model.constant.ImageExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputMode

class LoadSettings {
    var source: Uri? = null
}

class PhotoEditorSaveSettings {
    var outputMode: OutputMode = OutputMode.EXPORT_IF_NECESSARY
    var exportFormat: ImageExportFormat = ImageExportFormat.JPEG
    var outputName: String = "image"

    /** The gallery folder (relative to the shared storage) the result goes to. */
    var galleryFolder: String? = null
        private set

    fun setOutputToGallery(folder: String) {
        galleryFolder = folder
    }
}
