/*
 * Builds the remote media grid controller for the navigation library. Any props first replace the
 * module's media options. The controller is then built from the services the instance manager
 * holds, so it gets the options just set.
 */
package wix.com.mediamanager.react_module.externalcomponents.creators

import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactInstanceManager
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponent
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponentCreator
import org.json.JSONObject
import wix.com.mediamanager.commons.WixGsonParser
import wix.com.mediamanager.commons.extensions.biManager
import wix.com.mediamanager.commons.extensions.changeMediaOptions
import wix.com.mediamanager.commons.extensions.getMediaManager
import wix.com.mediamanager.commons.extensions.mediaManagerEventEmitter
import wix.com.mediamanager.commons.extensions.mediaManagerJsEventPublisher
import wix.com.mediamanager.commons.extensions.mediaOptions
import wix.com.mediamanager.commons.extensions.networkStateProvider
import wix.com.mediamanager.commons.extensions.rnMediaManagerModule
import wix.com.mediamanager.commons.extensions.wixMediaUploader
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.wixmedia.controllers.WixMediaController

/**
 * The remote media grid. Its props are media options (the shape MediaOptions.toMap gives, as the
 * camera's passProps); they become the module's options. The remote manager exists once
 * initializeConfig has run. The first load always goes to the network.
 */
class WixMediaCompCreator : ExternalComponentCreator {

    override fun create(
        activity: FragmentActivity,
        reactInstanceManager: ReactInstanceManager,
        jsonObject: JSONObject?
    ): ExternalComponent {
        // A null jsonObject leaves the current options unchanged. The props go through their JSON
        // text so Gson can map them onto MediaOptions.
        jsonObject?.let {
            // This runs before mediaOptions is read in the return below, so the controller is
            // built with these props rather than the earlier ones.
            reactInstanceManager.changeMediaOptions(WixGsonParser.gson.fromJson(it.toString(), MediaOptions::class.java))
        }
        // getMediaManager(false) and rnMediaManagerModule are asserted non-null. Creating this
        // component before the module exists and initializeConfig has run throws a
        // NullPointerException.
        return WixMediaController(
            activity,
            reactInstanceManager.mediaOptions,
            reactInstanceManager.getMediaManager(false)!!,
            reactInstanceManager.wixMediaUploader,
            reactInstanceManager.rnMediaManagerModule!!.migrationStatusManager,
            reactInstanceManager.mediaManagerEventEmitter,
            reactInstanceManager.mediaManagerJsEventPublisher,
            reactInstanceManager.biManager,
            true,
            reactInstanceManager.networkStateProvider
        )
    }
}
