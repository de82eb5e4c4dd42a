/*
 * Drives the RNViewfinderView camera view through the example host and checks the CameraMediaReady
 * events it sends to JS after Done. Each test starts a new host showing the view, taps record and
 * Done, and parses every CameraMediaReady line into a JSON object. The uri in that object is then
 * matched against the one file found in the app's DCIM subfolder.
 */
package wix.com.mediamanager.newupload

import android.os.Environment
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import wix.com.mediamanager.example.Host
import wix.com.mediamanager.example.HostTest
import java.io.File

/**
 * The viewfinder view manager (RNViewfinderView): the camera as a view in a JS screen; Done hands the saved
 * media's map to JS as CameraMediaReady. The record button is the plain "View", Done the send image.
 */
class ViewfinderTest : HostTest() {
    private lateinit var host: Host
    private val record = """{"click":"View"}"""
    private val done = """{"click":"@android:drawable/ic_menu_send"}"""

    @Before
    fun start() {
        host = Host()
        host.run("""{"view":"RNViewfinderView","idle":500}""")
    }

    @After
    fun close() = host.close()

    /**
     * Keeps only the CameraMediaReady event lines and parses the JSON after the event name, so
     * each element is one media map handed to JS.
     */
    private fun media() = host.lines.filter { it.startsWith("event CameraMediaReady ") }
        .map { JsonParser.parseString(it.substringAfter("CameraMediaReady ")).asJsonObject }

    /**
     * listFiles gives null when the folder does not exist, and orEmpty turns that into an empty
     * list, so single() then fails instead of throwing a NullPointerException.
     */
    private fun saved(folder: String) =
        File(host.app.getExternalFilesDir(Environment.DIRECTORY_DCIM), folder).listFiles().orEmpty().toList()

    @Test
    fun aPhotoAndDoneHandTheSavedPictureToJs() {
        host.run(record)
        host.run(done)
        val picture = media().single()
        assertEquals("picture", picture["mediaType"].asString)
        assertEquals("file://" + saved("Wix Images").single().path, picture["uri"].asString)
        assertEquals(listOf(64, 48), listOf(picture["width"].asInt, picture["height"].asInt))
    }

    @Test
    fun aRecordingAndDoneHandTheSavedVideoToJs() {
        host.run("""{"click":"@android:drawable/presence_video_online"}""")
        host.run("""{"permission":"grant"}""")
        // There are two record taps, one to start the recording and one to stop it, before Done
        // sends the video on.
        host.run(record)
        host.run(record)
        host.run(done)
        val video = media().single()
        assertEquals("video", video["mediaType"].asString)
        assertTrue(video["uri"].asString.endsWith(saved("Wix Videos").single().name))
    }
}
