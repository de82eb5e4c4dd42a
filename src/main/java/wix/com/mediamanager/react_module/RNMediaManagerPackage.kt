/*
 * Lists what this library gives React Native: three native modules, covering the main module,
 * permissions and the second-version module, and three view managers for upload items and the
 * viewfinder. React Native calls the two overridden methods with the app's context, and each call
 * builds new instances. createJSModules is not an override and just returns an empty list.
 */
package wix.com.mediamanager.react_module

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import wix.com.mediamanager.commons.permissions.RNPermissionsModule
import wix.com.mediamanager.newupload.RNMediaManagerV2Module
import wix.com.mediamanager.newupload.RNUploadItemViewManager
import wix.com.mediamanager.newupload.RNViewfinderViewManager
import wix.com.mediamanager.react_module.viewmanagers.ReactUploadItemVM

class RNMediaManagerPackage : ReactPackage {
    override fun createNativeModules(
        reactContext: ReactApplicationContext
    ): List<NativeModule> {
        val modules = ArrayList<NativeModule>()
        modules.add(RNMediaManagerModule(reactContext))
        modules.add(RNPermissionsModule(reactContext))
        modules.add(RNMediaManagerV2Module(reactContext))
        return modules
    }


    fun createJSModules(): List<Class<out JavaScriptModule>> {
        return emptyList()
    }

    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): List<ViewManager<*, *>> {
        val vms = ArrayList<ViewManager<*, *>>()
        vms.add(ReactUploadItemVM(reactContext))
        // Unlike ReactUploadItemVM, these two managers are built without the context.
        vms.add(RNUploadItemViewManager())
        vms.add(RNViewfinderViewManager())
        return vms
    }
}
