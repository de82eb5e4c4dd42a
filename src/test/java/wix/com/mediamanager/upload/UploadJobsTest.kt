/*
 * Tests the upload pipeline: files queued through editMedia, sent by startUpload, then cancelled,
 * retried, listed, kept across a restart or held while offline. UploadHostTest wraps the example
 * host with an OkHttp interceptor that logs every request and can hold the first upload POST on a
 * latch, so a test can catch an upload while it is still running. Its helpers queue files, start
 * uploads, poll the host until a condition holds and read a server folder. Each test then checks
 * the recorded events, the requests, the service notification and the files the stub server keeps.
 */
package wix.com.mediamanager.upload

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonParser
import java.io.File
import java.net.URL
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wix.com.mediamanager.example.Host
import wix.com.mediamanager.example.HostTest
import wix.com.mediamanager.network.WixNetwork
import wix.com.mediamanager.react_module.RNMediaManagerModule
import wix.com.mediamanager.upload.models.UploadState
import wix.com.mediamanager.upload.services.WixMediaUploadService

/** The example host with the module configured for the stub server, plus what the upload tests look at. */
abstract class UploadHostTest : HostTest() {
    val host = Host()
    /**
     * Non-null only after initialize has run initializeConfig.
     */
    val uploader get() = module(host).wixMediaUploader!!
    /** Requests as the app's OkHttp client sends them ("GET /path?query"). */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /** While closed, the first upload POST waits (a slow network). */
    val gate = CountDownLatch(1)
    /** The latch the next upload POST waits for. */
    val hold = AtomicReference<CountDownLatch?>(gate)

    init {
        module(host).setOkHttpClientBuilderInterceptor(object : WixNetwork.OkHttpClientBuilderInterceptor {
            override fun intercept(builder: OkHttpClient.Builder) = builder.addInterceptor { chain ->
                val r = chain.request()
                requests += "${r.method} ${r.url.encodedPath}?${r.url.query}"
                // getAndSet(null) hands the latch to one POST only, so later POSTs pass straight
                // through. await returns at once if the gate is already open.
                if (r.method == "POST") hold.getAndSet(null)?.await()
                chain.proceed(r)
            }
        })
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @After
    fun end() {
        // The gate is opened before closing, so no request thread is left waiting on it.
        gate.countDown()
        host.close()
    }

    fun module(h: Host) = h.module("RNMediaManager") as RNMediaManagerModule

    fun initialize(h: Host = host, experiments: String? = null) {
        // Experiments, when given, are sent before initializeConfig.
        experiments?.let { h.run("""{"call":"RNMediaManager.updateExperimentsList","args":[$it]}""") }
        h.initializeConfig()
    }

    /** A picture file queued by editMedia (the editor itself needs a licence); gives its upload id. */
    fun queue(name: String, business: String = "site-1"): String {
        val file = File(host.app.filesDir, name)
        // Writes a 40x30 PNG so there is a real image file to queue.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        host.run("""{"call":"RNMediaManager.editMedia","args":[{"uri":"file://${file.path}","imageResize":1500,"businessId":"$business"}]}""")
        // The upload is found by file path, so queuing the same name twice would return the first
        // one's id.
        return uploader.getAllUploads().first { it.mediaThumbedItem.uri == file.path }.externalUploadId
    }

    /**
     * ids become a JSON string array, and params is placed raw after it. With no ids the array is
     * empty.
     */
    fun start(vararg ids: String, params: String = """"folderId":"f1","siteless":false""", call: String = "startUpload") =
        host.run("""{"call":"RNMediaManager.$call","args":[{"uploadIDs":${ids.joinToString(",", "[", "]") { "\"$it\"" }},$params}]}""")

    /** Lets the host run until [done] holds (at most 10 s). */
    fun until(h: Host = host, done: () -> Boolean) {
        // Polls in idle steps of 100 and throws IllegalStateException("timed out") once 10 s have
        // passed.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            h.run("""{"idle":100}""")
        }
    }

    /**
     * A held POST is counted before it waits, so posted() == 1 marks an upload parked on the gate.
     */
    fun posted() = synchronized(requests) { requests.count { it.startsWith("POST") } }

