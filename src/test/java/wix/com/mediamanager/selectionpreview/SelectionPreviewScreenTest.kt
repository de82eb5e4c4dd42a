/*
 * Covers the selection preview screen from end to end. The setup seeds three device media, grants
 * media permissions and configures strings, test IDs and images. preview() goes through the
 * business screen, the media picker and the item picker, then opens the preview with the tapped
 * positions selected. preprocess() sends the preprocess JS event. The tests read back the recorded
 * events, the preview view's adapters, dialogs and the server's files. Experiments and server
 * quota settings are changed before preview() so that the screens opened afterwards see them.
 */
package wix.com.mediamanager.selectionpreview

import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import wix.com.mediamanager.example.Host
import wix.com.mediamanager.example.HostTest
import wix.com.mediamanager.react_module.RNMediaManagerModule
import wix.com.mediamanager.selectionpreview.views.MediaSelectionPreviewView
import java.io.File
import java.net.ServerSocket
import java.net.URL

/**
 * The preview of the device selection (MediaManager.SelectionPreview), reached as the app reaches it: the business
 * screen sets the options (site-1, images resized to 320), the picker loads the albums, taps in All Media select.
 * All Media, newest first: VID_1 (3 s), shot (640x480), clip (1280x720, 8 s).
 */
class SelectionPreviewScreenTest : HostTest() {
    private lateinit var host: Host

    @Before
    fun start() {
        host = Host()
        host.initializeConfig(testIDs = """{"PhotosListTestId":"PhotosList","UploadPreviewTestId":"Preview",
            "SelectVideoQualityButtonTestId":"Quality","SelectVideoQualityTipTestId":"Tip"}""",
            images = """{"EditImageId":"ic_file_upload"}""",
            strings = """{"AllMediaStringId":"All Media","SelectVideoQualityPreviewButtonStringId":"Quality: {{quality}}",
            "SelectVideoQualityNameMediumStringId":"Medium","VideoLimitIsReachedTitleStringId":"Video limit",
            "VideoLimitIsReachedSingleMessageStringId":"{{limit}} min","VideoLimitIsReachedMultipleMessageStringId":"{{limit}} min in all",
            "LimitIsReachedActionPositiveStringId":"Upgrade"}""")
        // The media list is written over two lines for reading and joined again before it is sent.
        host.run("""{"media":[{"video":"Movies/clip.mp4","width":1280,"height":720,"duration":8000},
            {"image":"Pictures/Screenshots/shot.jpg"},{"video":"DCIM/Camera/VID_1.mp4","duration":3000}]}""".replace("\n", ""))
        // Asking for media permissions and then granting the prompt gives the picker read access
        // in every test.
        host.run("""{"call":"RNPermissionsModule.grantMediaPermissions"}""")
        host.run("""{"permission":"grant"}""")
    }

    @After
    fun close() = host.close()

    private fun experiments(json: String) = host.run("""{"call":"RNMediaManager.updateExperimentsList","args":[$json]}""")

    /**
     * positions index the All Media list, newest first: 0 is VID_1, 1 is shot.jpg and 2 is
     * clip.mp4.
     */
    private fun preview(vararg positions: Int) {
        // These props also carry the BI session s1, which shows up later in the events the preview
        // sends.
        host.run("""{"open":"MediaManager.WixMedia","props":{"businessId":"site-1","mediaType":"All","imageResize":320,"sessionId":"s1"}}""")
        host.run("""{"open":"MediaManager.MediaPicker","props":{"mediaType":"All","allowMultipleSelection":true},"idle":1000}""")
        host.run("""{"open":"MediaManager.MediaPicker.ItemPicker","props":{"albumName":"All Media","allowMultipleSelection":true}}""")
        positions.forEach { host.run("""{"click":"PhotosList","position":$it}""") }
        host.run("""{"open":"MediaManager.SelectionPreview","props":{"componentId":"mediaPickerStack"},"idle":1000}""")
    }

    /**
     * startUpload decides whether preprocessing also uploads, and the idle of 3000 gives resizing
     * and any upload time to run.
     */
    private fun preprocess(startUpload: Boolean) = host.run("""{"call":"RNMediaManager.passJsEvent","args":[{"screenId":
        "MediaManager.SelectionPreview","action":"preprocess","startUpload":$startUpload}],"idle":3000}""".replace("\n", ""))

    private val view get() = host.find("Preview") as MediaSelectionPreviewView
    private val pager get() = host.find("MediaThumbsHorizontalPagingRecyclerView") as RecyclerView
    /**
     * Returns the payloads of the named event in order, with the event name stripped.
     */
    private fun events(name: String) = host.lines.filter { it.startsWith("event $name ") }.map { it.substringAfter("$name ") }
    private fun media(event: String) = JsonParser.parseString(event).asJsonObject["selectedMedia"].asJsonArray.map { it.asJsonObject }
    private fun names(event: String) = media(event).map { it["name"].asString }
    /**
     * Null unless the latest dialog is still showing, so a dismissed dialog reads as none.
     */
    private val dialog get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    /**
     * Joins the dialog's title and message with ": ", for example "Video limit: 0 min".
     */
    private fun dialogText() = host.all(dialog!!.window!!.decorView).filterIsInstance<TextView>()
        .filter { it.id == androidx.appcompat.R.id.alertTitle || it.id == android.R.id.message }.joinToString(": ") { it.text }

