package wix.com.mediamanager.newupload

import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import wix.com.mediamanager.commons.extensions.rnMediaManagerModule
import wix.com.mediamanager.commons.extensions.toWritableMap
import wix.com.mediamanager.commons.models.MediaOptions
import wix.com.mediamanager.newupload.camera.CameraController
import wix.com.mediamanager.newupload.camera.FileCreator
import wix.com.mediamanager.react_module.RNMediaManagerModule.JsEvents

/**
 * Shows the camera (photo and video, starting as photo) on the current activity. Done sends the
 * saved media's map to JS as CameraMediaReady.
 */
class RNViewfinderViewManager : SimpleViewManager<CameraController>() {

    override fun getName(): String = NAME

    override fun createViewInstance(reactContext: ThemedReactContext): CameraController {
        val options = reactContext.rnMediaManagerModule?.mediaOptions ?: MediaOptions.DEFAULT_OPTIONS
        // The camera binds to the activity's lifecycle, so it needs the activity, not the RN context.
        val activity = reactContext.currentActivity!!
        return CameraController(
            activity,
            true,
            true,
            FileCreator(activity),
            { media ->
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit(JsEvents.EVENT_CAMERA_MEDIA_READY, media.toWritableMap())
            },
            options.dominantColor,
            options.dominantBgColor
        )
    }

    override fun onDropViewInstance(view: CameraController) {
        super.onDropViewInstance(view)
        view.releaseAllResources()
    }

    companion object {
        const val NAME = "RNViewfinderView"
    }
}
