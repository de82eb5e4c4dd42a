/*
 * Exercises the RNMediaManager native module one method at a time through the example host. Each
 * call is sent as a JSON command, and the test checks the resolve, reject, intent, service or
 * event line the host records. The call and open helpers build those commands. initializeConfig
 * has to come first for most screen behaviour, because strings, test IDs, images and the uploader
 * come from it. Some tests also send host lifecycle commands, or plug an OkHttp interceptor into
 * the module to watch where its requests go.
 */
package wix.com.mediamanager.react_module

import android.Manifest
import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import wix.com.mediamanager.example.Host
import wix.com.mediamanager.example.HostTest
import wix.com.mediamanager.network.WixNetwork
import java.io.File
import java.net.ServerSocket
import java.net.URL

class ModuleCallsTest : HostTest() {
    private val host = Host()
    /**
     * Read through a getter, so it always asks the host for the module registered as
     * RNMediaManager.
     */
    private val module get() = host.module("RNMediaManager") as RNMediaManagerModule

    @After
    fun close() = host.close()

    /**
     * args is placed raw inside a JSON array, so callers pass JSON that is already quoted, for
     * example "\"site-1\",null" for two arguments.
     */
    private fun call(name: String, args: String = "", idle: Int = 300) =
        host.run("""{"call":"RNMediaManager.$name","args":[$args],"idle":$idle}""")

    /**
     * The props default to business site-1, the business the server tokens in these tests are
     * fetched for.
     */
    private fun open(screen: String, props: String = """{"businessId":"site-1"}""") =
        host.run("""{"open":"MediaManager.$screen","props":$props,"idle":1000}""")

    /**
     * This JS event makes the module check its upload queue, and in these tests it is what starts
     * the upload service.
     */
    private val checkUploads = """{"screenId":"MediaManager.WixMedia","action":"checkUploads"}"""

    @Test
    fun `initializeConfig gives the screens their strings, test IDs and images`() {
        host.initializeConfig(strings = """{"TakePhotoOrVideoStringId":"Take a photo","ChooseFromDeviceStringId":"From device"}""",
            testIDs = """{"AddMediaButtonTestId":"AddMedia"}""", images = """{"TakeAPhotoOrVideoImageId":"ic_file_upload","ChooseFromPhoneImageId":"no_such_file"}""")
        assertEquals("resolve RNMediaManager.initializeConfig null", host.lines.last())
        open("WixMedia")
        host.run("""{"click":"AddMedia"}""")
        // The icon is the first child of the row that holds the label. An image name that matches
        // no drawable, such as no_such_file, leaves the icon empty.
        fun icon(text: String) = ((host.find(text).parent as ViewGroup).getChildAt(0) as ImageView).drawable
        assertNotNull(icon("Take a photo"))
        assertNull(icon("From device"))
    }

    @Test
    fun `getConstants gives camera modes, event names and the key catalogues`() {
        host.run("""{"constants":"RNMediaManager"}""")
        val c = JsonParser.parseString(host.lines.last().removePrefix("constants ")).asJsonObject
        // The camera modes are numbered 0 for photo and video, 1 for photo only and 2 for video
        // only.
        assertEquals(listOf(0, 1, 2), listOf("cameraModePhotoAndVideo", "cameraModePhotoOnly", "cameraModeVideoOnly").map { c[it].asInt })
        // These event, test ID, string and image keys map to their own names, so JS can pass the
        // constant back as the key.
        for (key in listOf("OnMediaUploadStatusChanged", "OpenScreenEvent", "AddMediaButtonTestId", "TakePhotoOrVideoStringId", "EditImageId"))
            assertEquals(key, c[key].asString)
        assertEquals("MediaManager.MediaPicker.ItemPicker", c["MediaPickerItemPicker"].asString)
    }

    /**
     * Puts two images on the device, the second given a width of 200, and grants storage reading
     * so they can be picked. The files are returned in the order they were added.
     */
    private fun deviceFiles(): List<File> {
        host.run("""{"media":[{"image":"Download/a.jpg"},{"image":"Download/b.jpg","width":200}]}""")
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        return listOf("a", "b").map { File(Environment.getExternalStorageDirectory(), "Download/$it.jpg") }
    }

    /**
     * This is the map selectFiles resolves for one picked file: its name, its size in bytes
     * written as a double (hence the .0), and its content uri with the given id.
     */
    private fun picked(file: File, id: Int) = """{"filename":"${file.name}","filesize":${file.length()}.0,"uri":"content://media/external/file/$id"}"""

    @Test
    fun `selectFiles resolves the picked documents with their names and sizes`() {
        val (a, b) = deviceFiles()
        call("selectFiles", """{"allowMultipleSelection":true}""")
        // A result of -1 is Activity.RESULT_OK. The data lists both uris, and both are resolved in
        // that order.
        host.run("""{"result":-1,"data":{"uris":["content://media/external/file/1","content://media/external/file/2"]}}""")
        assertEquals("resolve RNMediaManager.selectFiles [${picked(a, 1)},${picked(b, 2)}]", host.lines.last())
    }

