/*
 * Gives react-native-navigation a ReactNativeHost that loads only RNMediaManagerPackage, with
 * developer support off and no usable JavaScript executor.
 */
package wix.com.mediamanager.example

import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptExecutorFactory
import com.reactnativenavigation.NavigationApplication
import wix.com.mediamanager.react_module.RNMediaManagerPackage

/** The host app: RNMediaManagerModule registers its screens on the navigation application. */
class ExampleApplication : NavigationApplication() {
    private val host = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport() = false
        override fun getPackages(): List<ReactPackage> = listOf(RNMediaManagerPackage())
        override fun getJavaScriptExecutorFactory() = object : JavaScriptExecutorFactory {
            // Creating an executor always throws, so no bundle can run; Host supplies the React
            // context itself, setting it on this host's instance manager through a proxied bridge.
            override fun create() = throw UnsupportedOperationException("no JS engine in the example host")
            override fun startSamplingProfiler() {}
            override fun stopSamplingProfiler(filename: String) {}
        }
    }

    override fun getReactNativeHost(): ReactNativeHost = host
}
