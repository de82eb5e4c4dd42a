// Stand-in for CameraView 1.x's com.otaliastudios.cameraview.CameraListener (not served): camera
// events, called on the main thread.
package com.otaliastudios.cameraview

import java.io.File

abstract class CameraListener {
    open fun onCameraOpened(options: CameraOptions?) {}

    open fun onCameraClosed() {}

    /** The picture as JPEG bytes. */
    open fun onPictureTaken(jpeg: ByteArray?) {}

    open fun onVideoTaken(video: File?) {}
}
