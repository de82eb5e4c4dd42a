/*
 * Builds the device albums screen, first writing its props into the module's media options so that
 * the screen reads the updated copy.
 */
package wix.com.mediamanager.react_module.externalcomponents.creators

import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactInstanceManager
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponent
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponentCreator
import org.json.JSONObject
import wix.com.mediamanager.album.controllers.DeviceAlbumsController
import wix.com.mediamanager.commons.extensions.biManager
import wix.com.mediamanager.commons.extensions.changeMediaOptions
import wix.com.mediamanager.commons.extensions.getMediaManager
import wix.com.mediamanager.commons.extensions.mediaManagerEventEmitter
import wix.com.mediamanager.commons.extensions.mediaOptions

/**
 * The device albums screen. Its props "mediaType" and "allowMultipleSelection" replace those of
 * the module's media options, which the album and preview screens opened from here read too.
 */
class MediaPickerComponentCreator : ExternalComponentCreator {

    override fun create(
        activity: FragmentActivity,
        reactInstanceManager: ReactInstanceManager,
        jsonObject: JSONObject?
    ): ExternalComponent {
        // Read before the change, so each prop missing from jsonObject keeps its old value; for
        // example, props {"mediaType":"video"} keep allowMultipleSelection as it was.
        val options = reactInstanceManager.mediaOptions
        // Must run before the controller is built, since the controller gets
        // reactInstanceManager.mediaOptions read below rather than the local options.
        reactInstanceManager.changeMediaOptions(
            options.copy(
                mediaType = jsonObject?.optString("mediaType", options.mediaType) ?: options.mediaType,
                allowMultipleSelection = jsonObject?.optBoolean("allowMultipleSelection", options.allowMultipleSelection)
                    ?: options.allowMultipleSelection
            )
        )
        // The !! throws if no media manager is attached.
        return DeviceAlbumsController(
            activity,
            reactInstanceManager.getMediaManager()!!,
            reactInstanceManager.mediaOptions,
            reactInstanceManager.mediaManagerEventEmitter,
            reactInstanceManager.biManager
        )
    }
}