    /** The files in the business's root folder on the server: "name WxH bytes". */
    private fun serverFiles(): List<String> {
        // Fetches the token first and then the file list. The width, height and size are printed
        // as raw JSON elements.
        val token = JsonParser.parseString(URL("${host.serverUrl}/app-state/media/token?businessId=site-1").readText()).asJsonObject["mediaToken"].asString
        return JsonParser.parseString(URL("${host.serverUrl}/site/media/files/list?site_token=$token").readText()).asJsonObject["files"]
            .asJsonArray.map { it.asJsonObject }.map { "${it["original_file_name"].asString} ${it["width"]}x${it["height"]} ${it["file_size"]}" }
    }

    @Test
    fun thePagerAndTheStripMoveTogetherAPageTapHidesTheStripAndAVideoPlays() {
        preview(1, 2)
        // Dragging the pager 400 to the left moves it to the second page, and the strip follows,
        // so its selected item is clip.mp4.
        host.run("""{"drag":"MediaThumbsHorizontalPagingRecyclerView","dx":-400}""")
        assertEquals("clip.mp4", view.bottomSectionSelectionAdapter.getSelectedItem()!!.asFile().name)
        // Without the compressVideo experiment the quality button stays hidden.
        assertFalse(host.find("Quality").isShown)
        host.run("""{"click":"@wix.com.mediamanager:drawable/ic_play"}""")
        // Exactly one player view in the pager has a player attached, the one for the video being
        // played.
        val player = host.all(pager).filterIsInstance<PlayerView>().single { it.player != null }.player!!
        assertTrue(player.playWhenReady)
        assertEquals(view.topSectionPagingAdapter[1]!!.uri, player.currentMediaItem!!.playbackProperties!!.uri.toString())
        // Tapping the first thumb in the strip scrolls the pager back to page 0.
        host.run("""{"click":"MediaThumbsHorizontalRecyclerView","position":0}""")
        assertEquals(0, (pager.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition())
        // A drag with no dx acts as a page tap: the first one collapses the strip to height 0 and
        // the second brings it back.
        host.run("""{"drag":"MediaThumbsHorizontalPagingRecyclerView","position":0}""")
        assertEquals(0, host.find("MediaThumbsHorizontalRecyclerView").height)
        host.run("""{"drag":"MediaThumbsHorizontalPagingRecyclerView","position":0}""")
        assertTrue(host.find("MediaThumbsHorizontalRecyclerView").height > 0)
    }

    @Test
    fun aVideoPlayedAsSoonAsItIsPreparedIsTheOneThatPlays() {
        // A server that takes the connection and never answers keeps both videos loading, with no error
        ServerSocket(0).use { silent ->
            val (first, second) = (1..2).map { "http://127.0.0.1:${silent.localPort}/v$it.mp4" }
            // prepare and play go straight to the module's shared player, with no screen involved.
            val player = (host.module("RNMediaManager") as RNMediaManagerModule).getWixMediaManagerPlayer()!!
            val playerView = PlayerView(host.activity)
            player.prepare(first)
            host.idle(300)
            // Preparing and playing the second video while the first is still loading must leave
            // the second as the item the view plays.
            assertTrue(player.prepare(second) && player.play(second, playerView))
            host.idle(300)
            assertEquals(second, playerView.player!!.currentMediaItem!!.playbackProperties!!.uri.toString())
        }
    }

    @Test
    fun theVideoQualityScreenOpensAndItsChoiceIsReadOnReturn() {
        experiments("""{"compressVideo":true}""")
        preview(2)
        assertTrue(host.find("Tip").isShown)
        host.run("""{"click":"Quality"}""")
        // The event carries the BI session and business from the business screen's props, with
        // both qualities as doubles.
        assertEquals("""{"screenId":"media.SelectVideoQuality","screenProps":{"bi":{"sessionId":"s1"},"businessId":"site-1",""" +
            """"defaultVideoQuality":-1.0,"videoQuality":1280.0}}""", events("OpenScreenEvent").last())
        // The JS screen covers the preview, gets the user's choice, and goes back
        val screen = host.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        // Swapping the content view detaches the preview. Putting it back lets it pick up the new
        // default quality and the tip flag.
        host.activity.setContentView(View(host.activity))
        host.run("""{"call":"RNMediaManager.setDefaultVideoQuality","args":[540]}""")
        host.run("""{"call":"RNMediaManager.setDefaultVideoQualityTipShown","args":[true]}""")
        host.activity.setContentView(screen)
        host.idle(300)
        // The default of 540 is shown under the configured Medium name, and the tip, now marked as
        // shown, is hidden.
        assertTrue(host.find("Quality: Medium").isShown)
        assertFalse(host.find("Tip").isShown)
        // Showing the tip sent SelectVideoQualityTipShown exactly once, with an empty payload.
        assertEquals(listOf("{}"), events("SelectVideoQualityTipShown"))
    }

    @Test
    fun preprocessResizesImagesAndQueuesTheSelection() {
        preview(1, 2)
        preprocess(false)
        val items = media(events("OnSelectedMediaReady").single())
        // The items come in selection order, the image first and then the video.
        assertEquals(listOf("shot.jpg", "clip.mp4"), items.map { it["name"].asString })
        val image = BitmapFactory.decodeFile(Uri.parse(items[0]["localPath"].asString).path)
        // The 640x480 shot resized to 320 keeps its aspect ratio, giving 320x240.
        assertEquals("320x240", "${image.width}x${image.height}")
        // Without the experiment the video is not compressed, so its reported size is the original
        // file's length.
        assertEquals(File(view.topSectionPagingAdapter[1]!!.uri).length().toString(), items[1]["size"].asString)
        assertEquals("""{"success":true}""", host.lines.last { it.startsWith("resolve") }.substringAfter("passJsEvent "))
        // With startUpload false, nothing reaches the server.
        assertEquals(emptyList<String>(), serverFiles())
    }

    @Test
    fun preprocessWithStartUploadUploadsTheOriginalVideoWhenCompressionFails() {
        experiments("""{"compressVideo":true}""")
        // Compressing the clip fails here, so the original is uploaded, and the server keeps its
        // name and size.
        host.run("""{"call":"RNMediaManager.setDefaultVideoQuality","args":[480]}""")
        preview(1, 2)
        preprocess(true)
        // Both the resized image and the clip finish uploading.
        assertEquals(2, events("OnMediaUploadDone").count { "\"success\":true" in it })
        val (video, image) = serverFiles().sorted()
        assertTrue(video, video.startsWith("clip.mp4 ") && video.endsWith(" 32"))
        assertTrue(image, image.startsWith("shot.jpg 320x240 "))
    }

    @Test
    fun aVideoOverTheQuotaShowsTheLimitDialogWhoseUpgradeOpensPremium() {
        experiments("""{"userMediaStorageLimits":true}""")
        // A 5 s quota is smaller than the 8 s clip, so the limit dialog opens; 5000 ms shows as 0
        // min.
        host.server.videoDurationQuotaMs = 5_000
        preview(2)
        preprocess(true)
        assertEquals("Video limit: 0 min", dialogText())
        host.run("""{"click":"Upgrade"}""")
        // Upgrade opens the Premium screen for the same business, and nothing is uploaded.
        assertEquals("""{"screenId":"MediaManager.Premium","screenProps":{"businessId":"site-1"}}""", events("OpenScreenEvent").last())
        assertEquals(0, events("OnMediaUploadDone").size)
        // At 120 s the same clip fits, and it uploads.
        host.server.videoDurationQuotaMs = 120_000
        preview(2)
        preprocess(true)
        assertEquals(1, events("OnMediaUploadDone").size)
    }

    @Test
    fun theQuotaStopsAtTheFirstVideoOverItIsSkippedWhenUncountedAndNotAskedForImages() {
        experiments("""{"userMediaStorageLimits":true}""")
        // With a 10 s quota, VID_1 (3 s) fits, but adding the clip (8 s) makes 11 s. Only VID_1 is
        // queued, and the message for several items shows.
        host.server.videoDurationQuotaMs = 10_000
        preview(0, 2)
        preprocess(false)
        assertEquals(listOf("VID_1.mp4"), names(events("OnSelectedMediaReady").last()))
        assertEquals("Video limit: 0 min in all", dialogText())
        dialog!!.dismiss()
        // When the server reports the quota as not calculated, the check is skipped and the clip
        // goes through.
        host.server.setQuotaNotCalculated("site-1", true)
        preview(2)
        preprocess(false)
        assertEquals(listOf("clip.mp4"), names(events("OnSelectedMediaReady").last()))
        // An image-only selection does not ask for the quota, so the failure set up here does not
        // stop it.
        host.server.failNext(500, 1, "quota")
        preview(1)
        preprocess(false)
        assertEquals(listOf("shot.jpg"), names(events("OnSelectedMediaReady").last()))
        // Each of the three successful preprocess calls resolved with success.
        assertEquals(3, host.lines.count { it == """resolve RNMediaManager.passJsEvent {"success":true}""" })
        // Any other quota failure rejects the call, with nothing queued
        host.server.failNext(500, 1, "quota")
        preview(2)
        preprocess(false)
        assertEquals("reject RNMediaManager.passJsEvent ANError: HTTP 500 Internal Server Error", host.lines.last())
        // The rejected call added no OnSelectedMediaReady event.
        assertEquals(3, events("OnSelectedMediaReady").size)
    }
}