    /** Original names of the files the server holds in a business's folder. */
    fun serverFiles(business: String = "site-1", folder: String = "f1"): List<String> {
        val token = JsonParser.parseString(URL("${host.serverUrl}/app-state/media/token?businessId=$business").readText()).asJsonObject["mediaToken"].asString
        val list = URL("${host.serverUrl}/site/media/files/list?site_token=$token&parent_folder_id=$folder").readText()
        return JsonParser.parseString(list).asJsonObject["files"].asJsonArray.map { it.asJsonObject["original_file_name"].asString }
    }

    /**
     * Read under the lock of host.lines.
     */
    fun events(name: String) = synchronized(host.lines) { host.lines.filter { it.startsWith("event $name ") } }

    /** Upload ids of the uploads provideUploadsList resolves. */
    fun listed(businessId: String, folderId: String): List<String> {
        host.run("""{"call":"RNMediaManager.provideUploadsList","args":["$businessId","$folderId"]}""")
        val line = synchronized(host.lines) { host.lines.last { it.startsWith("resolve RNMediaManager.provideUploadsList") } }
        // The resolve line ends with the JSON list after "List ", the end of the method name, so
        // the text after it parses as an array.
        return JsonParser.parseString(line.substringAfter("List "))
            .asJsonArray.map { it.asJsonObject["uploadId"].asString }
    }

    /** With offline mode on, uploads [finished] while online; then with no connection starts the upload of a.png; gives its id. */
    fun startOffline(vararg finished: String): String {
        initialize(experiments = """{"offlineMode":true}""")
        // The gate is opened so the online uploads are not held.
        gate.countDown()
        finished.forEach { start(queue(it)) }
        // Waits until every finished file is on the server before going offline.
        until { serverFiles().size == finished.size }
        val id = queue("a.png")
        host.run("""{"online":false}""")
        start(id)
        return id
    }

    fun notification(h: Host = host): Notification? =
        shadowOf(h.app.getSystemService(NotificationManager::class.java)).getNotification(WixMediaUploadService.NOTIFICATION_UPLOAD_ID)
}

class UploadJobsTest : UploadHostTest() {

    /** Queues a.png and b.png with the screen checking uploads, starts a.png and waits till it is on its way; gives b.png's id. */
    private fun startOneOfTwo(): String {
        initialize()
        val running = queue("a.png")
        val waiting = queue("b.png")
        // checkUploads starts the upload service, whose notification the callers then read.
        host.run("""{"call":"RNMediaManager.passJsEvent","args":[{"screenId":"MediaManager.WixMedia","action":"checkUploads"}]}""")
        start(running)
        // a.png's POST is now held on the gate, which keeps its upload running.
        until { posted() == 1 }
        return waiting
    }

    @Test
    fun editMediaWithUriQueuesTheFileWithoutSendingIt() {
        initialize()
        val id = queue("a.png")
        val task = uploader.getAllUploads().single()
        assertEquals(id, task.uploadId.toString())
        assertEquals("site-1", task.mediaThumbedItem.businessId)
        assertTrue(task.uploadingState is UploadState.None)
        // No request at all is made: queuing does not touch the network.
        assertEquals(emptyList<String>(), requests)
    }

    @Test
    fun provideUploadsListGivesTheUnfinishedUploadsOfTheBusinessFolder() {
        initialize()
        val running = queue("a.png")
        val done = queue("b.png")
        start(running)
        until { posted() == 1 }
        start(done)
        // a.png stays held on the gate while b.png, started later, passes through. Only the
        // unfinished a.png is listed.
        until { serverFiles() == listOf("b.png") }
        assertEquals(listOf(running), listed("site-1", "f1"))
    }

    @Test
    fun startUploadSendsQueuedFilesToTheFolderOrPersonalUploads() {
        initialize()
        gate.countDown()
        start(queue("a.png"))
        // siteless sends b.png to personal uploads, so it asks for the siteless upload URL and
        // does not land in folder f1.
        start(queue("b.png"), params = """"siteless":true""")
        // Starting with no ids resolves with the no-uploads message instead of failing.
        start()
        until { events("OnMediaUploadDone").count { "\"success\":true" in it } == 2 }
        assertEquals(listOf("a.png"), serverFiles())
        assertTrue(requests.any { it.startsWith("GET /siteless/upload/url?file_name=b.png") })
        assertEquals(2, host.lines.count { it == "resolve RNMediaManager.startUpload \"success\"" })
        assertTrue("resolve RNMediaManager.startUpload \"no uploads in UploadQueue \"" in host.lines)
    }

