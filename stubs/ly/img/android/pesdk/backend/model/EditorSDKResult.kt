// Stand-in for the PhotoEditor SDK's ly.img.android.pesdk.backend.model.EditorSDKResult (not
// served): the editor's answer, read from its result intent.
package ly.img.android.pesdk.backend.model

import android.content.Intent
import android.net.Uri
import ly.img.android.pesdk.ui.activity.ImgLyIntent

class EditorSDKResult(data: Intent) {
    val sourceUri: Uri? = data.getParcelableExtra(ImgLyIntent.SOURCE_IMAGE_URI)
    val resultUri: Uri? = data.getParcelableExtra(ImgLyIntent.RESULT_IMAGE_URI)
}
