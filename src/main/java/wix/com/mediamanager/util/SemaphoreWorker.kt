package wix.com.mediamanager.util

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore

/**
 * Runs work for one caller at a time per key: callers with the same key wait while it runs, so
 * work that skips what is already done (a cached token) is done once until that is undone.
 */
class SemaphoreWorker {
    private val semaphores = ConcurrentHashMap<String, Semaphore>()

    fun doOnce(key: String, work: () -> Unit) {
        val semaphore = semaphores.computeIfAbsent(key) { Semaphore(1) }
        semaphore.acquire()
        try {
            work()
        } finally {
            semaphore.release()
        }
    }
}
