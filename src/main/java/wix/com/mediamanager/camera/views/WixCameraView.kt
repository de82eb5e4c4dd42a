/*
 * Shows a camera screen as a FrameLayout stacking three full-size children: the live CameraView, a
 * preview of the captured media and a controls overlay, added in that order so the controls draw
 * on top. The controls report taps through CameraControlsCallbacks, which this view turns into
 * camera calls. A CameraListener sends camera events back, enabling the controls and passing
 * captured bytes or video files to the preview. On Done, the media is saved on an IO coroutine
 * behind a blocking progress dialog, and doneCallback gets the result on the main thread.
 */
package wix.com.mediamanager.camera.views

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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import wix.com.mediamanager.bi.BiManager
import wix.com.mediamanager.camera.MediaFileCreator
import wix.com.mediamanager.commons.extensions.grantPermissions
import wix.com.mediamanager.commons.extensions.setBackgroundColor as setViewBackgroundColor
import wix.com.mediamanager.commons.permissions.RNPermissionsModule
import wix.com.mediamanager.commons.runOnUiThread
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.react_module.WixStrings
import wix.com.mediamanager.wixmedia.views.WixProgressDialog
import java.io.File

@SuppressLint("ViewConstructor")
class WixCameraView(context: Context,
                    startsAsPicture: Boolean,
                    isRecordingEnabled: Boolean,
                    private val mediaFileCreator: MediaFileCreator,
                    internal val doneCallback: (MediaThumbedItem?) -> Unit,
                    var dominantColor: Int,
                    var dominantBgColor: Int,
                    val biManager: BiManager
) : FrameLayout(context), CameraControlsCallbacks {


    private val cameraView = CameraView(context)
    internal val wixCapturedMediaPreviewView = WixCapturedMediaPreviewView(context)
    internal val wixCameraControlsView = WixCameraControlsView(context, startsAsPicture, isRecordingEnabled)

    /**
     * Added in onAttachedToWindow and removed in onDetachedFromWindow, so camera events reach the
     * controls and preview only while this view is attached to a window.
     */
    private val cameraListener = object: CameraListener(){
        override fun onCameraClosed() {
            super.onCameraClosed()
            wixCameraControlsView.toggleCameraControls(false,false)
        }

        override fun onCameraOpened(options: CameraOptions?) {
            super.onCameraOpened(options)
            // Null options count as no torch, so the flash switch is offered only when the opened
            // camera reports Flash.TORCH support.
            wixCameraControlsView.toggleCameraControls(true, options != null && options.supports(Flash.TORCH))
        }

        override fun onPictureTaken(bytes: ByteArray?) {
            super.onPictureTaken(bytes)
            // A null capture is ignored and the preview stays as it was.
            bytes?. let { imageBytes ->
                wixCapturedMediaPreviewView.onImageCaptured(imageBytes) { showMediaFilePreview() }
            }
        }

        override fun onVideoTaken(file: File?) {
            super.onVideoTaken(file)
            file?.let {
                wixCapturedMediaPreviewView.onVideoCaptured(it) { showMediaFilePreview() }
            }
        }

        // Passed to the preview as its completion callback; it runs once the captured item is
        // shown, and only then are the done and retake buttons enabled.
        fun showMediaFilePreview() {
            biManager.sendCameraFilePreviewScreenOpened()
            wixCameraControlsView.enableDoneRetakeButton()
        }
    }

    /**
     * initCamera must run before the other two init calls, because the order of addView calls
     * decides which child draws over which.
     */
    init {
        setViewBackgroundColor(Color.BLACK)
        wixCapturedMediaPreviewView.setBiManager(biManager)
        initCamera(context, startsAsPicture)
        initCapturedMediaPreviewView()
        initCameraControlsView()
    }

    private fun initCameraControlsView() {
        addView(wixCameraControlsView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        wixCameraControlsView.setCameraControlsCallbacks(this)
    }

    private fun initCapturedMediaPreviewView() {
        wixCapturedMediaPreviewView.hideAll()
        addView(wixCapturedMediaPreviewView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun handleFlashSwitchChanged(flash: Flash) {
        cameraView.flash = flash
    }

    override fun handleToggleCameraFacing() {
        cameraView.toggleFacing()
    }

    override fun handleDoneClicked() {
        biManager.sendCameraTakenFileChooseClick(cameraView.sessionType == SessionType.PICTURE)
        if (cameraView.sessionType == SessionType.VIDEO)
            handleDoneClickedForVideo()
        else
            handleDoneClickedForPicture()
    }

    /**
     * The dialog is created on the UI thread. Saving runs on Dispatchers.IO in GlobalScope, so it
     * is not tied to this view and keeps running after detach. A null result is still handed to
     * doneCallback on Main, after the dialog is dismissed.
     */
    private fun saveCapturedMediaWithBlockingProgress(mediaSavingCallback: () -> MediaThumbedItem?) {
        runOnUiThread {
            val progressDialog = showBlockingProgressDialog()
            GlobalScope.launch(Dispatchers.IO) {
                val result = mediaSavingCallback()
                withContext(Dispatchers.Main){
                    progressDialog.dismiss()
                    doneCallback(result)
                }
            }
        }
    }

    private fun handleDoneClickedForPicture() {
        val bitmap = wixCapturedMediaPreviewView.capturedBitmap
        // Done is only enabled after a capture is previewed, so a missing or recycled bitmap here
        // is treated as a broken state and throws instead of saving.
        if(bitmap == null || bitmap.isRecycled )
            throw IllegalStateException("State is done then must be an image or a video presented while bitmap is null or recycled")

        saveCapturedMediaWithBlockingProgress {
            mediaFileCreator.saveImage(context, bitmap).copy()
        }
    }

    private fun handleDoneClickedForVideo(){
        saveCapturedMediaWithBlockingProgress {
            // If saveVideo returns null, the safe call skips copy and doneCallback receives null.
            mediaFileCreator.saveVideo(context)?.copy()
        }
    }

    private fun showBlockingProgressDialog(): WixProgressDialog {
        val text = WixStrings.get("SavingStringId")
        return WixProgressDialog(context, dominantColor, dominantBgColor).showIndeterminate(text)
    }

    private fun initCamera(context: Context, startsAsPicture: Boolean){
        // The context must be an AppCompatActivity, otherwise this cast throws ClassCastException.
        // The camera then follows that activity's lifecycle.
        cameraView.setLifecycleOwner(context as AppCompatActivity)
        // Every session starts as picture. A video start is reached by switching, so the video
        // permission check below still applies.
        cameraView.sessionType = SessionType.PICTURE
        addView(cameraView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Deferred with post so the switch runs on a later UI-thread pass, not during
        // construction.
        cameraView.post {
            if (!startsAsPicture)
                handleSwitchCameraSession()
        }
    }

    /**
     * Going from picture to video needs the video permission set. If it is missing, the switch
     * waits for the grant, and a denial leaves the session as picture. Going back to picture needs
     * no check.
     */
    override fun handleSwitchCameraSession(){
        val isPicture = cameraView.sessionType == SessionType.PICTURE
        if(isPicture){
            val permissions = RNPermissionsModule.PermissionKeys.cameraPermissionsVideo
            if(RNPermissionsModule.isPermissionsGranted(permissions, context)){
                changeCameraSession(isPicture)
            } else {
                context.grantPermissions(permissions,
                        { changeCameraSession(isPicture) },
                        { })
            }
        } else {
            changeCameraSession(isPicture)
        }
    }

    // Switches to video when the current session is a picture one, otherwise back to picture
    private fun changeCameraSession(isPicture: Boolean){
        cameraView.sessionType = if(isPicture) SessionType.VIDEO else SessionType.PICTURE
        // The controls are updated from the session type the camera now holds, not from the
        // isPicture argument.
        wixCameraControlsView.updateCameraControlsForSession(cameraView.sessionType)
    }


    override fun captureImageFromCamera(){
        cameraView.capturePicture()
        // The preview is shown right away, before onPictureTaken delivers the bytes, so the live
        // camera is covered during capture.
        wixCapturedMediaPreviewView.showImagePreview()
        biManager.sendCameraShootButtonClick(true)
    }

    override fun startRecordingVideo() {
        // The recording goes to mediaFileCreator.tmpVideoFile, which onVideoTaken later returns to
        // the listener.
        cameraView.startCapturingVideo(mediaFileCreator.tmpVideoFile)
        biManager.sendCameraShootButtonClick(false)
    }

    override fun stopRecordingVideo() {
        cameraView.stopCapturingVideo()
        wixCapturedMediaPreviewView.showImagePreview()
    }


    override fun handleRetakeClicked() {
        wixCapturedMediaPreviewView.hideAll()
        // Besides hiding the preview, this deletes the files mediaFileCreator holds, so a later
        // Done saves only the new capture.
        mediaFileCreator.resetAndDeleteFiles()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        cameraView.addCameraListener(cameraListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // An active recording is stopped by clicking the record button on the controls, not by
        // calling the camera directly. cameraView.stop() runs only when no video is being
        // captured.
        if (cameraView.isCapturingVideo){
            wixCameraControlsView.makeClickOnRecordBtn()
        } else {
            cameraView.stop()
        }
        cameraView.removeCameraListener(cameraListener)
    }

    fun releaseAllResources() {
        // Only the preview is released here; the camera itself is stopped in onDetachedFromWindow.
        wixCapturedMediaPreviewView.release()
    }

    companion object {
        /**
         * All these values are in dp, as the DP suffix marks.
         */
        const val RECORD_BTN_MARGIN_DP = 20
        const val RECORD_BTN_SIZE_DP = 64

        const val RECORD_BTN_BOTTOM_MARGIN_DP = 6
        const val SWITCH_CAM_ICON_SIZE_DP = 48
        const val SWITCH_CAM_MARGIN_DP = 16
    }
}
