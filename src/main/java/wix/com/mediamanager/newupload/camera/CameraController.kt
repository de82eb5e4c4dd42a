/*
 * Builds a full-screen camera screen by stacking a live camera view, a captured-media preview and
 * a controls overlay in one FrameLayout. The controls overlay calls back into this class for
 * flash, facing, session switching, capture, done and retake. Camera events arrive through an
 * inner listener that enables the controls and fills the preview. On done, the picture or video is
 * saved through the file creator off the main thread behind a blocking progress dialog, and the
 * resulting map goes to the done callback.
 */
package wix.com.mediamanager.newupload.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.Flash
import com.otaliastudios.cameraview.SessionType

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import wix.com.mediamanager.camera.views.CameraControlsCallbacks
import wix.com.mediamanager.camera.views.WixCameraControlsView
import wix.com.mediamanager.camera.views.WixCapturedMediaPreviewView
import wix.com.mediamanager.commons.runOnUiThread
import wix.com.mediamanager.commons.extensions.grantPermissions
import wix.com.mediamanager.commons.extensions.setBackgroundColor
import wix.com.mediamanager.commons.permissions.RNPermissionsModule
import wix.com.mediamanager.react_module.WixStrings
import wix.com.mediamanager.wixmedia.views.WixProgressDialog

