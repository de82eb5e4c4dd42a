package wix.com.mediamanager.react_module.externalcomponents.creators

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.Arguments
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponent
import com.reactnativenavigation.viewcontrollers.externalcomponent.ExternalComponentCreator
import org.json.JSONObject
import wix.com.mediamanager.camera.MediaFileCreator
import wix.com.mediamanager.camera.views.WixCameraView
import wix.com.mediamanager.commons.extensions.biManager
import wix.com.mediamanager.commons.extensions.getMediaManager
import wix.com.mediamanager.commons.extensions.mediaManagerEventEmitter
import wix.com.mediamanager.commons.extensions.mediaOptions
import wix.com.mediamanager.commons.externalcomponent.BaseWixExtComponent
import wix.com.mediamanager.react_module.RNMediaManagerModule.JsEvents

/**
 * The camera screen. "cameraMode" is one of the module's constants: 0 photo and video (starts as
 * photo), 1 photo only, 2 video only. "passProps" are media options; their colours tint the
 * progress dialog. Done puts the saved item alone into the device manager's camera album, sends
 * CameraMediaReady with its id (JS answers with cameraMediaReady, which opens the preview) and
 * asks JS to dismiss the camera.
 */
class WixCameraCompCreator : ExternalComponentCreator {

    override fun create(
        activity: FragmentActivity,
        reactInstanceManager: ReactInstanceManager,
        jsonObject: JSONObject?
    ): ExternalComponent {
        val cameraMode = jsonObject?.optInt("cameraMode", 0) ?: 0
        val passProps = jsonObject?.optJSONObject("passProps")
        val options = reactInstanceManager.mediaOptions
        val cameraAlbum = reactInstanceManager.getMediaManager()!!.wixCameraAlbum
        val eventEmitter = reactInstanceManager.mediaManagerEventEmitter
        val biManager = reactInstanceManager.biManager
        return object : BaseWixExtComponent<WixCameraView>(activity) {
            override fun createView(context: Context) = WixCameraView(
                context,
                cameraMode != 2,
                cameraMode != 1,
                MediaFileCreator(context),
                { item ->
                    if (item != null) {
                        item.source = "camera"
                        cameraAlbum.clearAllThumbs()
                        cameraAlbum += item
                        eventEmitter.sendEvent(JsEvents.EVENT_CAMERA_MEDIA_READY, Arguments.createMap().apply {
                            putString("cameraCapturedMediaId", item.id.toString())
                        })
                    }
                    eventEmitter.sendEvent(JsEvents.EVENT_DISMISS_CAMERA_MODAL, Arguments.createMap())
                },
                passProps?.optInt("dominantColor", options.dominantColor) ?: options.dominantColor,
                passProps?.optInt("dominantBgColor", options.dominantBgColor) ?: options.dominantBgColor,
                biManager
            )
        }
    }
}