    @Test
    fun startSecureUploadAsksForAPrivateUploadUrl() {
        initialize()
        gate.countDown()
        start(queue("a.png"), params = """"siteless":false""", call = "startSecureUpload")
        until { serverFiles(folder = "media-root").isNotEmpty() }
        // The secure call asks for an upload URL with acl=private. With no folderId given, the
        // file lands in media-root.
        assertTrue(requests.any { it.startsWith("GET /site/media/files/upload/url?file_name=a.png") && "acl=private" in it })
        assertTrue(events("SendBIEvent26Src").any { "UploadMediaSuccess" in it && "\"isSecure\":true" in it })
    }

    @Test
    fun uploadReportsItsStatusThenDoneAndTheServerListsTheFile() {
        initialize()
        gate.countDown()
        val id = queue("a.png")
        start(id)
        until { events("OnMediaUploadDone").isNotEmpty() }
        // There is exactly one status change, inProgress, and then a single done event.
        assertEquals(listOf("""event OnMediaUploadStatusChanged {"businessId":"site-1","folderId":"f1","status":"inProgress","uploadId":"$id"}"""),
            events("OnMediaUploadStatusChanged"))
        assertEquals(listOf("""event OnMediaUploadDone {"success":true,"uploadId":"$id"}"""), events("OnMediaUploadDone"))
        assertEquals(listOf("a.png"), serverFiles())
    }

    @Test
    fun cancelMediaUploadStopsARunningUpload() {
        initialize()
        val id = queue("a.png")
        start(id)
        until { posted() == 1 }
        host.run("""{"call":"RNMediaManager.cancelMediaUpload","args":["$id"]}""")
        // An unknown id is cancelled too, and must not produce an error line.
        host.run("""{"call":"RNMediaManager.cancelMediaUpload","args":["12345"]}""")
        // Opening the gate lets the held POST go on after the cancel, and the file must still not
        // reach the server.
        gate.countDown()
        host.run("""{"idle":1000}""")
        assertEquals(emptyList<String>(), serverFiles())
        assertEquals(emptyList<String>(), events("OnMediaUploadDone"))
        assertFalse(host.lines.any { it.startsWith("error") })
    }

    @Test
    fun failedUploadIsSentAgainFromTheNotificationRetry() {
        val failing = startOneOfTwo()
        // The next /upload/ request fails once, so b.png's upload fails and the notification
        // offers Retry.
        host.server.failNext(500, 1, "/upload/")
        start(failing)
        until { events("OnMediaUploadStatusChanged").last().contains("\"status\":\"failed\"") }
        notification()!!.actions.single { it.title == "Retry" }.actionIntent.send()
        until { serverFiles() == listOf("b.png") }
    }

