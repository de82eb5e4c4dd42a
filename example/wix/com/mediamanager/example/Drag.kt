package wix.com.mediamanager.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.robolectric.shadows.ShadowView

/**
 * The `drag` step: a finger put on the middle of [view] and moved by (dx, dy) px in ten steps, then lifted. Then
 * frames are drawn for 400 ms as a display would: view animations (a refresh spinner's) run as they draw, and only
 * then does the view see them end.
 */
fun Host.drag(view: View, dx: Float, dy: Float) {
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val x = at[0] + view.width / 2f
    val y = at[1] + view.height / 2f
    val down = SystemClock.uptimeMillis()
    fun send(action: Int, f: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * f, y + dy * f, 0)
        .also { activity.window.decorView.dispatchTouchEvent(it) }.recycle()
    ShadowView.setUseRealViewAnimations(true)
    send(MotionEvent.ACTION_DOWN, 0f)
    for (i in 1..10) {
        idle(16)
        send(MotionEvent.ACTION_MOVE, i / 10f)
    }
    send(MotionEvent.ACTION_UP, 1f)
    val root = activity.window.decorView
    val info = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }.get(root)
    val drawingTime = info.javaClass.getDeclaredField("mDrawingTime").apply { isAccessible = true }
    val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
    repeat(25) {
        idle(16)
        drawingTime.setLong(info, SystemClock.uptimeMillis())
        root.draw(canvas)
    }
    ShadowView.setUseRealViewAnimations(false)
}
