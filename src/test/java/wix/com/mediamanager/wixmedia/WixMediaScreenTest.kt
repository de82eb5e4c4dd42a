/*
 * Holds a base class for the remote media screen tests and two test classes built on it, one for
 * the site-1 grid and one for uploads shown in that grid. The base owns a fresh Host per test,
 * which its @After closes. It reads the module, grid, adapter items and event lines from that
 * host, and it polls by idling the host in 50 ms steps. The grid tests cover ordering, the empty,
 * error, migration and offline states, paging, refresh, selection and add media. The upload tests
 * block every POST on a latch through an OkHttp interceptor, which keeps uploads in progress until
 * a test releases them.
 */
package wix.com.mediamanager.wixmedia

import android.Manifest
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.CountDownLatch
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wix.com.mediamanager.commons.views.MediaManagerStateInfoView
import wix.com.mediamanager.example.Host
import wix.com.mediamanager.commons.WixGsonParser
import wix.com.mediamanager.example.HostTest
import wix.com.mediamanager.mediaitem.models.LoadMoreMediaThumbedItem
import wix.com.mediamanager.mediaitem.views.MediaItemView
import wix.com.mediamanager.migration.views.MigrationView
import wix.com.mediamanager.network.WixNetwork
import wix.com.mediamanager.react_module.RNMediaManagerModule
import wix.com.mediamanager.upload.UploadLayerView
import wix.com.mediamanager.upload.models.UploadState
import wix.com.mediamanager.wixmedia.models.RemoteMediaThumbedItem
import wix.com.mediamanager.wixmedia.models.remotefile.RemoteMediaFile
import wix.com.mediamanager.wixmedia.views.EmptyWixMediaView
import wix.com.mediamanager.wixmedia.views.WixMediaView

/** The example host set up for the stub server, with what the remote media screen tests look at. */
abstract class WixMediaHostTest : HostTest() {
    /**
     * JUnit makes a new instance for each test, so every test starts with its own host.
     */
    val host = Host()
    val module get() = host.module("RNMediaManager") as RNMediaManagerModule
    val grid get() = host.find("WixMedia") as WixMediaView
    val adapter get() = grid.getMediaAdapter()
    /** The grid's items without the load-more row. */
    val items get() = (0 until adapter.itemCount).mapNotNull { adapter[it] }.filter { it !is LoadMoreMediaThumbedItem }

    @After
    fun end() = host.close()

    /**
     * Sets the screens' test ids to the short names used here: WixMedia for the grid, AddMedia for
     * the button, and Camera and Device for the menu entries. Both clicks and tag checks rely on
     * these names.
     */
    fun init() = host.initializeConfig("""{"WixMediaTestId":"WixMedia","AddMediaButtonTestId":"AddMedia",""" +
        """"TakeAPhotoOrVideoTestId":"Camera","ChooseFromPhoneTestId":"Device"}""")

    fun openGrid(props: String = "") {
        // The props text is pasted inside the props object after mediaType, so it must begin with
        // a comma.
        host.run("""{"open":"MediaManager.WixMedia","props":{"businessId":"site-1","mediaType":"All"$props}}""")
        // The grid counts as loaded once no shown Lottie animation view has the grid as its direct
        // parent.
        until { shown<LottieAnimationView>().none { it.parent == grid } }
    }

    /**
     * Casts every item to a remote item, so it throws while an upload item is still in the list.
     */
    fun names() = items.map { (it as RemoteMediaThumbedItem).toMap()["originalFileName"] }

    /**
     * The trailing space after the name keeps SendBIEvent from also matching SendBIEvent26Src. The
     * lines are filtered under the list's own lock.
     */
    fun events(name: String) = synchronized(host.lines) { host.lines.filter { it.startsWith("event $name ") } }

    /** The map of the last event of that name. */
    fun event(name: String): JsonObject = JsonParser.parseString(events(name).last().substringAfter("$name ")).asJsonObject

    /**
     * reified lets filterIsInstance keep the type V; isShown also drops views whose ancestors are
     * hidden.
     */
    inline fun <reified V : View> shown(): List<V> = all(host.activity.window.decorView).filterIsInstance<V>().filter { it.isShown }

    /**
     * A depth-first walk that lists each view before its children's subtrees, so the root comes
     * first.
     */
    fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /** Lets the host run until [done] holds (at most 10 s). */
    fun until(done: () -> Boolean) {
        // The condition is checked before any idling, so one that already holds returns at once.
        // Otherwise the loop stops with an IllegalStateException "timed out" after 10 s.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            host.run("""{"idle":50}""")
        }
    }
}

