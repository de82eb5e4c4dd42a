// Stand-in for react-native-navigation's ExternalComponent (not served): a native screen the
// navigator shows through its view.
package com.reactnativenavigation.viewcontrollers.externalcomponent

import android.view.View

interface ExternalComponent {
    fun asView(): View?
}
