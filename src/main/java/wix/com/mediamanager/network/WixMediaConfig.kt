/*
 * Holds media backend base URLs and a per-site token map, with defaults from both the companion
 * instance and the no-argument constructor. It prints as JSON via WixGsonParser. Equality and
 * hashing use only the media and app-state URLs, which are the same two that the localhost rewrite
 * edits.
 */
package wix.com.mediamanager.network

import com.google.gson.annotations.SerializedName
import wix.com.mediamanager.commons.WixGsonParser

open class WixMediaConfig constructor(
    var wixMediaBaseURL: String,
    var appStateMediaAPIBaseURL: String,
    var fileVideoBaseURL: String,
    var fileOtherBaseURL: String,
    @SerializedName("sitelessUploadBaseURL") val sitelessURL: String,
    var siteToken: MutableMap<String, String> = mutableMapOf()
) {
    companion object {
        /**
         * One shared instance whose var fields are mutable, so any edit reaches every holder of
         * it.
         */
        val DEFAULT_BACKEND_CONFIG = WixMediaConfig(
            wixMediaBaseURL = "https://files.mediahost.example",
            appStateMediaAPIBaseURL = "https://apps.mediahost.example/app-state/api/v1/media",
            fileVideoBaseURL = "https://static.mediacdn.example/media",
            fileOtherBaseURL = "https://video.mediacdn.example/video",
            sitelessURL = "https://www.mediahost.example/_api/account-settings-server/media-platform/upload-url"
        )
    }

    /**
     * Same defaults as DEFAULT_BACKEND_CONFIG, but a new object with its own empty siteToken map.
     */
    constructor() : this(
        wixMediaBaseURL = "https://files.mediahost.example",
        appStateMediaAPIBaseURL = "https://apps.mediahost.example/app-state/api/v1/media",
        fileVideoBaseURL = "https://static.mediacdn.example/media",
        fileOtherBaseURL = "https://video.mediacdn.example/video",
        sitelessURL = "https://www.mediahost.example/_api/account-settings-server/media-platform/upload-url",
        siteToken = LinkedHashMap()
    )

    override fun toString() = WixGsonParser.gson.toJson(this)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match, so a subclass instance never equals a plain WixMediaConfig.
        if (javaClass != other?.javaClass) return false

        other as WixMediaConfig

        if (wixMediaBaseURL != other.wixMediaBaseURL) return false
        if (appStateMediaAPIBaseURL != other.appStateMediaAPIBaseURL) return false

        return true
    }

    override fun hashCode(): Int {
        var result = wixMediaBaseURL.hashCode()
        result = 31 * result + appStateMediaAPIBaseURL.hashCode()
        return result
    }

    // Points localhost urls at the emulator's host loopback address
    fun checkForLocalhostAndChangeIt() {
        // The lowercased check plus the ignoreCase replace match any casing, such as LOCALHOST.
        // Both edited URLs feed hashCode, so a config kept in a hash-based collection is no longer
        // found by lookup after this runs.
        if (appStateMediaAPIBaseURL.lowercase().contains("localhost"))
            appStateMediaAPIBaseURL = appStateMediaAPIBaseURL.replace("localhost", "10.0.2.2", true)

        if (wixMediaBaseURL.lowercase().contains("localhost"))
            wixMediaBaseURL = wixMediaBaseURL.replace("localhost", "10.0.2.2", true)
    }
}
