/*
 * Tests the remote media preview screen on the example host: opening at a start position and
 * paging, video playback, the selection-mode next and back buttons, downloading into DCIM through
 * the DownloadManager, canceling, a denied storage permission, and sharing. Each test first builds
 * the site-1 grid, taps items there and then opens the preview. The getters read views from the
 * shown window afresh each time, and download progress is tracked through Robolectric's
 * DownloadManager shadow and the host's intent lines.
 */
package wix.com.mediamanager.wixmedia

import android.Manifest
import android.app.DownloadManager
import android.graphics.BitmapFactory
import android.os.Environment
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.exoplayer2.ui.PlayerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import wix.com.mediamanager.downloader.views.WixDownloadProgressView
import wix.com.mediamanager.selectionpreview.views.MediaThumbsHorizontalPagingRecyclerView
import wix.com.mediamanager.selectionpreview.views.VideoMediaThumbPageView
import wix.com.mediamanager.wixmedia.models.RemoteMediaThumbedItem
import wix.com.mediamanager.wixmedia.views.WixMediaPreviewView

class WixMediaPreviewScreenTest : WixMediaHostTest() {
    /**
     * single() throws unless exactly one preview view is shown, so each use also checks that there
     * is just one.
     */
    private val preview get() = shown<WixMediaPreviewView>().single()
    private val overlay get() = preview.actionsOverlayView
    private val pager get() = shown<MediaThumbsHorizontalPagingRecyclerView>().single()
    /**
     * The index of the first item fully on screen; LinearLayoutManager gives -1 while none is.
     */
    private val page get() = (pager.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
    /**
     * The number of requests the shadowed DownloadManager holds; a cancel lowers it again.
     */
    private val downloads get() = shadowOf(host.app.getSystemService(DownloadManager::class.java)!!).requestCount
    private val folder get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Wix Media Downloads")

    /** The grid of site-1 with [props], its items at [taps] tapped, then the preview JS opens at [position]. */
    private fun openPreview(position: Int, props: String = "", taps: List<Int> = listOf(position)) {
        init()
        openGrid(props)
        // Each tap goes through the grid first, which also puts the item into the selection album,
        // so by default only the item at the start position is tapped.
        taps.forEach { host.run("""{"click":"WixMedia","position":$it}""") }
        // Idles 800 ms after opening so the pager can settle on the start page.
        host.run("""{"open":"MediaManager.WixMediaPreview","props":{"startPosition":$position},"idle":800}""")
    }

    /**
     * The first thumb of the first remote album; !! throws if that album is missing.
     */
    private fun first() = module.remoteMediaManager[0]!!.getMediaThumbsList()[0]

    private fun grantStorage() = shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

    /** With storage granted, taps download on the first item's preview and waits till the download manager has it. */
    private fun startDownload() {
        grantStorage()
        openPreview(0)
        overlay.downloadView.performClick()
        until { downloads == 1 }
    }

    private fun progressViews() = all(preview).filterIsInstance<WixDownloadProgressView>()

    /**
     * Locks on the host's line list while filtering it, and the trailing space keeps one action
     * from matching a longer action that starts with the same text.
     */
    private fun intents(action: String) = synchronized(host.lines) { host.lines.filter { it.startsWith("intent $action ") } }

    @Test
    fun opensAtStartPositionAndPagesOn() {
        openPreview(1)
        assertEquals(1, page)
        // A drag to the left by 400 px turns the pager one page forward.
        host.run("""{"drag":"MediaThumbsHorizontalPagingRecyclerView","dx":-400}""")
        until { page == 2 }
    }

    @Test
    fun aVideoPlaysItsUrlThroughTheSharedPlayer() {
        // Adds one video named clip.mp4 to site-1, which then sorts first in the grid.
        host.run("""{"server":"upload","args":["site-1","clip.mp4","video",1]}""")
        openPreview(0)
        val video = shown<VideoMediaThumbPageView>().single()
        // The play button is found as the clickable view whose class is exactly ImageView, not a
        // subclass.
        all(video).single { it.javaClass == ImageView::class.java && it.hasOnClickListeners() }.performClick()
        until { all(video).filterIsInstance<PlayerView>().single().player?.currentMediaItem != null }
        val player = all(video).filterIsInstance<PlayerView>().single().player!!
        assertEquals((first() as RemoteMediaThumbedItem).getRemoteVideoUri(), player.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertTrue(player.playWhenReady)
        assertTrue(player.currentMediaItem!!.playbackProperties!!.uri.toString().startsWith("${host.serverUrl}/video/media/"))
    }

    @Test
    fun nextInSelectionModeSendsTheSelectedMediaAndBackDismisses() {
        openPreview(0, ""","selectionModeEnabled":true,"allowMultipleSelection":true""", taps = listOf(0, 1))
        // The next button is the shown, clickable ImageView in the overlay that is not the back
        // button.
        val next = all(overlay).single { it is ImageView && it.isShown && it.hasOnClickListeners() && it != overlay.backView }
        next.performClick()
        val selected = event("OnWixMediaSelected")["selectedMedia"].asJsonArray.map { it.asJsonObject["originalFileName"].asString }
        // Items come in the order they were tapped, and the grid lists newest first, so taps 0 and
        // 1 give sample-3 then sample-2.
        assertEquals(listOf("sample-3.png", "sample-2.png"), selected)
        // Sending the selection empties the shared selection album.
        assertEquals(0, module.remoteMediaManager.selectionAlbum.getMediaThumbsList().size)
        overlay.backView.performClick()
        assertEquals(listOf("event DismissWixPreviewModal {}"), events("DismissWixPreviewModal"))
    }

    @Test
    fun downloadFetchesTheFileThroughTheDownloadManagerIntoDcim() {
        openPreview(0)
        overlay.downloadView.performClick()
        // The download click asks for storage first; granting it starts the request.
        host.run("""{"permission":"grant"}""")
        until { downloads == 1 }
        assertEquals(1, progressViews().size)
        host.run("""{"downloads":"complete"}""")
        until { progressViews().isEmpty() }
        val file = folder.listFiles()!!.single()
        assertTrue(file.name.matches(Regex("WixMediafile_\\d+\\.png")))
        // The saved file decodes to the same width as the first item, so the image's full size was
        // stored.
        assertEquals(first().width, BitmapFactory.decodeFile(file.path).width)
    }

    @Test
    fun cancelStopsTheDownload() {
        startDownload()
        host.run("""{"click":"CancelStringId"}""")
        until { progressViews().isEmpty() }
        // Canceling removes the request, so the count falls back to 0.
        assertEquals(0, downloads)
    }

    @Test
    fun aDeniedStoragePermissionOffersTheAppSettings() {
        openPreview(0)
        overlay.downloadView.performClick()
        host.run("""{"permission":"deny"}""")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        host.run("""{"click":"OpenSettingsButtonStringId"}""")
        // The settings button fires exactly one app-details intent and starts no download.
        assertEquals(1, intents("android.settings.APPLICATION_DETAILS_SETTINGS").size)
        assertEquals(0, downloads)
    }

    @Test
    fun shareSendsTheDownloadedFileThroughTheFileProvider() {
        grantStorage()
        openPreview(0)
        overlay.shareView.performClick()
        until { downloads == 1 }
        host.run("""{"downloads":"complete"}""")
        until { intents("android.intent.action.SEND").isNotEmpty() }
        val sent = intents("android.intent.action.SEND").single()
        assertTrue(sent, sent.contains("type=image/png"))
        // The stream URI goes through the app's provider, with the folder's space encoded as %20.
        assertTrue(sent, sent.contains(""""android.intent.extra.STREAM":"content://wix.com.mediamanager.provider/external/DCIM/Wix%20Media%20Downloads/WixMediafile_"""))
    }

    @Test
    fun shareOfAFileAlreadyDownloadedSendsItAtOnce() {
        startDownload()
        host.run("""{"downloads":"complete"}""")
        until { progressViews().isEmpty() }
        overlay.shareView.performClick()
        host.run("""{"idle":100}""")
        // Once the file is downloaded, sharing sends it at once and adds no second download
        // request.
        assertEquals(listOf(1, 1), listOf(intents("android.intent.action.SEND").size, downloads))
    }

    @Test
    fun theScreensNeedInitializeConfig() {
        host.run("""{"open":"MediaManager.WixMedia","props":{"businessId":"site-1","mediaType":"All"}}""")
        host.run("""{"open":"MediaManager.WixMediaPreview","props":{"startPosition":0}}""")
        // Without initializeConfig, opening either screen fails with a NullPointerException.
        assertEquals(listOf("error NullPointerException: null", "error NullPointerException: null"), host.lines.filter { it.startsWith("error") })
    }
}
