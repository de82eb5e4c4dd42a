// Stand-in for react-native-navigation's com.reactnativenavigation.NavigationApplication (not served):
// the host Application that keeps the native screens ("external components") by name.
package com.reactnativenavigation

import android.app.Application
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponentCreator

open class NavigationApplication : Application() {

    /** Screen name -> creator of that screen, as registered. */
    val externalComponents: MutableMap<String, ExternalComponentCreator> = HashMap()

    fun registerExternalComponent(name: String, creator: ExternalComponentCreator) {
        externalComponents[name] = creator
    }
}
