// Stand-in for the PhotoEditor SDK's editor launcher (ly.img.android.pesdk.ui.activity, not
// served). The editor opens only with an accepted licence; no licence or key comes with this
// stand-in and it accepts none, so starting it logs the refusal, opens nothing and no result
// comes back.
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.util.Log
import ly.img.android.pesdk.PhotoEditorSettingsList

object ImgLyIntent {
    const val SOURCE_IMAGE_URI = "ly.img.android.pesdk.SOURCE_IMAGE_URI"
    const val RESULT_IMAGE_URI = "ly.img.android.pesdk.RESULT_IMAGE_URI"
}

class PhotoEditorBuilder(activity: Activity) {
    private var settingsList: PhotoEditorSettingsList? = null

    fun setSettingsList(settingsList: PhotoEditorSettingsList): PhotoEditorBuilder {
        this.settingsList = settingsList
        return this
    }

    fun startActivityForResult(activity: Activity, requestCode: Int) {
        Log.w("PESDK", "Editor not opened for request $requestCode: no accepted licence")
    }
}
