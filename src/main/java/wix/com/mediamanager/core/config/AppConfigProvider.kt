package wix.com.mediamanager.core.config

/**
 * Feature switches the host app sets through experiments.
 */
interface AppConfigProvider {
    val offlineMode: Boolean
    val compressVideo: Boolean
    val userMediaStorageLimits: Boolean
    val folderTypeSelection: Boolean

    fun getWaitForOnlineStepConfig(): WaitOnlineAsyncConfig
}
