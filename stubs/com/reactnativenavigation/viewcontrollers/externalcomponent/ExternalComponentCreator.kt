// Stand-in for react-native-navigation's ExternalComponentCreator (not served): builds a native
// screen for the activity, the RN instance and the screen's JSON props (null when none were passed).
package com.reactnativenavigation.viewcontrollers.externalcomponent

import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactInstanceManager
import org.json.JSONObject

interface ExternalComponentCreator {
    fun create(activity: FragmentActivity, reactInstanceManager: ReactInstanceManager, jsonObject: JSONObject?): ExternalComponent
}
