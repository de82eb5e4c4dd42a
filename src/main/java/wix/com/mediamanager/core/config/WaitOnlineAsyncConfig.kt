/*
 * Holds two timeout and step pairs, in milliseconds, for frequent and rare checks.
 */
package wix.com.mediamanager.core.config

data class WaitOnlineAsyncConfig(
        val frequentlyChecksTimeoutMs: Long,
        val frequentlyChecksStepMs: Long,
        val rareChecksTimeoutMs: Long,
        val rareChecksStepMs: Long
)
