/*
 * Tests the upload rules through the example host, which the tests drive with JSON commands and
 * check through its output lines, status events and recorded requests. The rules covered are:
 * which queued uploads a listing returns for a business and folder; that an upload URL from JS
 * needs its token; whether a failed upload ends failed or pending once offline; that canceling a
 * pending offline upload sends nothing; and that older upload databases keep their rows when
 * reopened.
 */
package wix.com.mediamanager.upload

import android.database.sqlite.SQLiteDatabase
import com.google.gson.JsonParser
import java.io.File
import java.net.URL
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import wix.com.mediamanager.example.Host
import wix.com.mediamanager.upload.models.UploadState

class UploadRulesTest : UploadHostTest() {

    /**
     * Takes the last OnMediaUploadStatusChanged line that contains this upload id and cuts out the
     * text between "status":" and the next quote. For example, a line with
     * {"status":"pending","uploadId":"7"} gives pending. It throws NoSuchElementException if no
     * line matches.
     */
    private fun status(id: String) = events("OnMediaUploadStatusChanged").last { "\"uploadId\":\"$id\"" in it }.substringAfter("\"status\":\"").substringBefore('"')

    @Test
    fun provideUploadsListFiltersByTheIdsGivenAndWithNoneKeepsSitelessOnly() {
        initialize(experiments = """{"offlineMode":true}""")
        val inFolder = queue("a.png")
        val ofBusiness = queue("b.png", business = "site-2")
        val siteless = queue("c.png")
        host.run("""{"online":false}""")
        start(inFolder)
        start(ofBusiness, params = """"folderId":"f2","siteless":false""")
        start(siteless, params = """"folderId":"f3","siteless":true""")
        // The assertions require these results. Folder f1 gives only the upload started without a
        // folder override. A blank folder id " " with business site-2 gives the business upload.
        // Empty ids for both give only the siteless one.
        assertEquals(listOf(inFolder), listed("", "f1"))
        assertEquals(listOf(ofBusiness), listed("site-2", " "))
        assertEquals(listOf(siteless), listed("", ""))
    }

