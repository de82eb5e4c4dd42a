package wix.com.mediamanager.react_module

import wix.com.mediamanager.commons.models.MediaManagerRnModuleConfig

/**
 * The test ids JS hands over in the config, set as view tags. An unknown key gives null.
 */
object WixTestIds {
    private val testIds = mutableMapOf<String, String>()

    fun init(moduleConfig: MediaManagerRnModuleConfig) {
        testIds.clear()
        testIds.putAll(moduleConfig.testIDs)
    }

    operator fun get(key: String): String? = testIds[key]
}
