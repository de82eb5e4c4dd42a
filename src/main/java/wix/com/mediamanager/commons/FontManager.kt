package wix.com.mediamanager.commons

import android.content.Context
import android.graphics.Typeface

/**
 * The typefaces the views use. Until init runs they are the platform defaults; init loads the system
 * font families by name.
 */
object FontManager {
    var medium: Typeface = Typeface.DEFAULT
        private set
    var bold: Typeface = Typeface.DEFAULT_BOLD
        private set
    var bodySmall: Typeface = Typeface.DEFAULT
        private set

    @Suppress("UNUSED_PARAMETER")
    fun init(context: Context) {
        medium = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        bold = Typeface.create("sans-serif", Typeface.BOLD)
        bodySmall = Typeface.create("sans-serif", Typeface.NORMAL)
    }
}
