// Stand-in for CameraView 1.x's com.otaliastudios.cameraview.CameraOptions (not served): what the
// opened camera supports.
package com.otaliastudios.cameraview

class CameraOptions internal constructor(private val flashModes: Set<Flash>) {
    fun supports(flash: Flash): Boolean = flash in flashModes
}