    @Test
    fun uploadServiceNotificationShowsProgressThenErrorAndGoesWhenTheQueueEmpties() {
        val failing = startOneOfTwo()
        val progress = notification()!!
        assertEquals("wix_media_upload", progress.channelId)
        // While a.png is held, the notification shows indeterminate progress on the
        // wix_media_upload channel.
        assertTrue(progress.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE))
        host.server.failNext(500, 1, "/upload/")
        start(failing)
        until { notification()!!.extras.getString(Notification.EXTRA_TEXT) == "Something went wrong uploading some media files" }
        gate.countDown()
        // Once a.png finishes, the notification goes away. b.png failed and was not retried, so
        // only a.png is on the server.
        until { notification() == null }
        assertEquals(listOf("a.png"), serverFiles())
    }

    @Test
    fun unfinishedUploadsStoredInTheDatabaseComeBackAfterARestart() {
        initialize()
        val kept = queue("a.png")
        val gone = queue("b.png")
        // With the server down, both uploads fail and stay stored.
        host.server.down = true
        start(kept, gone)
        until { events("OnMediaUploadStatusChanged").count { "failed" in it } == 2 }
        // Deleting b.png's file before the restart means only a.png's upload comes back.
        File(host.app.filesDir, "b.png").delete()
        host.close()
        val restarted = Host()
        initialize(restarted)
        // A new host restores a.png's upload in its error state, and shows the notification with
        // Retry as its only action.
        until(restarted) { notification(restarted) != null }
        val restored = module(restarted).wixMediaUploader!!.getAllUploads().single()
        assertEquals(kept, restored.externalUploadId)
        assertTrue(restored.uploadingState is UploadState.Error<*>)
        assertEquals("Retry", notification(restarted)!!.actions.single().title)
        restarted.close()
    }

    @Test
    fun uploadItemViewShowsTheUploadAndItsRetryAndCancelReachTheUploader() {
        initialize()
        val id = queue("a.png")
        host.run("""{"view":"UploadItemView","props":{"uploadId":"$id"}}""")
        // Only the upload-URL request fails, and only once, so the done event carries that error.
        host.server.failNext(500, 1, "/upload/url")
        start(id)
        until { events("OnMediaUploadDone").isNotEmpty() }
        assertEquals("""event OnMediaUploadDone {"errorMessage":"com.androidnetworking.error.ANError: HTTP 500 Internal Server Error",""" +
            """"success":false,"uploadId":"$id"}""", events("OnMediaUploadDone").single())
        val layer = host.find("UploadLayerView") as ViewGroup
        // The layer's children 0 and 2 are the cancel and retry buttons.
        val (cancel, retry) = listOf(0, 2).map { layer.getChildAt(it) }
        assertEquals(View.VISIBLE, retry.visibility)
        retry.performClick()
        // Retry starts the upload again, and its POST parks on the gate.
        until { posted() == 1 }
        cancel.performClick()
        gate.countDown()
        host.run("""{"idle":1000}""")
        assertEquals(emptyList<String>(), serverFiles())
        // Cancel also removes the task from the uploader.
        assertEquals(0, uploader.taskCount())
    }

    @Test
    fun offlineModeSendsToTheGivenUploadUrlWithTheTokenOfTheBusinessJustChangedTo() {
        initialize(experiments = """{"offlineMode":true}""")
        gate.countDown()
        val id = queue("a.png", business = "site-2")
        // The token and upload URL for site-2 are fetched from the server directly and handed in
        // as startUpload parameters.
        val token = JsonParser.parseString(URL("${host.serverUrl}/app-state/media/token?businessId=site-2").readText()).asJsonObject["mediaToken"].asString
        val url = JsonParser.parseString(URL("${host.serverUrl}/site/media/files/upload/url?site_token=$token&file_name=a.png&media_type=picture")
            .readText()).asJsonObject
        // The uploadUrl and uploadToken passed to startUpload are used as given.
        start(id, params = """"folderId":"f1","siteless":false,"uploadUrl":"${url["upload_url"].asString}","uploadToken":"${url["upload_token"].asString}"""")
        until { events("OnMediaUploadDone").isNotEmpty() }
        assertEquals(listOf("a.png"), serverFiles("site-2"))
    }

    @Test
    fun offlineUploadIsPendingAndGoesOutWhenTheConnectionReturns() {
        val id = startOffline("b.png")
        queue("c.png")
        // The last status change is a.png going pending, and a.png is the only upload listed.
        assertTrue(events("OnMediaUploadStatusChanged").last().contains("\"status\":\"pending\""))
        assertEquals(listOf(id), listed("site-1", "f1"))
        host.run("""{"online":true}""")
        until { "a.png" in serverFiles() }
        host.run("""{"idle":1000}""")
        // b.png, finished while online, is not sent again, and c.png, queued only, stays queued
        assertEquals(listOf("a.png", "b.png"), serverFiles().sorted())
        // There are two POSTs in all, one for b.png earlier and one for a.png now.
        assertEquals(2, posted())
        assertTrue(events("OnMediaUploadStatusChanged").none { it.contains("\"status\":\"failed\"") })
        assertEquals(emptyList<String>(), listed("site-1", "f1"))
    }
}
