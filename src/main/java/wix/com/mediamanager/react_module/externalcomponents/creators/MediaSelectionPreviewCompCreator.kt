/*
 * Builds the preview of selected media. It chooses which album to show from the componentId prop
 * and takes the rest of its services from the React instance.
 */
package wix.com.mediamanager.react_module.externalcomponents.creators

import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactInstanceManager
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponent
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponentCreator
import org.json.JSONObject
import wix.com.mediamanager.commons.extensions.appConfigProvider
import wix.com.mediamanager.commons.extensions.biManager
import wix.com.mediamanager.commons.extensions.getMediaManager
import wix.com.mediamanager.commons.extensions.loadUserMediaQuotaUseCase
import wix.com.mediamanager.commons.extensions.mediaManagerEventEmitter
import wix.com.mediamanager.commons.extensions.mediaManagerJsEventPublisher
import wix.com.mediamanager.commons.extensions.mediaOptions
import wix.com.mediamanager.commons.extensions.rnMediaManagerModule
import wix.com.mediamanager.commons.extensions.stringProvider
import wix.com.mediamanager.commons.extensions.wixMediaUploader
import wix.com.mediamanager.selectionpreview.conrollers.MediaSelectionPreviewController

/**
 * Previews the device selection when opened in the picker's "mediaPickerStack", as the album grid
 * opens it; any other componentId (the camera flow passes the host's) previews the camera album.
 */
class MediaSelectionPreviewCompCreator : ExternalComponentCreator {

    override fun create(
        activity: FragmentActivity,
        reactInstanceManager: ReactInstanceManager,
        jsonObject: JSONObject?
    ): ExternalComponent {
        // Both lookups use !!, so opening this screen with no module or no media manager throws
        // NullPointerException. loadUserMediaQuotaUseCase below is required the same way.
        val module = reactInstanceManager.rnMediaManagerModule!!
        val mediaManager = reactInstanceManager.getMediaManager()!!
        // Missing props or a missing componentId gives false, because null is not equal to
        // "mediaPickerStack", so the camera album is shown.
        val openedFromDeviceAlbum = jsonObject?.optString("componentId") == "mediaPickerStack"
        // openedFromDeviceAlbum is passed to the controller as well as used to pick the album. The
        // video scale factor comes from the module found above.
        return MediaSelectionPreviewController(
            activity,
            if (openedFromDeviceAlbum) mediaManager.selectionAlbum else mediaManager.wixCameraAlbum,
            reactInstanceManager,
            reactInstanceManager.wixMediaUploader,
            reactInstanceManager.mediaManagerJsEventPublisher,
            module,
            reactInstanceManager.mediaManagerEventEmitter,
            reactInstanceManager.mediaOptions,
            reactInstanceManager.biManager,
            reactInstanceManager.appConfigProvider,
            reactInstanceManager.stringProvider,
            reactInstanceManager.loadUserMediaQuotaUseCase!!,
            openedFromDeviceAlbum,
            module.videoScaleFactor
        )
    }
}
