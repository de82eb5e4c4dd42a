package wix.com.mediamanager.react_module

import wix.com.mediamanager.commons.models.MediaManagerRnModuleConfig

/**
 * The localized strings JS hands over in the config. A key with no string reads as the key itself.
 */
object WixStrings {
    private val strings = mutableMapOf<String, String>()

    fun init(moduleConfig: MediaManagerRnModuleConfig) {
        strings.clear()
        strings.putAll(moduleConfig.localizedStrings)
    }

    operator fun get(key: String): String = strings[key] ?: key

    /**
     * Replaces every placeholder key of params, e.g. "{{limit}}", with its value.
     */
    fun getFormated(key: String, params: Map<String, String>): String =
        params.entries.fold(get(key)) { text, (placeholder, value) -> text.replace(placeholder, value) }
}
