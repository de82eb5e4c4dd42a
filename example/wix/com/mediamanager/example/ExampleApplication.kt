package wix.com.mediamanager.example

import com.reactnativenavigation.NavigationApplication

/** The host app: RNMediaManagerModule registers its screens on the navigation application. */
class ExampleApplication : NavigationApplication()
