package wix.com.mediamanager.imagedit

import android.Manifest
import android.os.Environment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import wix.com.mediamanager.example.Host
import wix.com.mediamanager.example.HostTest
import wix.com.mediamanager.react_module.RNMediaManagerModule
import java.io.File

/** Editing needs the photo editor's licence; none is held, so every path here ends at its refusal. */
class EditingTest : HostTest() {
    private val host = Host()
    private val uploads get() = (host.module("RNMediaManager") as RNMediaManagerModule).wixMediaUploader!!.getAllUploads()
    private val image = File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg")
    private val refusals get() = ShadowLog.getLogsForTag("PhotoEditorLicense").map { it.msg }

    @After
    fun close() = host.close()

    private fun init(testIds: String = "{}") = host.initializeConfig(testIds, images = """{"EditImageId":"ic_play"}""")

    private fun call(name: String, args: String = "", idle: Int = 300) =
        host.run("""{"call":"RNMediaManager.$name","args":[$args],"idle":$idle}""")

    private fun edit(params: String) = call("editMedia", "{$params}", 1000)

    private fun deviceImage() {
        host.run("""{"media":[{"image":"DCIM/a.jpg","width":320,"height":240}]}""")
        host.lines.clear()
    }

    @Test
    fun `shouldShowImageEditButton resolves false without a licence`() {
        call("shouldShowImageEditButton")
        assertEquals("resolve RNMediaManager.shouldShowImageEditButton false", host.lines.last())
    }

    @Test
    fun `the selection preview of a photo has no edit button`() {
        init("""{"UploadPreviewTestId":"Preview","UploadPreviewEditTestId":"Edit"}""")
        host.run("""{"open":"MediaManager.WixCamera","props":{"cameraMode":1},"idle":500}""")
        host.run("""{"click":"View"}""")
        host.run("""{"click":"@android:drawable/ic_menu_send"}""")
        host.run("""{"open":"MediaManager.SelectionPreview","props":{"componentId":"x"},"idle":1000}""")
        host.find("Preview", position = 0)
        assertTrue(runCatching { host.find("Edit") }.isFailure)
    }

    @Test
    fun `editMedia on a uri asks for storage, queues the file and stops at the licence`() {
        init()
        deviceImage()
        edit(""""uri":"file://${image.path}","imageResize":1000,"businessId":"site-1"""")
        assertTrue(host.lines.single().startsWith("intent android.content.pm.action.REQUEST_PERMISSIONS"))
        host.run("""{"permission":"grant","idle":1000}""")
        val item = uploads.single().mediaThumbedItem
        assertEquals(listOf(image.path, "site-1"), listOf(item.uri, item.businessId))
        assertEquals(listOf("No photo editor licence for wix.com.mediamanager"), refusals)
        // No editor opened, and the promise stays open
        assertEquals(1, host.lines.size)
    }

    @Test
    fun `editMedia does nothing without its parameters, and a storage denial rejects`() {
        init()
        deviceImage()
        edit(""""uri":"file://${image.path}"""")
        edit(""""imageResize":1000""")
        assertEquals(emptyList<String>(), host.lines)
        edit(""""uri":"file://${image.path}","imageResize":1000,"businessId":"site-1"""")
        host.run("""{"permission":"deny"}""")
        assertEquals("reject RNMediaManager.editMedia RuntimeException: Need to grant storage permission before edit", host.lines.last())
        assertEquals(emptyList<Any>(), uploads)
    }

    @Test
    fun `the queued upload is listed once started, and editing it by uploadId stops at the licence`() {
        init()
        deviceImage()
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        call("updateExperimentsList", """{"offlineMode":true}""")
        edit(""""uri":"file://${image.path}","imageResize":1000,"businessId":"site-1"""")
        val id = uploads.single().externalUploadId
        call("provideUploadsList", "\"site-1\",null")
        host.setOnline(false)
        call("startUpload", """{"uploadIDs":["$id"],"folderId":"","siteless":false}""")
        call("provideUploadsList", "\"site-1\",null")
        val answers = host.lines.filter { it.startsWith("resolve") }
        assertEquals(listOf("resolve RNMediaManager.provideUploadsList []", "resolve RNMediaManager.startUpload \"success\""), answers.take(2))
        assertTrue(answers.last(), answers.last().startsWith("resolve RNMediaManager.provideUploadsList [{") && "\"uploadId\":\"$id\"" in answers.last())
        edit(""""uploadId":"$id","imageResize":1000,"businessId":"site-1"""")
        assertEquals(2, refusals.size)
        assertEquals(answers, host.lines.filter { it.startsWith("resolve") || it.startsWith("reject") || it.startsWith("intent") })
        // An id with no queued upload behind it rejects
        edit(""""uploadId":"999","imageResize":1000""")
        assertEquals("reject RNMediaManager.editMedia NoSuchElementException: no queued upload with id 999", host.lines.last())
    }
}
