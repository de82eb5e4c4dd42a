package wix.com.mediamanager.util

import android.app.Activity
import android.content.Context

/**
 * The photo editor needs a licence for the app. This library ships none and makes none, so the
 * check answers false and activation is refused.
 */
object PhotoEditorLicenseManager {
    /**
     * Licences by application id; none is held.
     */
    private val licenses: Map<String, String> = emptyMap()

    fun thereIsLicenseForCurrentApp(context: Context): Boolean = licenses.containsKey(context.packageName)

    /**
     * Returns whether the licence was activated.
     */
    fun activatePhotoEditorLicense(activity: Activity): Boolean {
        val hasLicense = thereIsLicenseForCurrentApp(activity)
        if (!hasLicense) Logger.log("No photo editor licence for ${activity.packageName}", isError = true, tag = "PhotoEditorLicense")
        return hasLicense
    }
}