class WixMediaScreenTest : WixMediaHostTest() {

    /** Taps Add Media, then [choice] ("Camera" or "Device") in its menu. */
    private fun addMedia(choice: String) {
        host.run("""{"click":"AddMedia"}""")
        // The menu opened by the first click must exist before the second click can reach its
        // entry.
        host.run("""{"click":"$choice"}""")
    }

    @Test
    fun opensWithTheBusinessFilesNewestFirst() {
        init()
        openGrid()
        assertEquals(listOf("sample-3.png", "sample-2.png", "sample-1.png"), names())
        // Position 3 is the load-more row after the three files, and it is marked as the last
        // page.
        assertTrue((adapter[3] as LoadMoreMediaThumbedItem).lastPage)
    }

    @Test
    fun aTypeWithoutFilesShowsTheEmptyState() {
        init()
        openGrid(""","mediaType":"Videos"""")
        assertEquals(0, items.size)
        assertEquals(1, shown<EmptyWixMediaView>().size)
    }

    @Test
    fun aServerErrorShowsTheErrorStateWhoseRefreshLoadsAgain() {
        init()
        // Makes the server fail the grid's files/recent request with 500, so the first load fails
        // while the later refresh, as the assertions show, succeeds.
        host.server.failNext(500, 1, "files/recent")
        openGrid()
        assertEquals(0, items.size)
        // The error page reports itself exactly once through a BI event.
        assertEquals(1, events("SendBIEvent").count { it.contains("ErrorPageLoaded") })
        host.run("""{"click":"RefreshStringId"}""")
        until { items.size == 3 }
        assertEquals(emptyList<View>(), shown<MediaManagerStateInfoView>())
    }

    @Test
    fun aMigrationInProgressShowsTheMigrationStateUntilItEnds() {
        init()
        host.server.setMigrationInProgress("site-1", true)
        openGrid()
        assertEquals(1, shown<MigrationView>().size)
        // Clearing the flag is enough for the grid to load on its own; the test only waits, with
        // no refresh.
        host.server.setMigrationInProgress("site-1", false)
        until { items.size == 3 }
        assertEquals(emptyList<View>(), shown<MigrationView>())
    }

    @Test
    fun offlineTheFirstLoadEndsWithoutRequestOrError() {
        init()
        // Going offline before the grid opens means the first load ends empty, with neither an
        // error view nor a BI event.
        host.run("""{"online":false}""")
        openGrid()
        assertEquals(0, items.size)
        assertEquals(emptyList<View>(), shown<MediaManagerStateInfoView>())
        assertEquals(emptyList<String>(), events("SendBIEvent26Src"))
    }

    @Test
    fun loadMoreFetchesTheNextPagesUntilTheLast() {
        // 62 pictures plus the 3 samples make 65 files. The first page holds 64 of them, so the
        // load-more row sits at position 64 and is not the last page.
        host.run("""{"server":"upload","args":["site-1","p.png","picture",62]}""")
        init()
        openGrid()
        assertEquals(64, items.size)
        assertFalse((adapter[64] as LoadMoreMediaThumbedItem).lastPage)
        // Scrolling to the load-more row fetches the last file, the oldest sample, which moves the
        // row to position 65 as the last page.
        host.run("""{"scroll":"WixMedia","position":64}""")
        until { items.size > 64 }
        assertEquals(65, items.size)
        assertEquals("sample-1.png", names().last())
        assertTrue((adapter[65] as LoadMoreMediaThumbedItem).lastPage)
    }

    @Test
    fun pullToRefreshShowsTheFilesAddedMeanwhile() {
        init()
        openGrid()
        // The new file is added after the grid has loaded, so only a pull-to-refresh can show it.
        host.run("""{"server":"upload","args":["site-1","new.png","picture",1]}""")
        host.run("""{"drag":"WixMedia","dy":600}""")
        until { items.size == 4 }
        assertEquals("new.png", names().first())
    }

    @Test
    fun tapOpensThePreviewAtThatPosition() {
        init()
        openGrid()
        host.run("""{"click":"WixMedia","position":1}""")
        val open = event("OpenScreenEvent")
        assertEquals("MediaManager.WixMediaPreview", open["screenId"].asString)
        assertEquals(1, open["screenProps"].asJsonObject["startPosition"].asInt)
        // A plain tap puts exactly that item into the selection album that the preview reads.
        assertEquals(listOf(items[1]), module.remoteMediaManager.selectionAlbum.getMediaThumbsList())
    }

    @Test
    fun selectionModeTogglesNextAsTheSelectionFillsAndEmptiesWithinItsLimit() {
        init()
        openGrid(""","selectionModeEnabled":true,"allowMultipleSelection":true,"multiSelectLimit":2""")
        // Five taps under a limit of 2 give four toggle events, and the last one is false once the
        // picks are taken back out.
        listOf(0, 1, 2, 0, 1).forEach { host.run("""{"click":"WixMedia","position":$it}""") }
        assertEquals(listOf(true, true, true, false), events("ToggleVisibilityNextWixMediaSelection").map { it.contains("true") })
        assertEquals(emptyList<String>(), events("OpenScreenEvent"))
        // In selection mode the taps open no preview and the Add Media button is hidden.
        assertEquals(emptyList<View>(), shown<View>().filter { it.tag == "AddMedia" })
        // A refresh drops the selection and its count: two new picks fit in the limit again
        host.run("""{"server":"upload","args":["site-1","new.png","picture",1]}""")
        // These two picks fill the limit before the refresh; afterwards positions 2 and 3 can only
        // both be selected if the refresh cleared the count.
        listOf(0, 1).forEach { host.run("""{"click":"WixMedia","position":$it}""") }
        host.run("""{"drag":"WixMedia","dy":600}""")
        until { items.size == 4 }
        listOf(2, 3).forEach { host.run("""{"click":"WixMedia","position":$it}""") }
        assertEquals(listOf(true, true), listOf(2, 3).map { adapter.isSelectedByPos(it) })
    }

    @Test
    fun aVideosThumbnailIsNamedAfterItsIconUrl() {
        val file = WixGsonParser.gson.fromJson("""{"media_type":"video","icon_url":"poster.png","file_url":"video/a1/file",""" +
            """"hash":"h","file_name":"a1","parent_folder_id":"f","original_file_name":"clip.mp4","mime_type":"video/mp4","modified_ts":1,""" +
            """"file_output":{"video":[{"url":"video/a1/480p/mp4/file.mp4","width":"640","duration":1000}]}}""", RemoteMediaFile::class.java)
        // A video's thumbnail URL is built from its icon_url plus fixed 128 x 128, quality 80
        // sizing, not from its file_url.
        assertTrue(RemoteMediaThumbedItem.createFrom(file).getRemoteThumbUri().endsWith("/w_128,h_128,q_80/poster.png"))
    }

    @Test
    fun addMediaOpensTheCameraOrTheDevicePickerOnceGranted() {
        init()
        openGrid()
        addMedia("Camera")
        // Granting the permission that Camera asked for lets that screen open; Device is then
        // tapped after the grant.
        host.run("""{"permission":"grant"}""")
        addMedia("Device")
        // Destructuring a list needs at least two entries, so it fails if either screen did not
        // open.
        val (camera, picker) = events("OpenScreenEvent").map { JsonParser.parseString(it.substringAfter("OpenScreenEvent ")).asJsonObject }
        val cameraProps = camera["screenProps"].asJsonObject
        val pickerProps = picker["screenProps"].asJsonObject
        assertEquals(listOf("MediaManager.WixCamera", 0, "site-1"), listOf(camera["screenId"].asString,
            cameraProps["cameraMode"].asInt, cameraProps["passProps"].asJsonObject["businessId"].asString))
        assertEquals(listOf("MediaManager.MediaPicker", false, "All"), listOf(picker["screenId"].asString,
            pickerProps["allowMultipleSelection"].asBoolean, pickerProps["mediaType"].asString))
    }

    @Test
    fun aDeniedPermissionOpensNothing() {
        init()
        openGrid()
        addMedia("Device")
        // After the permission is denied, the Device choice opens no screen.
        host.run("""{"permission":"deny"}""")
        assertEquals(emptyList<String>(), events("OpenScreenEvent"))
    }
}

/** Uploads of the remote media screen: the uploader's tasks as the module queues and starts them. */
class WixMediaUploadsTest : WixMediaHostTest() {
    private val gate = CountDownLatch(1)
    /**
     * Volatile because the OkHttp thread writes it while the test thread polls it in until.
     */
    @Volatile private var posting = false
    private val uploader get() = module.wixMediaUploader!!

