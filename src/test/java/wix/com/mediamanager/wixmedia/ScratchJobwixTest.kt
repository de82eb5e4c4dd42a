package wix.com.mediamanager.wixmedia

import android.app.DownloadManager
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import wix.com.mediamanager.example.Host
import wix.com.mediamanager.example.HostTest

class ScratchJobwixTest : HostTest() {
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
    @Test
    fun scratch() {
        val host = Host()
        java.io.File("/tmp/jw/init.jsonl").readLines().forEach { host.run(it) }
        host.run("""{"open":"MediaManager.WixMedia","props":{"businessId":"site-2","mediaType":"All","dominantColor":-14575885},"idle":2000}""")
        host.run("""{"click":"WixMedia","position":0}""")
        host.run("""{"open":"MediaManager.WixMediaPreview","props":{"startPosition":0},"idle":1000}""")
        host.run("""{"click":"ImageView","index":2}""")
        host.run("""{"permission":"grant","idle":1500}""")
        val dm = host.app.getSystemService(DownloadManager::class.java)!!
        println("count=${shadowOf(dm).requestCount}")
        host.run("""{"downloads":"progress","idle":800}""")
        @Suppress("UNCHECKED_CAST")
        val id = (org.robolectric.shadows.ShadowDownloadManager::class.java.getDeclaredField("requestMap").apply { isAccessible = true }.get(null) as Map<Long, Any>).keys.first()
        println("id=$id")
        try { dm.query(DownloadManager.Query().setFilterById(id)).let { c -> println("n=${c.count}"); c.moveToFirst(); println(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)); println(c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))) } } catch (e: Throwable) { e.printStackTrace(System.out) }
        dm.query(DownloadManager.Query().setFilterById(id)).let { c -> if (c.moveToFirst()) println(listOf(DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES).map { k -> k + "=" + c.getInt(c.getColumnIndex(k)) }) else println("no row") }
        println("bars=" + all(host.activity.window.decorView).filterIsInstance<ProgressBar>().map { "${it.javaClass.simpleName} ${it.progress} ${it.max}" })
    }
}