    @Test
    fun `selectFiles asks for the permitted types, a single pick wins over the clip, a cancel rejects`() {
        val (a) = deviceFiles()
        call("selectFiles", """{"allowMultipleSelection":false}""")
        val intent = host.lines.last()
        // The request is a GET_CONTENT intent whose ALLOW_MULTIPLE extra follows
        // allowMultipleSelection.
        assertTrue(intent, intent.startsWith("intent android.intent.action.GET_CONTENT") && "\"android.intent.extra.ALLOW_MULTIPLE\":\"false\"" in intent)
        for (type in listOf("application/msword", "text/*", "application/pdf", "application/rtf", "image/*", "video/*")) assertTrue(type, type in intent)
        // When the result carries both a single uri and a list of uris, only the single uri, file
        // 1, is resolved.
        host.run("""{"result":-1,"data":{"uri":"content://media/external/file/1","uris":["content://media/external/file/2"]}}""")
        assertEquals("resolve RNMediaManager.selectFiles [${picked(a, 1)}]", host.lines.last())
        call("selectFiles", """{"allowMultipleSelection":true}""")
        // A result of 0 is RESULT_CANCELED, which rejects the call with the code cancelled.
        host.run("""{"result":0}""")
        assertEquals("reject RNMediaManager.selectFiles cancelled User cancelled selection", host.lines.last())
    }