    /**
     * The interceptor is set in the constructor, so it is already in place before any test creates
     * a network client.
     */
    init {
        // Upload bodies wait for the gate: a slow network
        module.setOkHttpClientBuilderInterceptor(object : WixNetwork.OkHttpClientBuilderInterceptor {
            override fun intercept(builder: OkHttpClient.Builder) = builder.addInterceptor { chain ->
                if (chain.request().method == "POST") { posting = true; gate.await() }
                chain.proceed(chain.request())
            }
        })
        // Grants storage reading so editMedia can read the pictures from the app's files.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** Queues a picture for [business] through editMedia and starts it; gives its upload id. */
    private fun upload(name: String, business: String = "site-1"): Long {
        val file = File(host.app.filesDir, name)
        // Writes a real 40 x 30 PNG so editMedia has an image to decode.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        host.run("""{"call":"RNMediaManager.editMedia","args":[{"uri":"file://${file.path}","imageResize":1500,"businessId":"$business"}]}""")
        val id = uploader.getAllUploads().first { it.mediaThumbedItem.uri == file.path }.uploadId
        host.run("""{"call":"RNMediaManager.startUpload","args":[{"uploadIDs":["$id"],"siteless":false}]}""")
        return id
    }

    private fun checkUploads() =
        host.run("""{"call":"RNMediaManager.passJsEvent","args":[{"screenId":"MediaManager.WixMedia","action":"checkUploads"}]}""")

    private fun layer(position: Int) = all(grid.findViewHolderForAdapterPosition(position)!!.itemView).filterIsInstance<UploadLayerView>().single()

    /**
     * Reads a private field of the cell's upload layer by reflection, so the name must match that
     * field exactly.
     */
    private fun button(position: Int, name: String) =
        UploadLayerView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(layer(position)) as View

    @After
    fun open() = gate.countDown()

    @Test
    fun checkUploadsPutsTheBusinessUploadsFirstAndReplacesThemOnceDone() {
        init()
        openGrid()
        val id = upload("a.png")
        upload("b.png", business = "site-2")
        checkUploads()
        assertTrue(host.lines.contains("resolve RNMediaManager.passJsEvent null"))
        // The site-1 upload comes first and is still uploading, while the site-2 one stays out: 3
        // files plus 1 upload make 4 items.
        assertEquals(listOf(id, true), listOf(items[0].id, items[0].isUploading))
        assertEquals(4, items.size)
        assertTrue(layer(0).isShown)
        // Releasing the gate lets the held POST finish, after which the upload item is replaced by
        // the file the server returns.
        gate.countDown()
        until { items[0] is RemoteMediaThumbedItem }
        assertEquals("a.png", names()[0])
    }

    @Test
    fun aCellShowsAnUploadErrorAlsoAfterItsLayerWasHiddenByAFinishedUpload() {
        init()
        openGrid()
        val cell = grid.findViewHolderForAdapterPosition(0)!!.itemView as MediaItemView
        // Binds three times in a row, uploading, then done, then failed, to show that the error
        // brings the hidden layer back.
        val item = items[0].apply { isUploading = true }
        cell.bindUploadState(item)
        item.isUploading = false
        cell.bindUploadState(item)
        item.isHavingUploadError = true
        cell.bindUploadState(item)
        assertTrue(layer(0).isShown)
    }

    @Test
    fun cancelInACellCancelsTheUpload() {
        init()
        openGrid()
        upload("a.png")
        checkUploads()
        button(0, "cancelView").performClick()
        host.idle(300)
        // After the cancel no upload task is left and the grid shows only the three files again.
        assertEquals(listOf(0, 3), listOf(uploader.taskCount(), items.size))
    }

    @Test
    fun retryInACellSendsAFailedUploadAgain() {
        init()
        openGrid()
        upload("a.png")
        checkUploads()
        // Waits until the POST is held at the gate, so the failure set next hits that upload's
        // request.
        until { posting }
        host.server.failNext(500, 1, "/upload/")
        gate.countDown()
        until { items[0].isHavingUploadError }
        // Retrying posts the upload again; the gate is already open, so it finishes and the cell
        // turns into the remote file.
        button(0, "retryView").performClick()
        until { items[0] is RemoteMediaThumbedItem }
        assertEquals("a.png", names()[0])
    }
}
