package wix.com.mediamanager.album

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import wix.com.mediamanager.example.Host
import wix.com.mediamanager.example.HostTest
import wix.com.mediamanager.react_module.RNMediaManagerModule

/**
 * The device picker (MediaManager.MediaPicker) and an album's grid (.MediaPicker.ItemPicker) over the host's media
 * store, newest first: VID_1 (Camera, 3 s), shot (Screenshots), clip (Movies, 8 s), IMG_2 and IMG_1 (Camera).
 */
class DevicePickerScreenTest : HostTest() {
    private lateinit var host: Host

    @Before
    fun start() {
        host = Host()
        host.initializeConfig(testIDs = """{"AlbumsListTestId":"AlbumsList","PhotosListTestId":"PhotosList"}""",
            strings = """{"AllMediaStringId":"All Media","AlbumDescriptionPhotoStringId":"1 photo",
            "AlbumDescriptionPhotoPluralStringId":"{{numPhotos}} photos","AlbumDescriptionVideoStringId":"1 video",
            "AlbumDescriptionVideoPluralStringId":"{{numVideos}} videos","MediaMultiSelectionInfoStringId":"{{selected}} of {{limit}}"}""")
        host.run("""{"media":[{"image":"DCIM/Camera/IMG_1.jpg"},{"image":"DCIM/Camera/IMG_2.jpg"},{"video":"Movies/clip.mp4",
            "duration":8000},{"image":"Pictures/Screenshots/shot.jpg"},{"video":"DCIM/Camera/VID_1.mp4","duration":3000}]}""".replace("\n", ""))
        host.run("""{"call":"RNPermissionsModule.grantMediaPermissions"}""")
        host.run("""{"permission":"grant"}""")
    }

    @After
    fun close() = host.close()

    private fun picker(mediaType: String) =
        host.run("""{"open":"MediaManager.MediaPicker","props":{"mediaType":"$mediaType","allowMultipleSelection":true},"idle":1000}""")

    private fun album(name: String, multiple: Boolean, mediaType: String = "All") = host.run("""{"open":"MediaManager.MediaPicker.ItemPicker",
        "props":{"albumName":"$name","mediaType":"$mediaType","allowMultipleSelection":$multiple},"idle":500}""".replace("\n", ""))

    /** The business screen sets the module's options (here the selection limit) before the picker opens. */
    private fun limit(n: Int) = host.run("""{"open":"MediaManager.WixMedia","props":{"businessId":"site-1","mediaType":"All",
        "multiSelectLimit":$n,"sessionId":"s1"},"idle":500}""".replace("\n", ""))

    private fun tap(position: Int) = host.run("""{"click":"PhotosList","position":$position}""")
    private fun cells(list: String) =
        host.all(host.find(list)).filterIsInstance<RecyclerView>().first().let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun texts(list: String) = cells(list).map { cell -> host.all(cell).filterIsInstance<TextView>().joinToString(" / ") { it.text } }
    private fun events(name: String) = host.lines.filter { it.startsWith("event $name ") }.map { it.substringAfter("$name ") }
    private val selection
        get() = (host.module("RNMediaManager") as RNMediaManagerModule).deviceMediaManager.selectionAlbum.getMediaThumbsList()

    @Test
    fun thePickerShowsTheDeviceAlbumsWithAllMediaFirst() {
        picker("All")
        assertEquals(listOf("All Media / 3 photos, 2 videos", "Camera / 2 photos, 1 video", "Screenshots / 1 photo", "Movies / 1 video"),
            texts("AlbumsList"))
        cells("AlbumsList").forEach { assertNotNull(host.all(it).filterIsInstance<ImageView>().single().drawable) }
    }

    @Test
    fun anAlbumTapOpensItsItemPicker() {
        picker("Videos")
        host.run("""{"click":"AlbumsList","position":2}""")
        assertEquals(listOf("""{"screenId":"MediaManager.MediaPicker.ItemPicker","screenProps":{"albumName":"Movies",""" +
            """"allowMultipleSelection":true,"mediaType":"Videos"}}"""), events("OpenScreenEvent"))
    }

    @Test
    fun aSingleTapSelectsTheItemAndOpensThePreview() {
        picker("All")
        album("Camera", false)
        tap(1)
        tap(2)
        assertEquals("""{"screenId":"MediaManager.SelectionPreview","screenProps":{"componentId":"mediaPickerStack"}}""",
            events("OpenScreenEvent").last())
        assertEquals(listOf("IMG_1.jpg"), selection.map { it.asFile().name })
    }

    @Test
    fun multipleSelectionTogglesItemsUpToTheLimitAndCountsThem() {
        limit(2)
        picker("All")
        album("All Media", true)
        listOf(0, 2, 3, 0).forEach { tap(it) }
        assertEquals("1 of 2", (host.find("1 of 2") as TextView).text)
        assertEquals(listOf("clip.mp4"), selection.map { it.asFile().name })
        tap(2)
        assertEquals(listOf("""{"enable":true}""", """{"enable":false}"""), events("AlbumNextEnableEvent"))
        tap(1)
        album("All Media", true)
        assertEquals(emptyList<Any>(), selection)
    }

    @Test
    fun theMediaTypeFiltersAlbumsAndItems() {
        picker("Photos")
        assertEquals(listOf("All Media / 3 photos", "Camera / 2 photos", "Screenshots / 1 photo"), texts("AlbumsList"))
        album("Camera", true, "Videos")
        assertEquals(listOf("0:03"), texts("PhotosList"))
    }

    @Test
    fun dragSelectsARangeOnlyWhenThereIsNoLimit() {
        picker("All")
        album("All Media", true)
        host.run("""{"longClick":"PhotosList","position":0}""")
        host.run("""{"drag":"PhotosList","position":0,"dx":270}""")
        assertEquals(listOf("VID_1.mp4", "shot.jpg", "clip.mp4"), selection.map { it.asFile().name })
        limit(5)
        picker("All")
        album("All Media", true)
        host.run("""{"longClick":"PhotosList","position":0}""")
        host.run("""{"drag":"PhotosList","position":0,"dx":270}""")
        assertEquals(emptyList<Any>(), selection)
    }
}
