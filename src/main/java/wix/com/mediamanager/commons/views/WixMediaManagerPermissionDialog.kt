package wix.com.mediamanager.commons.views

import androidx.appcompat.app.AppCompatActivity
import wix.com.mediamanager.commons.extensions.openWixOneAppSettingsActivity
import wix.com.mediamanager.commons.extensions.showAlertDialog
import wix.com.mediamanager.react_module.WixStrings

/**
 * Tells the user that media access was refused and offers the app settings, where it can be
 * granted.
 */
object WixMediaManagerPermissionDialog {
    fun showDialog(activity: AppCompatActivity) = showSettingsDialog(
        activity,
        WixStrings["Allow access to your photos and videos"],
        WixStrings["To add media, allow access to your photos and videos in the app settings."]
    )
}

internal fun showSettingsDialog(activity: AppCompatActivity, title: String, msg: String) =
    activity.showAlertDialog(
        title = title,
        msg = msg,
        positiveBtnTitle = WixStrings["OpenSettingsButtonStringId"],
        negativeBtnTitle = WixStrings["CancelStringId"],
        onAction = { dialog, _ ->
            activity.openWixOneAppSettingsActivity()
            dialog.dismiss()
        },
        onCancel = { dialog, _ -> dialog.dismiss() })