    @Test
    fun `saveImageURLToCameraRoll saves the server's image to the gallery`() {
        host.run("""{"media":[]}""")
        val base = host.serverUrl
        // A token and then the server's recent files give the URL of a real image on the test
        // server.
        val token = JsonParser.parseString(URL("$base/app-state/media/token?businessId=site-1").readText()).asJsonObject["mediaToken"].asString
        val files = JsonParser.parseString(URL("$base/site/media/files/recent?site_token=$token").readText()).asJsonObject["files"]
        val url = "$base/static/" + files.asJsonArray[0].asJsonObject["file_url"].asString
        call("saveImageURLToCameraRoll", "\"$url\"", 1000)
        val uri = Regex("resolve RNMediaManager.saveImageURLToCameraRoll \"(content://media/.+)\"").find(host.lines.last())!!.groupValues[1]
        assertArrayEquals(URL(url).readBytes(), host.app.contentResolver.openInputStream(Uri.parse(uri))!!.use { it.readBytes() })
        // Reading the entry's columns back needs the storage permission.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        host.app.contentResolver.query(Uri.parse(uri), arrayOf("relative_path"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            // The saved entry's relative_path is Environment.DIRECTORY_DCIM, so the image lands in
            // the camera roll folder.
            assertEquals(Environment.DIRECTORY_DCIM, it.getString(0))
        }
    }

    @Test
    fun `saveImageURLToCameraRoll rejects when the URL does not answer`() {
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so the download fails with ConnectException.
        val port = ServerSocket(0).use { it.localPort }
        call("saveImageURLToCameraRoll", "\"http://127.0.0.1:$port/a.png\"", 1000)
        assertTrue(host.lines.last(), host.lines.last().startsWith("reject RNMediaManager.saveImageURLToCameraRoll ConnectException"))
    }

    @Test
    fun `the missed permission dialogs tell what is missing and open the app's settings`() {
        host.initializeConfig(strings = """{"OpenSettingsButtonStringId":"Open settings"}""")
        // Both dialogs share the Open settings label from the config, and only their titles
        // differ.
        for ((name, title) in listOf("Permission" to "Allow access to your photos and videos", "CameraPermission" to "Allow access to your camera")) {
            call("showMissed${name}Dialog")
            host.find(title)
            host.run("""{"click":"Open settings"}""")
            // Tapping the button closes the dialog, resolves the call with null and fires the
            // app-details settings intent for this package.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertEquals(listOf("resolve RNMediaManager.showMissed${name}Dialog null",
                "intent android.settings.APPLICATION_DETAILS_SETTINGS type=null data=package:wix.com.mediamanager extras=null"), host.lines.takeLast(2))
        }
    }

    @Test
    fun `updateExperimentsList offlineMode keeps the upload service from starting on checkUploads`() {
        host.initializeConfig()
        // While offline mode is on, checkUploads must start no service at all.
        call("updateExperimentsList", """{"offlineMode":true}""")
        call("passJsEvent", checkUploads)
        assertTrue(host.lines.none { it.startsWith("service") })
        call("updateExperimentsList", """{"offlineMode":false}""")
        call("passJsEvent", checkUploads)
        // Once offline mode is off, the same event starts the upload service with no action.
        assertEquals("service wix.com.mediamanager.upload.services.WixMediaUploadService action=null", host.lines.last())
    }

    @Test
    fun `updateExperimentsList compressVideo offers the quality choice for a recorded video`() {
        host.initializeConfig(testIDs = """{"SelectVideoQualityButtonTestId":"Quality"}""", images = """{"EditImageId":"ic_play"}""")
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // cameraMode 2 is video only. The two record taps start and stop a video, and Done sends
        // it on.
        host.run("""{"open":"MediaManager.WixCamera","props":{"cameraMode":2},"idle":500}""")
        host.run("""{"click":"View"}""")
        host.run("""{"click":"View"}""")
        host.run("""{"click":"@android:drawable/ic_menu_send"}""")
        // The preview is reopened for each check, so the second check sees a screen built after
        // compressVideo changed.
        fun quality(): Int {
            open("SelectionPreview", """{"componentId":"x"}""")
            return host.find("Quality").visibility
        }
        assertEquals(View.GONE, quality())
        call("updateExperimentsList", """{"compressVideo":true}""")
        assertEquals(View.VISIBLE, quality())
    }

    @Test
    fun `the default video quality and its tip flag are kept when a screen changes the media options`() {
        host.initializeConfig(strings = """{"TakePhotoOrVideoStringId":"Take a photo"}""", testIDs = """{"AddMediaButtonTestId":"AddMedia"}""")
        open("WixMedia")
        // Values set through these module calls win: the later screen props of 480 and false must
        // not replace 720 and true.
        call("setDefaultVideoQuality", "720")
        call("setDefaultVideoQualityTipShown", "true")
        open("WixMedia", """{"businessId":"site-1","defaultVideoQuality":480,"selectVideoQualityTipShown":false}""")
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        host.run("""{"click":"AddMedia"}""")
        // Tapping the first add-media option sends OpenScreenEvent, which carries the media
        // options.
        host.run("""{"click":"RecyclerView","position":0}""")
        val event = host.lines.last { it.startsWith("event OpenScreenEvent") }
        // The number arrives as a double, hence 720.0.
        assertTrue(event, "\"defaultVideoQuality\":720.0" in event && "\"selectVideoQualityTipShown\":true" in event)
    }

    @Test
    fun `host lifecycle registers and releases the module's receivers, BI emitter and upload service`() {
        host.initializeConfig()
        // Counts the receivers registered for the download-complete broadcast.
        fun receivers() = shadowOf(host.app).registeredReceivers.count { it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) }
        assertEquals(1, receivers())
        host.run("""{"host":"pause"}""")
        // Pausing the host unregisters the receiver.
        assertEquals(0, receivers())
        host.run("""{"host":"resume"}""")
        // A second resume must not register the receiver twice.
        host.run("""{"host":"resume"}""")
        assertEquals(1, receivers())
        call("passJsEvent", checkUploads)
        // Destroying the host unbinds the upload service that checkUploads started and releases
        // the ExoPlayer instance, as the log line shows.
        host.run("""{"host":"destroy"}""")
        assertEquals(1, shadowOf(host.app).unboundServiceConnections.size)
        assertTrue(ShadowLog.getLogsForTag("ExoPlayerImpl").any { it.msg.startsWith("Release") })
        // After destroy, opening a screen sends no BI event until the host resumes again.
        open("WixMedia")
        assertTrue(host.lines.none { it.startsWith("event SendBIEvent") })
        host.run("""{"host":"resume"}""")
        open("WixMedia")
        assertTrue(host.lines.any { it.startsWith("event SendBIEvent {\"eventName\":\"MediaManagerOpen\"") })
    }

    @Test
    fun `before initializeConfig provideUploadsList rejects and startUpload resolves without starting anything`() {
        // Before initializeConfig the uploader does not exist, so provideUploadsList rejects with
        // that NullPointerException text while startUpload still resolves with success.
        call("provideUploadsList", "\"site-1\",null")
        call("startUpload", """{"uploadIDs":["1"],"folderId":"f","siteless":true}""")
        // These two lines are the whole log, so nothing else was started.
        assertEquals(listOf("reject RNMediaManager.provideUploadsList NullPointerException: wixMediaUploader is not initialized yet!",
            "resolve RNMediaManager.startUpload \"success\""), host.lines)
    }

    @Test
    fun `a localhost config is rewritten to the emulator's host address`() {
        val hosts = mutableSetOf<String>()
        module.setOkHttpClientBuilderInterceptor(object : WixNetwork.OkHttpClientBuilderInterceptor {
            // The emulator's network: 10.0.2.2 is the host machine's loopback
            override fun intercept(builder: OkHttpClient.Builder) = builder.addInterceptor { chain ->
                val url = chain.request().url
                // Records the host of each request. The set is locked because interceptors may run
                // on OkHttp's worker threads.
                synchronized(hosts) { hosts += url.host }
                chain.proceed(chain.request().newBuilder().url(url.newBuilder().host(url.host.replace("10.0.2.2", "127.0.0.1")).build()).build())
            }
        })
        // Only the two media base URLs are changed, to LocalHost in mixed case, so the rewrite has
        // to recognise the name whatever its case.
        host.initializeConfig(config = host.server.config().mapValues { (key, url) ->
            if (key == "wixMediaBaseURL" || key == "appStateMediaAPIBaseURL") url.replace("127.0.0.1", "LocalHost") else url })
        open("WixMedia")
        assertEquals(setOf("10.0.2.2"), hosts)
        // The server's migration answer came back through the rewritten address
        assertTrue(host.lines.last(), "\"eventName\":\"MigrationStatus\",\"isMigrated\":true" in host.lines.last())
    }
}
