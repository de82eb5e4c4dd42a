// Stand-in for CameraView 1.x's com.otaliastudios.cameraview.Flash (not served).
package com.otaliastudios.cameraview

enum class Flash {
    OFF, TORCH
}
