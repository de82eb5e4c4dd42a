package wix.com.mediamanager.core.scheduler

import kotlinx.coroutines.Job

interface CoroutinesSchedulerProvider {
    fun runOnIO(task: suspend () -> Unit): Job
    fun runOnUploadPool(task: suspend () -> Unit): Job
}
