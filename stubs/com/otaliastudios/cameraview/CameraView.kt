// Stand-in for CameraView 1.x's com.otaliastudios.cameraview.CameraView (not served). A camera is
// a device, so this plain stand-in has none: it opens with the lifecycle owner's resume and closes
// with its pause, a picture is a small generated JPEG, and a recording writes a small MP4 header
// (no tracks) into the asked file. Events reach the listeners on the main thread.
package com.otaliastudios.cameraview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.io.ByteArrayOutputStream
import java.io.File

class CameraView(context: Context) : FrameLayout(context) {

    private val listeners = mutableListOf<CameraListener>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var lifecycle: Lifecycle? = null
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> start()
            Lifecycle.Event.ON_PAUSE -> stop()
            else -> Unit
        }
    }
    private var isOpened = false
    private var facingFront = false
    private var videoFile: File? = null

    var flash: Flash = Flash.OFF
    var sessionType: SessionType = SessionType.PICTURE
    val isCapturingVideo: Boolean
        get() = videoFile != null

    init {
        setBackgroundColor(Color.DKGRAY)
    }

    fun setLifecycleOwner(owner: LifecycleOwner) {
        lifecycle?.removeObserver(lifecycleObserver)
        lifecycle = owner.lifecycle.also { it.addObserver(lifecycleObserver) }
    }

    fun addCameraListener(listener: CameraListener) {
        listeners.add(listener)
    }

    fun removeCameraListener(listener: CameraListener) {
        listeners.remove(listener)
    }

    fun start() {
        if (isOpened) return
        isOpened = true
        // The back camera has a torch, the front one none.
        val options = CameraOptions(if (facingFront) setOf(Flash.OFF) else setOf(Flash.OFF, Flash.TORCH))
        dispatch { it.onCameraOpened(options) }
    }

    fun stop() {
        if (!isOpened) return
        stopCapturingVideo()
        isOpened = false
        dispatch { it.onCameraClosed() }
    }

    /** Switches between the back and the front camera, reopening an open camera. */
    fun toggleFacing() {
        facingFront = !facingFront
        if (isOpened) {
            stop()
            start()
        }
    }

    fun capturePicture() {
        if (!isOpened) return
        val frame = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888)
        frame.eraseColor(if (flash == Flash.TORCH) Color.WHITE else Color.GRAY)
        val jpeg = ByteArrayOutputStream().use {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, it)
            it.toByteArray()
        }
        frame.recycle()
        dispatch { it.onPictureTaken(jpeg) }
    }

    fun startCapturingVideo(file: File) {
        if (!isOpened || videoFile != null) return
        videoFile = file
    }

    fun stopCapturingVideo() {
        val file = videoFile ?: return
        videoFile = null
        file.parentFile?.mkdirs()
        file.writeBytes(MP4_HEADER)
        dispatch { it.onVideoTaken(file) }
    }

    private fun dispatch(event: (CameraListener) -> Unit) {
        mainHandler.post { listeners.toList().forEach(event) }
    }

    private companion object {
        const val PICTURE_WIDTH = 64
        const val PICTURE_HEIGHT = 48

        /** An ISO base media "ftyp" box (isom, mp41) followed by an empty "mdat" box. */
        val MP4_HEADER = byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0) +
            "isommp41".toByteArray() + byteArrayOf(0, 0, 0, 8) + "mdat".toByteArray()
    }
}
