package wix.com.mediamanager.commons.views

import androidx.appcompat.app.AppCompatActivity
import wix.com.mediamanager.react_module.WixStrings

/**
 * Tells the user that camera access was refused and offers the app settings, where it can be
 * granted.
 */
object WixMediaManagerCameraPermissionDialog {
    fun showDialog(activity: AppCompatActivity) = showSettingsDialog(
        activity,
        WixStrings["Allow access to your camera"],
        WixStrings["To take photos and videos, allow access to your camera in the app settings."]
    )
}
