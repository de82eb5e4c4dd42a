package wix.com.mediamanager.commons.views

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.PathShape

/**
 * Placeholder art drawn in code: one solid shape each. The triangle points at degrees (0 points
 * right, 90 down, 180 left).
 */
internal fun triangleIcon(color: Int, degrees: Float): Drawable {
    val path = Path().apply {
        moveTo(0.25f, 0.15f)
        lineTo(0.85f, 0.5f)
        lineTo(0.25f, 0.85f)
        close()
        transform(Matrix().apply { setRotate(degrees, 0.5f, 0.5f) })
    }
    return ShapeDrawable(PathShape(path, 1f, 1f)).apply { paint.color = color; sized() }
}

internal fun circleIcon(color: Int): Drawable = ShapeDrawable(OvalShape()).apply { paint.color = color; sized() }

// An ImageView draws nothing of a drawable without an intrinsic size; it scales this one to fit.
private fun ShapeDrawable.sized() {
    intrinsicWidth = 24
    intrinsicHeight = 24
}