@SuppressLint("ViewConstructor")
class CameraController(context: Context,
                       startsAsPicture: Boolean,
                       isRecordingEnabled: Boolean,
                       private val fileCreator: FileCreator,
                       private val doneCallback: ((Map<String, Any?>) -> Unit),
                       var dominantColor: Int,
                       var dominantBgColor: Int) : FrameLayout(context), CameraControlsCallbacks {

    private val cameraView = CameraView(context)
    private val wixCapturedMediaPreviewView = WixCapturedMediaPreviewView(context)
    private val wixCameraControlsView = WixCameraControlsView(context, startsAsPicture, isRecordingEnabled)
    private val cameraListener = CameraControllerListener()

    /**
     * Add order sets the z-order: camera at the bottom, preview above it, controls on top, so the
     * controls stay clickable over both.
     */
    init {
        setBackgroundColor(Color.BLACK)
        initCamera(context, startsAsPicture)
        initCapturedMediaPreviewView()
        initCameraControlsView()
    }

    private fun initCameraControlsView() {
        addView(wixCameraControlsView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        wixCameraControlsView.setCameraControlsCallbacks(this)
    }

    private fun initCapturedMediaPreviewView() {
        wixCapturedMediaPreviewView.hideAll()
        addView(wixCapturedMediaPreviewView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    override fun handleFlashSwitchChanged(flash: Flash) {
        cameraView.flash = flash
    }

    override fun handleToggleCameraFacing() {
        cameraView.toggleFacing()
    }

    override fun handleDoneClicked() {
        // The current session type picks the save path, so after switching to video, done always
        // saves a video even if a picture preview was shown earlier.
        if (cameraView.sessionType == SessionType.VIDEO) {
            handleDoneClickedForVideo()
        } else {
            handleDoneClickedForPicture()
        }
    }

    /**
     * Shows the dialog on the UI thread, runs the saver on the IO dispatcher, then returns to Main
     * to dismiss the dialog and deliver the map, so the done callback runs on the main thread.
     */
    private fun saveCapturedMediaWithBlockingProgress(mediaSavingCallback: () -> Map<String, Any?>) {
        runOnUiThread {
            val progressDialog = showBlockingProgressDialog()

            // Save on the IO dispatcher, then hand the result back on the main thread
            GlobalScope.launch(Dispatchers.IO) {
                val result = mediaSavingCallback.invoke()

                withContext(Dispatchers.Main) {
                    progressDialog.dismiss()
                    doneCallback.invoke(result)
                }
            }
        }
    }

    private fun handleDoneClickedForPicture() {
        val capturedBitmap = wixCapturedMediaPreviewView.capturedBitmap
        // Throws IllegalStateException before any dialog appears if no bitmap arrived yet or it
        // was recycled, for example when done is pressed before onPictureTaken fills the preview.
        check(capturedBitmap != null && !capturedBitmap.isRecycled) {
            "State is done then must be an image or a video presented while bitmap is null or recycled"
        }
        // The bitmap is captured by the lambda and only read later on the IO dispatcher.
        saveCapturedMediaWithBlockingProgress { fileCreator.saveImage(context, capturedBitmap) }
    }

    private fun handleDoneClickedForVideo() {
        saveCapturedMediaWithBlockingProgress { fileCreator.saveVideo(context) }
    }

    private fun showBlockingProgressDialog(): WixProgressDialog {
        val progressDialogText = WixStrings["SavingStringId"]
        return WixProgressDialog(context, dominantColor, dominantBgColor).showIndeterminate(progressDialogText)
    }

    private fun initCamera(context: Context, startsAsPicture: Boolean) {
        // Throws ClassCastException unless the context is an AppCompatActivity; the activity's
        // lifecycle then drives the camera.
        cameraView.setLifecycleOwner((context as AppCompatActivity))
        // The session always starts as PICTURE; video is reached only through the switch below, so
        // the permission check applies.
        cameraView.sessionType = SessionType.PICTURE
        addView(cameraView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // The switch is posted, so it runs on a later pass of the UI message loop rather than
        // during construction.
        cameraView.post {
            if (!startsAsPicture) {
                handleSwitchCameraSession()
            }
        }
    }

    override fun handleSwitchCameraSession() {
        // Acts as a toggle: PICTURE goes to VIDEO, anything else goes back to PICTURE.
        val isSwitchingToVideo = cameraView.sessionType == SessionType.PICTURE
        if (isSwitchingToVideo) {
            val cameraPermissionsVideo = RNPermissionsModule.PermissionKeys.cameraPermissionsVideo
            // Only the move to video checks permissions; if the request is refused, the empty
            // callback leaves the session in PICTURE.
            if (RNPermissionsModule.isPermissionsGranted(cameraPermissionsVideo, context)) {
                changeCameraSession(isSwitchingToVideo)
            } else {
                (context as AppCompatActivity?)?.grantPermissions(RNPermissionsModule.PermissionKeys.cameraPermissionsVideo,
                        { changeCameraSession(isSwitchingToVideo) }, { })
            }
        } else {
            changeCameraSession(isSwitchingToVideo)
        }
    }

    private fun changeCameraSession(isVideo: Boolean) {
        cameraView.sessionType = if (isVideo) SessionType.VIDEO else SessionType.PICTURE
        // The controls are updated from the session type actually set on the camera view.
        wixCameraControlsView.updateCameraControlsForSession(cameraView.sessionType)
    }

    override fun captureImageFromCamera() {
        cameraView.capturePicture()
        // The preview is shown at once, while its image arrives later through onPictureTaken.
        wixCapturedMediaPreviewView.showImagePreview()
    }

    override fun startRecordingVideo() {
        // The recording goes to the file creator's temporary video file, and onVideoTaken reports
        // it.
        cameraView.startCapturingVideo(fileCreator.tmpVideoFile)
    }

    override fun stopRecordingVideo() {
        cameraView.stopCapturingVideo()
        wixCapturedMediaPreviewView.showImagePreview()
    }

    override fun handleRetakeClicked() {
        wixCapturedMediaPreviewView.hideAll()
        // Clears the preview and the saved files so a new capture starts from empty.
        fileCreator.resetAndDeleteFiles()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        cameraView.addCameraListener(cameraListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // During a recording, this presses the record button through the controls instead of
        // stopping the camera directly.
        if (cameraView.isCapturingVideo) {
            wixCameraControlsView.makeClickOnRecordBtn()
        } else {
            cameraView.stop()
        }
        cameraView.removeCameraListener(cameraListener)
    }

    private inner class CameraControllerListener : CameraListener() {

        override fun onCameraClosed() {
            super.onCameraClosed()
            // The controls are turned off while the camera is closed.
            wixCameraControlsView.toggleCameraControls(false, false)
        }

        override fun onCameraOpened(options: CameraOptions?) {
            super.onCameraOpened(options)
            // The flash control is enabled only when the options report TORCH support; null
            // options count as unsupported.
            wixCameraControlsView.toggleCameraControls(true,
                    options?.supports(Flash.TORCH) == true)
        }

        override fun onPictureTaken(picture: ByteArray?) {
            super.onPictureTaken(picture)
            // A null picture is ignored, so done and retake stay disabled.
            if (picture != null) {
                wixCapturedMediaPreviewView.onImageCaptured(picture) {
                    showMediaFilePreview()
                }
            }
        }

        override fun onVideoTaken(video: File?) {
            super.onVideoTaken(video)
            if (video != null) {
                wixCapturedMediaPreviewView.onVideoCaptured(video) { showMediaFilePreview() }
            }
        }

        private fun showMediaFilePreview() {
            // Done and retake are enabled only once the preview holds captured media, which is
            // what the bitmap check in the picture done path relies on.
            wixCameraControlsView.enableDoneRetakeButton()
        }
    }

    /**
     * Releases only the preview; the camera itself is stopped when the view is detached.
     */
    fun releaseAllResources() {
        wixCapturedMediaPreviewView.release()
    }
}
