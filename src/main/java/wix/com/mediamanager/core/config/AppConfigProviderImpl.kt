package wix.com.mediamanager.core.config

/**
 * All switches are off until updateExperiments sets them. Waiting for a connection checks every 3 s
 * for 30 s, then every 30 s for 5 min.
 */
class AppConfigProviderImpl : AppConfigProvider {
    @Volatile
    override var offlineMode = false
        private set
    @Volatile
    override var compressVideo = false
        private set
    @Volatile
    override var userMediaStorageLimits = false
        private set
    @Volatile
    override var folderTypeSelection = false
        private set
    @Volatile
    private var waitOnlineConfig = WaitOnlineAsyncConfig(30_000, 3_000, 300_000, 30_000)

    override fun getWaitForOnlineStepConfig() = waitOnlineConfig

    /**
     * Reads each switch and step under its own name, e.g. {"offlineMode": true,
     * "frequentlyChecksStepMs": 2000}. Absent or unreadable values keep the current setting.
     */
    fun updateExperiments(experiments: HashMap<String, Any?>) {
        fun flag(key: String, current: Boolean) = experiments[key]?.let { it as? Boolean ?: it.toString().toBooleanStrictOrNull() } ?: current
        fun millis(key: String, current: Long) = experiments[key]?.let { (it as? Number)?.toLong() ?: it.toString().toLongOrNull() }
            ?.takeIf { it > 0 } ?: current

        offlineMode = flag("offlineMode", offlineMode)
        compressVideo = flag("compressVideo", compressVideo)
        userMediaStorageLimits = flag("userMediaStorageLimits", userMediaStorageLimits)
        folderTypeSelection = flag("folderTypeSelection", folderTypeSelection)
        waitOnlineConfig = with(waitOnlineConfig) {
            WaitOnlineAsyncConfig(
                millis("frequentlyChecksTimeoutMs", frequentlyChecksTimeoutMs),
                millis("frequentlyChecksStepMs", frequentlyChecksStepMs),
                millis("rareChecksTimeoutMs", rareChecksTimeoutMs),
                millis("rareChecksStepMs", rareChecksStepMs)
            )
        }
    }
}
