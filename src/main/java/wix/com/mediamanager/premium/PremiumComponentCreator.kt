/*
 * Builds the premium screen as a native external component for React Native Navigation, taking the
 * business id from the launch parameters.
 */
package wix.com.mediamanager.premium

import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactInstanceManager
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponent
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponentCreator
import org.json.JSONObject

class PremiumComponentCreator : ExternalComponentCreator {

    companion object {
        const val SCREEN_ID = "MediaManager.Premium"
    }

    override fun create(activity: FragmentActivity, rnManager: ReactInstanceManager, params: JSONObject?): ExternalComponent {
        // A null params object gives an empty id, while org.json's getString throws if params
        // exists but has no businessId key.
        return PremiumController(activity, params?.getString("businessId") ?: "")
    }
}
