/*
 * Keeps a process-wide cache of icon drawables named in the module config, looked up by config
 * key. init turns each file name into a drawable resource id, records the key with that id as a
 * string, and asks Glide to preload each id at 24dp. Each successful load stores its drawable
 * under the id string. get goes from key to id string to drawable, so it returns null until that
 * image's preload has finished.
 */
package wix.com.mediamanager.react_module

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import wix.com.mediamanager.commons.extensions.dip
import wix.com.mediamanager.commons.models.MediaManagerRnModuleConfig

object WixImages : RequestListener<Drawable> {

    private const val DEFAULT_ICON_SIZE_DP = 24

    private val iconsMap = mutableMapOf<String, Drawable>()
    private val keyResIdMap = mutableMapOf<String, String>()

    fun init(context: Context, moduleConfig: MediaManagerRnModuleConfig) {
        val map = moduleConfig.images.map {
            // getIdentifier returns 0 when no drawable has that name, so such a key maps to "0".
            it.key to it.value.getDrawableIdByFileName(context).toString()
        }.toMap()

        keyResIdMap.putAll(map)

        loadImagesAndCacheThem(map, context)
    }

    private fun String.getDrawableIdByFileName(context: Context) =
        context.resources.getIdentifier(this, "drawable", context.packageName)

    private fun loadImagesAndCacheThem(map: Map<String, String>, context: Context) {

        // This is launched and not awaited, so init returns before any image is cached.
        GlobalScope.launch(Dispatchers.Main) {
            map.values.forEach {
                Glide.with(context)
                    .load(it.toInt())
                    .listener(this@WixImages)
                    .preload(context.dip(DEFAULT_ICON_SIZE_DP), context.dip(DEFAULT_ICON_SIZE_DP))
            }
        }
    }

    operator fun get(key: String): Drawable? {
        // For example, key close maps to ic_close with id 42, stored as "42", and after the
        // preload, get("close") returns iconsMap["42"].
        return keyResIdMap[key]?.let { iconsMap[it] }
    }

    operator fun plusAssign(pair: Pair<String, Drawable>) {
        iconsMap[pair.first] = pair.second
    }


    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        e?.printStackTrace()
        // Returning true marks the failure as handled, so Glide does not notify the target.
        return true
    }

    override fun onResourceReady(drawable: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        // model is the Int resource id given to load, so its string form matches the keyResIdMap
        // values.
        plusAssign(model.toString() to drawable)
        return true
    }
}
