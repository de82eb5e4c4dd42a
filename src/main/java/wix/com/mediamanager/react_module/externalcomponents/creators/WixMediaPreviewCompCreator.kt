package wix.com.mediamanager.react_module.externalcomponents.creators

import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactInstanceManager
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponent
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponentCreator
import org.json.JSONObject
import wix.com.mediamanager.commons.extensions.getBiManager
import wix.com.mediamanager.commons.extensions.getMediaManagerEventEmitter
import wix.com.mediamanager.commons.extensions.getMediaOptions
import wix.com.mediamanager.commons.extensions.getRemoteMediaManagerWithLastConfig
import wix.com.mediamanager.commons.extensions.getWixDownloader
import wix.com.mediamanager.commons.extensions.getWixMediaPlayer
import wix.com.mediamanager.wixmedia.controllers.WixMediaPreviewController

class WixMediaPreviewCompCreator : ExternalComponentCreator {

    override fun create(
        activity: FragmentActivity,
        reactInstanceManager: ReactInstanceManager,
        jsonObject: JSONObject?
    ): ExternalComponent {
        val mediaOptions = reactInstanceManager.getMediaOptions()
        // The `!!` throws if no remote media manager is available, so the controller is never
        // built without one.
        val remoteMediaManagerWithLastConfig = reactInstanceManager.getRemoteMediaManagerWithLastConfig()!!
        val wixMediaPlayer = reactInstanceManager.getWixMediaPlayer()
        // Falls back to 0 when jsonObject is null or has no usable "startPosition";
        // {"startPosition": 3} gives 3.
        val combinedUrisStartIndex = jsonObject?.optInt("startPosition", 0) ?: 0

        return WixMediaPreviewController(
            activity,
            mediaOptions,
            reactInstanceManager.getWixDownloader(),
            remoteMediaManagerWithLastConfig,
            combinedUrisStartIndex,wixMediaPlayer,
            reactInstanceManager.getMediaManagerEventEmitter(), reactInstanceManager.getBiManager()
        )
    }

    companion object {
        const val SCREEN_ID = "MediaManager.WixMediaPreview"
    }
}
