package wix.com.mediamanager.wixmedia

import android.view.View
import android.view.ViewGroup
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import wix.com.mediamanager.example.Host
import wix.com.mediamanager.example.HostTest

class ScratchJobwixTest : HostTest() {
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
    @Test
    fun scratch() {
        val host = Host()
        java.io.File("/tmp/jw/init.jsonl").readLines().forEach { host.run(it) }
        host.run("""{"open":"MediaManager.WixMedia","props":{"businessId":"site-2","mediaType":"All","dominantColor":-14575885},"idle":2000}""")
        host.run("""{"click":"WixMedia","position":1}""")
        try { host.open("MediaManager.WixMediaPreview", com.google.gson.JsonParser.parseString("{\"startPosition\":1}").asJsonObject) } catch (e: Throwable) { e.printStackTrace(System.out) }
        host.idle(2000)
        all(host.activity.window.decorView).filterIsInstance<android.widget.ImageView>().forEach { v -> println("  ${v.javaClass.simpleName} ${v.drawable} ${v.drawable?.bounds} ${v.imageMatrix} sc=${v.scaleType}") }
        val ov = all(host.activity.window.decorView).first { it.javaClass.simpleName == "ActionsOverlayView" }
        val bm = android.graphics.Bitmap.createBitmap(540, 960, android.graphics.Bitmap.Config.ARGB_8888)
        ov.draw(android.graphics.Canvas(bm))
        println("px=" + Integer.toHexString(bm.getPixel(36, 36)) + " " + Integer.toHexString(bm.getPixel(432, 36))+ " " + Integer.toHexString(bm.getPixel(5, 5)))
        val iv = all(ov).filterIsInstance<android.widget.ImageView>()[1]
        val bm2 = android.graphics.Bitmap.createBitmap(72, 72, android.graphics.Bitmap.Config.ARGB_8888)
        iv.draw(android.graphics.Canvas(bm2))
        println("iv px=" + Integer.toHexString(bm2.getPixel(36, 36)) + " nz=" + (0 until 72).sumOf { x -> (0 until 72).count { y -> bm2.getPixel(x, y) != 0 } } + " pad=${iv.paddingLeft} dw=${iv.drawable.intrinsicWidth} b=${iv.drawable.bounds} vis=${iv.drawable.isVisible} alpha=${iv.drawable.alpha} imgAlpha=${iv.imageAlpha}")
        iv.drawable.draw(android.graphics.Canvas(bm2))
        println("direct nz=" + (0 until 72).sumOf { x -> (0 until 72).count { y -> bm2.getPixel(x, y) != 0 } })
        val d = android.graphics.drawable.ShapeDrawable(android.graphics.drawable.shapes.OvalShape()).apply { paint.color = -1; setBounds(0,0,36,36) }
        val bm3 = android.graphics.Bitmap.createBitmap(36, 36, android.graphics.Bitmap.Config.ARGB_8888)
        d.draw(android.graphics.Canvas(bm3))
        println("d px=" + Integer.toHexString(bm3.getPixel(18, 18)))
    }
}
