package wix.com.mediamanager.camera.views

import com.otaliastudios.cameraview.Flash

/**
 * What the camera controls ask of the camera screen they sit on.
 */
interface CameraControlsCallbacks {
    fun handleFlashSwitchChanged(flash: Flash)
    fun handleToggleCameraFacing()
    fun handleDoneClicked()
    fun handleSwitchCameraSession()
    fun captureImageFromCamera()
    fun startRecordingVideo()
    fun stopRecordingVideo()
    fun handleRetakeClicked()
}