    @Test
    fun uploadUrlAndTokenFromJsAreUsedTogetherOrRefused() {
        initialize(experiments = """{"offlineMode":true}""")
        gate.countDown()
        val id = queue("a.png")
        // Asks the server for a siteless upload ticket; its JSON carries the uploadUrl and
        // uploadToken fields used below.
        val ticket = JsonParser.parseString(URL("${host.serverUrl}/siteless/upload/url?file_name=a.png&media_type=picture").readText()).asJsonObject
        start(id, params = """"siteless":true,"uploadUrl":"${ticket["uploadUrl"].asString}"""")
        // A URL given without a token is refused outright, and the error names both values, with
        // the token as null.
        assertEquals("error IllegalArgumentException: invalid uploadUrl (${ticket["uploadUrl"].asString}) or uploadToken (null)", host.lines.last())
        start(id, params = """"siteless":true,"uploadUrl":"${ticket["uploadUrl"].asString}","uploadToken":"${ticket["uploadToken"].asString}"""")
        until { events("OnMediaUploadDone").isNotEmpty() }
        // The request list holds just one POST, to the ticket's path, so the refused first start
        // sent nothing.
        assertEquals(listOf("POST ${URL(ticket["uploadUrl"].asString).path}?null"), requests)
        assertEquals("""event OnMediaUploadDone {"success":true,"uploadId":"$id"}""", events("OnMediaUploadDone").single())
    }

    @Test
    fun failedUploadIsPendingWhenOfflineUnlessTheServerRefusedIt() {
        initialize()
        gate.countDown()
        val refused = queue("a.png")
        val unavailable = queue("b.png")
        // Each round releases one upload, so round i waits for post number i + 1 and for two more
        // status events; round 0 covers 401 and round 1 covers 503.
        listOf(refused to 401, unavailable to 503).forEachIndexed { i, (id, code) ->
            val latch = CountDownLatch(1).also { hold.set(it) }
            host.run("""{"online":true}""")
            start(id)
            until { posted() == i + 1 }
            // The connection drops while the file is on its way, and the server answers with code
            host.run("""{"online":false}""")
            host.server.failNext(code)
            latch.countDown()
            until { events("OnMediaUploadStatusChanged").size == 2 * (i + 1) }
        }
        // A 401 makes the upload failed even though it is offline, while a 503 leaves it pending
        // for a later retry.
        assertEquals("failed", status(refused))
        assertEquals("pending", status(unavailable))
    }

    @Test
    fun cancellingAPendingOfflineUploadReportsItAndNothingIsSentLater() {
        val id = startOffline()
        host.run("""{"call":"RNMediaManager.cancelMediaUpload","args":["$id"]}""")
        // Going online and idling 1000 ms gives a pending upload its chance to be sent, so an
        // empty request list shows the cancel held.
        host.run("""{"online":true,"idle":1000}""")
        assertEquals("canceled", status(id))
        assertEquals(emptyList<String>(), requests)
    }

    @Test
    fun databasesOfVersions3To11MigrateTo12KeepingTheirRows() {
        // The columns each version added, from 4 on
        val added = listOf("`uploadState` TEXT NOT NULL DEFAULT 'FileUploadStatusNone'", "`sessionId` TEXT NOT NULL DEFAULT ''",
            "`batchMetaData` TEXT", "`source` TEXT NOT NULL DEFAULT ''", "`compressedVideoPath` TEXT", "`uploadUrl` TEXT, `uploadToken` TEXT",
            "`compressedVideoQuality` INTEGER", "`folderId` TEXT")
        // The row's uri must point at a real file, so the upload is written before any database is
        // built.
        val file = File(host.app.filesDir, "a.png").apply { writeText("x") }
        // The first host is closed so the database file can be dropped and rebuilt underneath it.
        host.close()
        for (version in 3..11) {
            host.app.deleteDatabase("media-manager-db")
            SQLiteDatabase.openOrCreateDatabase(host.app.getDatabasePath("media-manager-db").apply { parentFile!!.mkdirs() }, null).use { db ->
                db.execSQL("CREATE TABLE `media-thumbed-item` (`id` INTEGER NOT NULL, `isVideo` INTEGER NOT NULL, `dateAdded` INTEGER NOT NULL, " +
                    "`albumName` TEXT NOT NULL, `videoDuration` INTEGER NOT NULL, `mimeType` TEXT NOT NULL, `videoUrl` TEXT, `businessId` TEXT NOT NULL, " +
                    "`duration` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `orientation` INTEGER NOT NULL, `editedUri` TEXT, " +
                    "`uri` TEXT NOT NULL, `ratio` REAL NOT NULL${added.take(version - 3).joinToString("") { ", $it" }}, PRIMARY KEY(`id`))")
                // The single row uses the version number as its id, so each pass can check that
                // its own row came back.
                db.execSQL("INSERT INTO `media-thumbed-item` (id, isVideo, dateAdded, albumName, videoDuration, mimeType, businessId, duration, " +
                    "width, height, orientation, uri, ratio) VALUES (?, 0, 1, '', 0, 'image/png', 'site-1', '', 40, 30, 0, ?, 1.0)", arrayOf<Any>(version, file.path))
                // Sets SQLite's user_version, which tells the next open which schema version the
                // file is at.
                db.version = version
            }
            val restarted = Host()
            initialize(restarted)
            // Restoring runs in the background, so the test polls the new host until the uploader
            // lists something.
            until(restarted) { module(restarted).wixMediaUploader!!.getAllUploads().isNotEmpty() }
            val restored = module(restarted).wixMediaUploader!!.getAllUploads().single()
            // The row's id, business and uri are joined into one string, and the version is used
            // as the message, so a mismatch shows which version lost data.
            assertEquals("v$version", "v$version:${version}:site-1:${file.path}",
                "v$version:${restored.uploadId}:${restored.mediaThumbedItem.businessId}:${restored.mediaThumbedItem.uri}")
            // A restored upload comes back in an Error state, not as running.
            assertTrue(restored.uploadingState is UploadState.Error<*>)
            // Each version opens its own host, which must be closed before the next pass deletes
            // the database.
            restarted.close()
        }
    }
}
