/*
 * Builds two stacked control layers over the camera: a capture layer (record button, facing and
 * session icons, torch switch) and a preview layer (Retake, Done). After a capture only one of the
 * two is visible. Taps become calls on the CameraControlsCallbacks given to
 * setCameraControlsCallbacks; until that is set, the record button, facing, session and torch
 * controls have no effect. The host feeds state back in three ways: toggleCameraControls when the
 * camera opens or closes, updateCameraControlsForSession when photo or video is picked, and
 * enableDoneRetakeButton once the captured media is shown. sessionType and recording decide what a
 * record tap does and how the button is drawn.
 */
package wix.com.mediamanager.camera.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import com.otaliastudios.cameraview.Flash
import com.otaliastudios.cameraview.SessionType
import wix.com.mediamanager.camera.views.WixCameraView.Companion.RECORD_BTN_MARGIN_DP
import wix.com.mediamanager.camera.views.WixCameraView.Companion.RECORD_BTN_SIZE_DP
import wix.com.mediamanager.camera.views.WixCameraView.Companion.SWITCH_CAM_ICON_SIZE_DP
import wix.com.mediamanager.camera.views.WixCameraView.Companion.SWITCH_CAM_MARGIN_DP
import wix.com.mediamanager.commons.extensions.dip

/**
 * Capture controls (record button, facing and session switches, torch switch) and, after a
 * capture, Retake and Done. The session switch shows only when the camera starts as picture and
 * may record, i.e. when both photo and video are allowed.
 */
@SuppressLint("ViewConstructor")
class WixCameraControlsView(context: Context, startsAsPicture: Boolean, isRecordingEnabled: Boolean) : FrameLayout(context) {

    /**
     * Read at tap time by each handler, so a later set takes effect without rebuilding any view.
     */
    private var callbacks: CameraControlsCallbacks? = null
    /**
     * Starts as PICTURE whatever startsAsPicture says; only updateCameraControlsForSession changes
     * it.
     */
    private var sessionType = SessionType.PICTURE
    /**
     * True from the tap that starts a video until the tap that stops it; while true, the next
     * record tap goes to stopRecordingVideo.
     */
    private var recording = false

    private val captureControls = FrameLayout(context)
    private val previewControls = FrameLayout(context)
    private val recordBtn = View(context)
    private val switchFacingView = createIcon(android.R.drawable.ic_menu_rotate) { callbacks?.handleToggleCameraFacing() }
    private val switchSessionView = createIcon(android.R.drawable.presence_video_online) { callbacks?.handleSwitchCameraSession() }
    private val retakeView = createIcon(android.R.drawable.ic_menu_revert) { onRetakeClicked() }
    private val doneView = createIcon(android.R.drawable.ic_menu_send) { onDoneClicked() }
    /**
     * The switch only asks for TORCH or OFF, never another Flash mode; it stays GONE until
     * toggleCameraControls reports flash support.
     */
    private val flashSwitch = SwitchCompat(context).apply {
        text = "\u26A1"
        setTextColor(Color.WHITE)
        visibility = View.GONE
        setOnCheckedChangeListener { _, isChecked -> callbacks?.handleFlashSwitchChanged(if (isChecked) Flash.TORCH else Flash.OFF) }
    }

