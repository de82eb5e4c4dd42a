// Stand-in for CameraView 1.x's com.otaliastudios.cameraview.SessionType (not served).
package com.otaliastudios.cameraview

enum class SessionType {
    PICTURE, VIDEO
}
