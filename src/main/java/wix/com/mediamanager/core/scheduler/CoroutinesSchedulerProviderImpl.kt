package wix.com.mediamanager.core.scheduler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * IO work runs on the IO pool; uploads share a pool of UPLOAD_POOL_SIZE threads, so at most that
 * many run at once.
 */
class CoroutinesSchedulerProviderImpl : CoroutinesSchedulerProvider {
    private val scope = CoroutineScope(SupervisorJob())

    @OptIn(ExperimentalCoroutinesApi::class)
    private val uploadDispatcher = Dispatchers.IO.limitedParallelism(UPLOAD_POOL_SIZE)

    override fun runOnIO(task: suspend () -> Unit): Job = scope.launch(Dispatchers.IO) { task() }

    override fun runOnUploadPool(task: suspend () -> Unit): Job = scope.launch(uploadDispatcher) { task() }

    private companion object {
        const val UPLOAD_POOL_SIZE = 3
    }
}
