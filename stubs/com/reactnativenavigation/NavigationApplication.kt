// Stand-in for react-native-navigation's com.reactnativenavigation.NavigationApplication (not served):
// the host Application that keeps the native screens ("external components") by name. Like the real one it is a
// ReactApplication: the app gives its ReactNativeHost.
package com.reactnativenavigation

import android.app.Application
import com.facebook.react.ReactApplication
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponentCreator

abstract class NavigationApplication : Application(), ReactApplication {

    /** Screen name -> creator of that screen, as registered. */
    val externalComponents: MutableMap<String, ExternalComponentCreator> = HashMap()

    fun registerExternalComponent(name: String, creator: ExternalComponentCreator) {
        externalComponents[name] = creator
    }
}
