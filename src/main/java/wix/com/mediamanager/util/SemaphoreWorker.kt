package wix.com.mediamanager.util

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore

/**
 * Runs work at most once per key. Callers with the same key wait while it runs; once it has
 * finished without throwing, later calls skip it. Work that threw runs again on the next call.
 */
class SemaphoreWorker {
    private val semaphores = ConcurrentHashMap<String, Semaphore>()
    private val doneKeys = ConcurrentHashMap.newKeySet<String>()

    fun doOnce(key: String, work: () -> Unit) {
        if (doneKeys.contains(key)) return
        val semaphore = semaphores.computeIfAbsent(key) { Semaphore(1) }
        semaphore.acquire()
        try {
            if (!doneKeys.contains(key)) {
                work()
                doneKeys.add(key)
            }
        } finally {
            semaphore.release()
        }
    }
}
