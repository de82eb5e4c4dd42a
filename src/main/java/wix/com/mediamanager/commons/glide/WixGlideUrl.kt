package wix.com.mediamanager.commons.glide

import com.bumptech.glide.load.model.GlideUrl

/**
 * Loads url but caches under cacheKey, so the same media keeps one cache entry whatever URL it is
 * fetched from.
 */
class WixGlideUrl(url: String, private val cacheKey: String) : GlideUrl(url) {
    override fun getCacheKey(): String = cacheKey
}
