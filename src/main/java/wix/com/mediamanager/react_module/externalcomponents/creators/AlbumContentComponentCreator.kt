/*
 * Builds the album grid screen for the navigation library from its JSON props. For each prop that
 * is missing, or when there are no props at all, it falls back to the module's media options.
 */
package wix.com.mediamanager.react_module.externalcomponents.creators

import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactInstanceManager
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponent
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponentCreator
import org.json.JSONObject
import wix.com.mediamanager.album.controllers.AlbumContentGridController
import wix.com.mediamanager.album.model.Album
import wix.com.mediamanager.commons.extensions.biManager
import wix.com.mediamanager.commons.extensions.getMediaManager
import wix.com.mediamanager.commons.extensions.mediaManagerEventEmitter
import wix.com.mediamanager.commons.extensions.mediaOptions

/**
 * The grid of one device album, named by the "albumName" prop; an album the device manager
 * doesn't hold shows empty.
 */
class AlbumContentComponentCreator : ExternalComponentCreator {

    override fun create(
        activity: FragmentActivity,
        reactInstanceManager: ReactInstanceManager,
        jsonObject: JSONObject?
    ): ExternalComponent {
        val options = reactInstanceManager.mediaOptions
        // The !! throws if no media manager is attached to the React instance, so the screen can't
        // open before one exists.
        val mediaManager = reactInstanceManager.getMediaManager()!!
        // No props or no albumName gives an empty name, which is looked up like any other.
        val albumName = jsonObject?.optString("albumName").orEmpty()
        // Unlike MediaPickerComponentCreator, the prop values here go only to this grid and leave
        // the module's options unchanged.
        return AlbumContentGridController(
            activity,
            mediaManager,
            mediaManager[albumName] ?: Album(albumName),
            jsonObject?.optString("mediaType", options.mediaType) ?: options.mediaType,
            jsonObject?.optBoolean("allowMultipleSelection", options.allowMultipleSelection) ?: options.allowMultipleSelection,
            reactInstanceManager.mediaManagerEventEmitter,
            mediaOptions = options,
            biManager = reactInstanceManager.biManager
        )
    }
}
