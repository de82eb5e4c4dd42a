package wix.com.mediamanager.camera

import android.Manifest
import android.graphics.Color
import android.os.Environment
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import wix.com.mediamanager.camera.views.WixCameraView
import wix.com.mediamanager.example.Host
import wix.com.mediamanager.example.HostTest
import wix.com.mediamanager.react_module.RNMediaManagerModule
import wix.com.mediamanager.wixmedia.views.WixProgressDialog
import java.io.File

/**
 * The camera screen (MediaManager.WixCamera) on the CameraView stand-in. Its controls have no test IDs or texts:
 * the record button is the screen's plain "View", the others are found by the images they show, the torch
 * switch by its "⚡".
 */
class WixCameraScreenTest : HostTest() {
    private lateinit var host: Host
    private val record = """{"click":"View"}"""
    private val done = """{"click":"@android:drawable/ic_menu_send"}"""
    private val retake = """{"click":"@android:drawable/ic_menu_revert"}"""
    private val toVideo = """{"click":"@android:drawable/presence_video_online"}"""
    private val facing = """{"click":"@android:drawable/ic_menu_rotate"}"""

    @Before
    fun start() {
        host = Host()
        host.initializeConfig(images = """{"EditImageId":"ic_play"}""", strings = """{"SavingStringId":"Saving..."}""")
    }

    @After
    fun close() = host.close()

    private fun open(mode: Int, passProps: String = "{}") =
        host.run("""{"open":"MediaManager.WixCamera","props":{"cameraMode":$mode,"passProps":$passProps},"idle":500}""")

    private val camera get() = host.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WixCameraView
    private fun shown(key: String) = runCatching { host.find(key) }.isSuccess
    private fun events(name: String) = host.lines.filter { it.startsWith("event $name ") }
    private fun saved(folder: String) =
        File(host.app.getExternalFilesDir(Environment.DIRECTORY_DCIM), folder).listFiles().orEmpty().toList()
    private val cameraAlbum
        get() = (host.module("RNMediaManager") as RNMediaManagerModule).deviceMediaManager.wixCameraAlbum.getMediaThumbsList()
    private val shots get() = events("SendBIEvent").filter { "CameraShootButtonClick" in it }

    @Test
    fun theControlsMatchTheCameraMode() {
        open(0)
        assertTrue(shown("@android:drawable/presence_video_online"))
        open(1)
        assertFalse(shown("@android:drawable/presence_video_online"))
        host.run(record)
        open(2)
        assertFalse(shown("@android:drawable/presence_video_online"))
        host.run("""{"permission":"grant"}""")
        host.run(record)
        assertEquals(listOf(true, false), shots.map { "\"isPhoto\":true" in it })
    }

    @Test
    fun aPhotoIsPreviewedAndDoneSavesItBehindTheProgressDialog() {
        open(0, """{"dominantColor":-16776961}""")
        host.run(record)
        assertTrue(shown("@android:drawable/ic_menu_send"))
        host.run(retake)
        assertTrue(shown("@android:drawable/presence_video_online"))
        host.run(record)
        host.run(done)
        val dialog = ShadowDialog.getLatestDialog() as WixProgressDialog
        val content = dialog.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        assertEquals("Saving...", (content.getChildAt(0) as TextView).text)
        assertEquals(Color.BLUE, (content.getChildAt(2) as ProgressBar).indeterminateTintList!!.defaultColor)
        assertFalse(dialog.isShowing)
        val file = saved("Wix Images").single()
        assertEquals(file.path, cameraAlbum.single().uri)
        assertTrue(file.length() > 0)
    }

    @Test
    fun aVideoAsksForTheMicrophoneThenRecordsAndDoneSavesIt() {
        open(0)
        host.run(toVideo)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(host.activity).lastRequestedPermission.requestedPermissions.toList())
        host.run("""{"permission":"grant"}""")
        host.run(record)
        host.run(record)
        host.run(done)
        val item = cameraAlbum.single()
        assertTrue(item.isVideo)
        assertEquals(saved("Wix Videos").single().path, item.videoUrl)
    }

    @Test
    fun flashAndFacingReachTheCamera() {
        open(1)
        host.run("""{"click":"\u26A1"}""")
        host.run(record)
        // The stand-in's picture is white under the torch, grey without
        assertTrue(Color.red(camera.wixCapturedMediaPreviewView.capturedBitmap!!.getPixel(1, 1)) > 240)
        host.run(retake)
        host.run(facing)
        assertFalse(host.find("\u26A1").isShown)  // the front camera has no torch
        host.run(facing)
        assertTrue(host.find("\u26A1").isShown)
    }

    @Test
    fun doneReachesJsAndItsAnswerOpensTheSelectionPreviewOfTheCapture() {
        host.run("""{"open":"MediaManager.WixMedia","props":{"businessId":"site-1","mediaType":"All","componentId":"hostStack"},"idle":1500}""")
        open(0)
        host.run(record)
        host.run(done)
        val id = cameraAlbum.single().id
        assertEquals(listOf("event CameraMediaReady {\"cameraCapturedMediaId\":\"$id\"}", "event DismissCameraModal {}"),
            host.lines.filter { it.startsWith("event CameraMediaReady") || it.startsWith("event DismissCameraModal") })
        host.run("""{"call":"RNMediaManager.cameraMediaReady","args":[{"cameraCapturedMediaId":"$id"}]}""")
        assertEquals(listOf("""event OpenScreenEvent {"screenId":"MediaManager.SelectionPreview","screenProps":{"componentId":"hostStack"}}"""),
            events("OpenScreenEvent"))
        host.run("""{"open":"MediaManager.SelectionPreview","props":{"componentId":"hostStack"},"idle":1000}""")
        assertTrue(events("SendBIEvent").any { "SelectedMediaPreviewScreenOpened" in it && "\"src\":\"camera\"" in it })
        assertEquals(emptyList<String>(), events("SendBIEvent").filter { "MediaDisplayError" in it })
    }

    // Rules and error paths

    @Test
    fun aDeniedMicrophoneLeavesThePhotoSession() {
        open(2)
        host.run("""{"permission":"deny"}""")
        host.run(record)
        assertEquals(listOf(true), shots.map { "\"isPhoto\":true" in it })
        assertTrue(shown("@android:drawable/ic_menu_send"))
    }

    @Test
    fun retakeDeletesTheRecordingAndTheNextOneIsSaved() {
        open(2)
        host.run("""{"permission":"grant"}""")
        host.run(record)
        host.run(record)
        assertEquals(1, saved("Wix Videos").size)
        host.run(retake)
        assertEquals(emptyList<File>(), saved("Wix Videos"))
        host.run(record)
        host.run(record)
        host.run(done)
        assertEquals(saved("Wix Videos").single().path, cameraAlbum.single().videoUrl)
    }

    @Test
    fun eachDoneLeavesOnlyItsItemInTheCameraAlbum() {
        repeat(2) {
            open(1)
            host.run(record)
            host.run(done)
        }
        assertEquals(2, saved("Wix Images").size)
        assertEquals(events("CameraMediaReady").last(), "event CameraMediaReady {\"cameraCapturedMediaId\":\"${cameraAlbum.single().id}\"}")
    }
}
