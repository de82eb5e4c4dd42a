package wix.com.mediamanager

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * The Lottie progress animations as JSON, drawn in the colour last given to changeColor (black
 * until then). progressAnimString fills a ring from 0 to 100% over its frames, so a progress
 * fraction shows as that much ring; the indeterminate one spins a quarter ring.
 */
object ProgressAnimStringCache {
    private const val COLOR_TOKEN = "%COLOR%"
    private const val RING_LAYER = """{"ddd":0,"ind":1,"ty":4,"nm":"ring","sr":1,"ao":0,"ip":0,"op":60,"st":0,"bm":0,
"ks":{"o":{"a":0,"k":100},"r":%ROTATION%,"p":{"a":0,"k":[50,50,0]},"a":{"a":0,"k":[0,0,0]},"s":{"a":0,"k":[100,100,100]}},
"shapes":[{"ty":"el","nm":"circle","d":1,"s":{"a":0,"k":[80,80]},"p":{"a":0,"k":[0,0]}},
{"ty":"st","nm":"stroke","c":{"a":0,"k":[$COLOR_TOKEN]},"o":{"a":0,"k":100},"w":{"a":0,"k":8},"lc":2,"lj":1,"ml":4},
{"ty":"tm","nm":"trim","s":{"a":0,"k":0},"e":%TRIM_END%,"o":{"a":0,"k":0},"m":1}]}"""
    private const val ANIMATION = """{"v":"5.5.2","fr":30,"ip":0,"op":60,"w":100,"h":100,"nm":"progress","ddd":0,"assets":[],"layers":[%LAYER%]}"""

    private val progressTemplate = ANIMATION.replace("%LAYER%", RING_LAYER)
        .replace("%ROTATION%", """{"a":0,"k":0}""")
        .replace("%TRIM_END%", """{"a":1,"k":[{"t":0,"s":[0]},{"t":60,"s":[100]}]}""")
    private val indeterminateTemplate = ANIMATION.replace("%LAYER%", RING_LAYER)
        .replace("%ROTATION%", """{"a":1,"k":[{"t":0,"s":[0]},{"t":60,"s":[360]}]}""")
        .replace("%TRIM_END%", """{"a":0,"k":25}""")

    @Volatile
    var progressAnimString: String = colored(progressTemplate, Color.BLACK)
        private set

    @Volatile
    private var indeterminateAnim: String = colored(indeterminateTemplate, Color.BLACK)

    fun getIndeterminateProgressAnimString(): String = indeterminateAnim

    fun changeColor(@ColorInt color: Int) {
        progressAnimString = colored(progressTemplate, color)
        indeterminateAnim = colored(indeterminateTemplate, color)
    }

    private fun colored(template: String, @ColorInt color: Int) = template.replace(
        COLOR_TOKEN,
        listOf(Color.red(color), Color.green(color), Color.blue(color)).joinToString(",") { "%.4f".format(java.util.Locale.US, it / 255f) } + ",1"
    )
}
