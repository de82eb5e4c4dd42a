/*
 * Builds the native media preview screen for React Native Navigation's external-component
 * mechanism. create takes the media options, downloader, remote media manager, player, event
 * emitter and BI manager from the React instance manager. It passes them, with a start index read
 * from the launch JSON, to a new WixMediaPreviewController.
 */
package wix.com.mediamanager.react_module.externalcomponents.creators

import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactInstanceManager
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponent
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponentCreator
import org.json.JSONObject
import wix.com.mediamanager.commons.extensions.biManager
import wix.com.mediamanager.commons.extensions.mediaManagerEventEmitter
import wix.com.mediamanager.commons.extensions.mediaOptions
import wix.com.mediamanager.commons.extensions.remoteMediaManagerWithLastConfig
import wix.com.mediamanager.commons.extensions.wixDownloader
import wix.com.mediamanager.commons.extensions.wixMediaPlayer
import wix.com.mediamanager.wixmedia.controllers.WixMediaPreviewController

class WixMediaPreviewCompCreator : ExternalComponentCreator {

    override fun create(
        activity: FragmentActivity,
        reactInstanceManager: ReactInstanceManager,
        jsonObject: JSONObject?
    ): ExternalComponent {
        val mediaOptions = reactInstanceManager.mediaOptions
        // The !! requires a remote media manager to exist before this screen opens; if it is null,
        // create throws NullPointerException instead of building the controller.
        val remoteMediaManagerWithLastConfig = reactInstanceManager.remoteMediaManagerWithLastConfig!!
        val wixMediaPlayer = reactInstanceManager.wixMediaPlayer
        // Missing JSON, a missing key or a value that JSONObject cannot turn into an int all give
        // 0, so the preview opens on the first item; {"startPosition": 3} opens the fourth.
        val combinedUrisStartIndex = jsonObject?.optInt("startPosition", 0) ?: 0

        return WixMediaPreviewController(
            activity,
            mediaOptions,
            reactInstanceManager.wixDownloader,
            remoteMediaManagerWithLastConfig,
            combinedUrisStartIndex,wixMediaPlayer,
            reactInstanceManager.mediaManagerEventEmitter, reactInstanceManager.biManager
        )
    }

    companion object {
        const val SCREEN_ID = "MediaManager.WixMediaPreview"
    }
}
