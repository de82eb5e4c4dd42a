/*
 * Activity that applies a Material Components theme before creation and passes runtime-permission
 * results to the one listener React Native hands over through PermissionAwareActivity. It drops
 * that listener once it reports the result handled.
 */
package wix.com.mediamanager.example

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener

/** The host app's activity, in which the package's screens open (a react-native-navigation activity would). */
class HostActivity : AppCompatActivity(), PermissionAwareActivity {
    private var permissionListener: PermissionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the activity starts with this theme.
        setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }

    /**
     * Only one listener is held, so a second request made before the first result arrives replaces
     * it.
     */
    override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener?) {
        permissionListener = listener
        requestPermissions(permissions, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A listener that returns false stays registered for later results.
        if (permissionListener?.onRequestPermissionsResult(requestCode, permissions, grantResults) == true) {
            permissionListener = null
        }
    }
}