    init {
        // Centres the icons on the record button's height: the record button's bottom margin plus
        // half the size difference, in dp, with integer division. For example, with a 70 dp
        // button, 40 dp icons and a 20 dp margin, this is 20 + 15 = 35 dp.
        val iconBottomMargin = dip(RECORD_BTN_MARGIN_DP + (RECORD_BTN_SIZE_DP - SWITCH_CAM_ICON_SIZE_DP) / 2)
        recordBtn.setOnClickListener { onRecordClicked() }
        captureControls.addView(recordBtn, params(RECORD_BTN_SIZE_DP, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, dip(RECORD_BTN_MARGIN_DP)))
        captureControls.addView(switchFacingView, params(SWITCH_CAM_ICON_SIZE_DP, Gravity.BOTTOM or Gravity.END, iconBottomMargin))
        captureControls.addView(switchSessionView, params(SWITCH_CAM_ICON_SIZE_DP, Gravity.BOTTOM or Gravity.START, iconBottomMargin))
        captureControls.addView(flashSwitch, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END)
            .apply { setMargins(0, dip(SWITCH_CAM_MARGIN_DP), dip(SWITCH_CAM_MARGIN_DP), 0) })
        previewControls.addView(retakeView, params(SWITCH_CAM_ICON_SIZE_DP, Gravity.BOTTOM or Gravity.START, iconBottomMargin))
        previewControls.addView(doneView, params(SWITCH_CAM_ICON_SIZE_DP, Gravity.BOTTOM or Gravity.END, iconBottomMargin))
        addView(captureControls, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(previewControls, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Visibility is set only here from the constructor flags; later code changes only its
        // enabled state, so a camera limited to one kind of media never shows this icon.
        switchSessionView.visibility = if (startsAsPicture && isRecordingEnabled) View.VISIBLE else View.GONE
        previewControls.visibility = View.GONE
        updateCameraControlsForSession(sessionType)
        // Every capture control starts disabled and the torch hidden until the host reports the
        // camera open.
        toggleCameraControls(false, false)
    }

    fun setCameraControlsCallbacks(callbacks: CameraControlsCallbacks) {
        this.callbacks = callbacks
    }

    /**
     * Capture controls work only while the camera is open; the torch switch shows only when the
     * camera supports it.
     */
    fun toggleCameraControls(enabled: Boolean, flashSupported: Boolean) {
        listOf(recordBtn, switchFacingView, switchSessionView, flashSwitch).forEach { it.isEnabled = enabled }
        flashSwitch.visibility = if (flashSupported) View.VISIBLE else View.GONE
    }

    /**
     * Retake and Done become usable once the captured media is shown.
     */
    fun enableDoneRetakeButton() {
        setPreviewControlsEnabled(true)
    }

    fun updateCameraControlsForSession(sessionType: SessionType) {
        this.sessionType = sessionType
        // The icon shows the session a tap would switch to: the camera icon while in VIDEO, the
        // video icon otherwise.
        switchSessionView.setImageResource(
            if (sessionType == SessionType.VIDEO) android.R.drawable.ic_menu_camera else android.R.drawable.presence_video_online
        )
        updateRecordBtn()
    }

    fun makeClickOnRecordBtn() {
        recordBtn.performClick()
    }

    private fun onRecordClicked() {
        val callbacks = callbacks ?: return
        // A tap in VIDEO while idle starts recording. Any other tap either stops the recording or
        // takes a picture, then swaps to the preview layer.
        if (sessionType == SessionType.VIDEO && !recording) {
            recording = true
            // INVISIBLE keeps the icon's layout space while it can't be used during recording.
            switchFacingView.visibility = View.INVISIBLE
            switchSessionView.isEnabled = false
            callbacks.startRecordingVideo()
        } else {
            if (recording) {
                recording = false
                callbacks.stopRecordingVideo()
            } else {
                callbacks.captureImageFromCamera()
            }
            // Runs after both a picture and a stopped video.
            showPreviewControls(true)
        }
        // Runs after recording has changed, so a started video gets the rounded square and a
        // stopped one the circle again.
        updateRecordBtn()
    }

    private fun onRetakeClicked() {
        callbacks?.handleRetakeClicked()
        // Returns to the capture layer even when no callbacks are set.
        showPreviewControls(false)
    }

    private fun onDoneClicked() {
        // Disabled while the media is saved, so it is saved once.
        setPreviewControlsEnabled(false)
        callbacks?.handleDoneClicked()
    }

    private fun showPreviewControls(show: Boolean) {
        // Retake and Done start disabled on every swap, so neither can be tapped before the host
        // calls enableDoneRetakeButton.
        setPreviewControlsEnabled(false)
        previewControls.visibility = if (show) View.VISIBLE else View.GONE
        captureControls.visibility = if (show) View.GONE else View.VISIBLE
        // Undoes what starting a recording changed: the facing icon returns, and the session
        // switch follows the record button, whose state toggleCameraControls sets.
        switchFacingView.visibility = View.VISIBLE
        switchSessionView.isEnabled = recordBtn.isEnabled
    }

    private fun setPreviewControlsEnabled(enabled: Boolean) {
        listOf(retakeView, doneView).forEach {
            it.isEnabled = enabled
            // Disabled buttons are drawn half transparent.
            it.alpha = if (enabled) 1f else 0.5f
        }
    }

    private fun updateRecordBtn() {
        recordBtn.background = GradientDrawable().apply {
            // PICTURE gives a white circle and VIDEO a red one; while recording it is a square
            // with 8 dp corners. A new drawable is built on each call.
            shape = if (recording) GradientDrawable.RECTANGLE else GradientDrawable.OVAL
            if (recording) cornerRadius = dip(8).toFloat()
            setColor(if (sessionType == SessionType.VIDEO) Color.RED else Color.WHITE)
            setStroke(dip(4), Color.LTGRAY)
        }
    }

    private fun createIcon(resId: Int, onClick: () -> Unit) = ImageView(context).apply {
        setImageResource(resId)
        scaleType = ImageView.ScaleType.FIT_CENTER
        setOnClickListener { onClick() }
    }

    /**
     * sizeDp is converted here, but bottomMargin arrives already in pixels, which is why callers
     * pass dip(...) for it.
     */
    private fun params(sizeDp: Int, gravity: Int, bottomMargin: Int) = LayoutParams(dip(sizeDp), dip(sizeDp), gravity).apply {
        setMargins(dip(SWITCH_CAM_MARGIN_DP), 0, dip(SWITCH_CAM_MARGIN_DP), bottomMargin)
    }
}
