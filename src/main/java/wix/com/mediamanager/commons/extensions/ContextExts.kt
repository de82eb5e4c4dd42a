package wix.com.mediamanager.commons.extensions

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReactContext
import wix.com.mediamanager.commons.permissions.RNPermissionsModule
import wix.com.mediamanager.core.config.AppConfigProvider

/**
 * Calls onPermissionsReceived when every permission is held, at once or after the user grants
 * them, and onDenied otherwise. The request goes through this context's activity (or the current
 * activity of a React context); with no activity to ask from, the answer is onDenied.
 */
fun Context.grantPermissions(
    permissions: Array<out String>,
    onPermissionsReceived: () -> Unit,
    onDenied: () -> Unit
) {
    if (RNPermissionsModule.isPermissionsGranted(permissions, this)) {
        onPermissionsReceived()
        return
    }
    val activity = (this as? ComponentActivity) ?: ((this as? ReactContext)?.currentActivity as? ComponentActivity)
    if (activity == null) {
        onDenied()
        return
    }
    var launcher: ActivityResultLauncher<Array<String>>? = null
    launcher = activity.activityResultRegistry.register(
        "grantPermissions_${System.nanoTime()}", ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        launcher?.unregister()
        if (results.isNotEmpty() && results.values.all { it }) onPermissionsReceived() else onDenied()
    }
    launcher.launch(arrayOf(*permissions))
}

/**
 * Shows a two-button dialog; a non-zero dominantColor tints its buttons.
 */
fun Context.showAlertDialog(
    title: String,
    msg: String,
    positiveBtnTitle: String,
    negativeBtnTitle: String,
    @ColorInt dominantColor: Int = 0,
    onAction: (DialogInterface, Int) -> Unit,
    onCancel: (DialogInterface, Int) -> Unit
): AlertDialog = AlertDialog.Builder(this)
    .setTitle(title)
    .setMessage(msg)
    .setPositiveButton(positiveBtnTitle, onAction)
    .setNegativeButton(negativeBtnTitle, onCancel)
    .show().apply {
        if (dominantColor != 0) {
            getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(dominantColor)
            getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(dominantColor)
        }
    }

/**
 * Opens the system settings page of this app, where the user can grant permissions.
 */
fun Context.openWixOneAppSettingsActivity() {
    startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

/**
 * The module's config provider, reached through the React host of the application.
 */
fun Context.appConfigProvider(): AppConfigProvider =
    (applicationContext as ReactApplication).reactNativeHost.reactInstanceManager.appConfigProvider
