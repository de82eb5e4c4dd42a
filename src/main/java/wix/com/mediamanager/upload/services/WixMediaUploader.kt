/*
 * Manages media upload tasks from queueing to completion. It starts each upload on an upload pool
 * through the requests manager, stores it through a Room DAO, and reacts to the state changes each
 * task reports back. Tasks move between four concurrent maps: waitingTasks holds queued or
 * offline-pending tasks, tasksMap holds active or reloaded ones, jobsMap holds the Job of each
 * running upload, and sessionUploads keeps tasks once the job queue drains. In offline mode, an
 * upload started without a network is parked as pending. A network callback and an async online
 * wait then re-issue it. Status reaches JS only when a task's statusUID changes.
 */
package wix.com.mediamanager.upload.services

import com.androidnetworking.error.ANError
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import wix.com.mediamanager.bi.BiManager
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.core.config.AppConfigProvider
import wix.com.mediamanager.core.scheduler.CoroutinesSchedulerProvider
import wix.com.mediamanager.core.scheduler.CoroutinesSchedulerProviderImpl
import wix.com.mediamanager.mediaitem.models.MediaThumbedItem
import wix.com.mediamanager.mediaitem.roomdb.MediaThumbedItemDao
import wix.com.mediamanager.network.WixMediaRequestsManager
import wix.com.mediamanager.network.state.NetworkStateProvider
import wix.com.mediamanager.react_module.MediaManagerEventEmitter
import wix.com.mediamanager.upload.models.UploadState
import wix.com.mediamanager.upload.models.WixMediaUploadTask
import wix.com.mediamanager.usecase.media.MediaUseCase.LoadNotCompletedUploads
import wix.com.mediamanager.usecase.media.MediaUseCase.SendUploadSuccessToBi
import wix.com.mediamanager.usecase.media.MediaUseCase.SendUploadingState
import wix.com.mediamanager.usecase.media.MediaUseCase.UpdateMediaThumbedInDBItem
import wix.com.mediamanager.usecase.media.MediaUseCase.UploadStateForError
import wix.com.mediamanager.usecase.media.impl.SendUploadSuccessToBiUseCase
import wix.com.mediamanager.usecase.media.impl.SendUploadingStateUseCase
import wix.com.mediamanager.usecase.media.impl.UpdateMediaThumbedItemInDBUseCase
import wix.com.mediamanager.usecase.network.NetworkUseCase.WaitOnlineAsync
import wix.com.mediamanager.usecase.network.impl.UploadStateForErrorUseCase
import wix.com.mediamanager.util.Logger
import wix.com.mediamanager.util.getMediaItemType

/**
 * The default use cases are built from earlier constructor parameters, so mediaThumbDao,
 * schedulerProvider, networkStateProvider and jsEventEmitter feed them. Because
 * mediaFileUploaderCallback follows defaulted parameters, callers that skip a default must use
 * named arguments.
 */
class WixMediaUploader(
    private val wixMediaRequestsManager: WixMediaRequestsManager,
    private val mediaThumbDao: MediaThumbedItemDao,
    private val biManager: BiManager,
    private val jsEventEmitter: MediaManagerEventEmitter,
    private val appConfigProvider: AppConfigProvider,
    private val networkStateProvider: NetworkStateProvider,
    private val waitOnlineAsyncUseCase: WaitOnlineAsync,
    private val loadNotCompletedUploadsUseCase: LoadNotCompletedUploads,
    private val schedulerProvider: CoroutinesSchedulerProvider = CoroutinesSchedulerProviderImpl(),
    private val uploadStateForErrorUseCase: UploadStateForError = UploadStateForErrorUseCase(networkStateProvider),
    private val mediaFileUploaderCallback: MediaFileUploaderCallback,
    private val updateMediaThumbedItemInDBUseCase: UpdateMediaThumbedInDBItem = UpdateMediaThumbedItemInDBUseCase(
        mediaThumbDao,
        schedulerProvider
    ),
    private val sendUploadingStateUseCase: SendUploadingState = SendUploadingStateUseCase(jsEventEmitter),
    private val sendUploadSuccessToBiUseCase: SendUploadSuccessToBi = SendUploadSuccessToBiUseCase(jsEventEmitter)
) {
    // Mutated from the IO and upload pools as well as from the callers' threads.
    private val tasksMap = ConcurrentHashMap<Long, WixMediaUploadTask>()
    /**
     * Receives every tasksMap entry when a completion leaves jobsMap empty, so finished tasks stay
     * reachable through get() and status lookups.
     */
    private val sessionUploads = ConcurrentHashMap<Long, WixMediaUploadTask>()
    /**
     * One Job per running upload. An empty map is the signal used everywhere for the upload queue
     * being empty.
     */
    private val jobsMap = ConcurrentHashMap<Long, Job>()
    /**
     * Holds tasks created by queueForUpload and tasks parked as Pending in offline mode. These are
     * not counted in progress.
     */
    private val waitingTasks = ConcurrentHashMap<Long, WixMediaUploadTask>()

    /**
     * Non-null while an async online wait is subscribed. onOnlineConnectionRestore uses it as a
     * guard so that only one wait runs at a time.
     */
    private var waitOnlineAsyncDisposable: Disposable? = null

    /**
     * Registered by startListenForOnline. Going offline drops any in-flight wait, so the next
     * online event subscribes a fresh one.
     */
    private val onlineStateCallback = object : NetworkStateProvider.OnlineStateCallback {
        override fun onNetworkStateChanged(isOnline: Boolean) {
            if (isOnline) {
                onOnlineConnectionRestore()
            } else {
                waitOnlineAsyncDisposable?.dispose()
                waitOnlineAsyncDisposable = null
            }
        }
    }

    /**
     * Last statusUID posted per upload id, used by postTaskStatusChanged to suppress repeated
     * posts of the same status.
     */
    private val lastUploadState = ConcurrentHashMap<Long, String>()

    /**
     * Loading runs asynchronously on IO, so tasksMap may still be empty right after construction.
     */
    init {
        schedulerProvider.runOnIO {
            loadNotCompletedUploads()
            // Outside offline mode, reloaded tasks are only reported through the callback and are
            // not restarted here.
            if (!appConfigProvider.offlineMode && tasksMap.isNotEmpty()) {
                // mark that loading completed after app start with failedUploads
                mediaFileUploaderCallback.onStartWithFailedUploads()
            }
            if (appConfigProvider.offlineMode && tasksMap.isNotEmpty()) {
                // retries to failed pending uploads
                tasksMap.values.filter { it.uploadingState is UploadState.Pending }.forEach {
                    // Reloaded tasks have no observer, so retryPendingUpload attaches one before
                    // forcing the restart.
                    retryPendingUpload(it)
                }
            }
        }
    }

    /**
     * Creates a task without starting it. It lives only in waitingTasks until
     * startQueuedUploadByExternalId runs. Offline mode uses the createQueuedTask factory instead
     * of the constructor.
     */
    fun queueForUpload(mediaThumbedItem: MediaThumbedItem): WixMediaUploadTask {
        val task = if (appConfigProvider.offlineMode) {
            WixMediaUploadTask.createQueuedTask(
                mediaThumbedItem,
                appConfigProvider,
                uploadStateForErrorUseCase,
                sendUploadSuccessToBiUseCase
            )
        } else {
            WixMediaUploadTask(
                mediaThumbedItem,
                appConfigProvider,
                uploadStateForErrorUseCase,
                sendUploadSuccessToBiUseCase
            )
        }
        waitingTasks[task.uploadId] = task
        return task
    }

    /**
     * Replaces whatever task carried this external id. If the new task has the same uploadId, the
     * remove and put leave just the new one.
     */
    fun updateQueuedUploadByExtId(externalId: String, wixMediaUploadTask: WixMediaUploadTask) {
        getQueuedUploadByExternalId(externalId)?.let {
            waitingTasks.remove(it.uploadId)
        }
        waitingTasks[wixMediaUploadTask.uploadId] = wixMediaUploadTask
    }

    fun getQueuedUploadByExternalId(externalId: String): WixMediaUploadTask? {
        // Linear scan. With duplicate external ids, the first one in map iteration order wins.
        return waitingTasks.values.firstOrNull { it.externalUploadId == externalId }
    }

    fun getQueuedUploadByUploadId(uploadId: Long): WixMediaUploadTask? {
        return waitingTasks.values.firstOrNull { it.uploadId == uploadId }
    }

    fun retryFailedUploads() {
        // Keys are copied to a list because retryUpload removes entries from tasksMap during the
        // loop.
        failedUploadsMap().keys.toList().forEach {
            retryUpload(it)
        }
    }

    fun startQueuedUploadByExternalId(
        externalId: String,
        folderId: String?,
        nameSpace: String?,
        siteless: Boolean,
        privateAcl: Boolean = false,
        uploadUrl: String? = null,
        uploadToken: String? = null
    ): WixMediaUploadTask? {
        // Copies the session parameters onto the queued task and then runs the private upload. The
        // method returns null only when no queued task has this external id.
        getQueuedUploadByExternalId(externalId)?.let { task ->
            val existingUpload = waitingTasks[task.uploadId]!!
            with(existingUpload) {
                this.nameSpace = nameSpace
                this.siteless = siteless
                this.mediaThumbedItem.uploadUrl = uploadUrl
                this.mediaThumbedItem.uploadToken = uploadToken
                this.mediaThumbedItem.folderId = folderId
                // A false privateAcl leaves the task's current acl unchanged rather than resetting
                // it.
                if (privateAcl) {
                    this.acl = WixMediaUploadTask.AclType.PRIVATE
                }
                return upload(this)
            }
        }
        return null
    }

    /**
     * Bypasses the queue: a fresh task goes straight to the private upload.
     */
    fun upload(mediaThumbedItem: MediaThumbedItem): WixMediaUploadTask {
        return upload(WixMediaUploadTask(
            mediaThumbedItem,
            appConfigProvider,
            uploadStateForErrorUseCase,
            sendUploadSuccessToBiUseCase
        ))
    }

    /**
     * Drops the DB row and the request for the old id. The old Job entry is only removed from
     * jobsMap, not cancelled. The task is re-keyed in tasksMap only; it is neither stored nor
     * restarted under the new id here.
     */
    fun changeUploadId(oldUploadId: Long, newUploadId: Long) {
        println("changing task id ")
        mediaThumbDao.delete(oldUploadId)
        val task = tasksMap.remove(oldUploadId)
        jobsMap.remove(oldUploadId)
        wixMediaRequestsManager.cancelUpload(oldUploadId)
        sessionUploads.remove(oldUploadId)
        task?.changeUploadId(newUploadId)
        if (task != null) {
            tasksMap[newUploadId] = task
        }
        println("finish changing task id ")
    }

    /**
     * Returns null when the id is unknown or the task is not in Error and force is false. The task
     * must be removed from tasksMap first, because upload() returns any present non-error entry
     * unchanged. A forced retry of a Pending task would otherwise start nothing.
     */
    fun retryUpload(uploadId: Long, force: Boolean = false): WixMediaUploadTask? {
        return tasksMap[uploadId]?.let { task ->
            if (task.uploadingState is UploadState.Error<*> || force) {
                wixMediaRequestsManager.cancelUpload(uploadId)
                tasksMap.remove(uploadId)
                removeAndCancelUploadJob(uploadId)
                return upload(task)
            } else {
                null
            }
        }
    }

    /**
     * Outside offline mode, only tasksMap tasks can be cancelled, and queued-only tasks are
     * ignored. In offline mode, waitingTasks is searched too. The task is marked removed if it is
     * in Error, otherwise cancelled.
     */
    fun cancelUpload(uploadId: Long) {
        if (!appConfigProvider.offlineMode) {
            tasksMap[uploadId]?.let { task ->
                task.release()
                val job = jobsMap[uploadId]
                // Runs while the task is still in tasksMap, since deleteUploadFromDb looks it up
                // before the maps are cleared below.
                deleteUploadFromDb(uploadId)
                wixMediaRequestsManager.cancelUpload(uploadId)
                job?.let {
                    if (!job.isCancelled) {
                        job.cancelChildren()
                        job.cancel()
                    }
                }
                sessionUploads.remove(uploadId)
                tasksMap.remove(uploadId)
                jobsMap.remove(uploadId)
                // Fires after a cancel as well, whenever the last job entry is gone.
                if (jobsMap.isEmpty()) {
                    mediaFileUploaderCallback.onUploadQueueIsEmpty()
                }
            }
        } else {
            (tasksMap[uploadId] ?: this.waitingTasks[uploadId])?.let { task ->
                if (task.uploadingState is UploadState.Error<*>) {
                    task.removed()
                    // In offline mode, an errored task's observer was unregistered on error, so
                    // the new status is posted here directly.
                    postTaskStatusChanged(task)
                } else {
                    task.cancelled()
                }
                task.release()
                val job = jobsMap[uploadId]
                deleteUploadFromDb(uploadId)
                wixMediaRequestsManager.cancelUpload(uploadId)
                job?.let {
                    if (!job.isCancelled) {
                            job.cancelChildren()
                            job.cancel()
                        }
                }
                sessionUploads.remove(uploadId)
                tasksMap.remove(uploadId)
                this.waitingTasks.remove(uploadId)
                jobsMap.remove(uploadId)
                if (jobsMap.isEmpty()) {
                    mediaFileUploaderCallback.onUploadQueueIsEmpty()
                }
            }
        }
    }

    /**
     * Searches sessionUploads, then tasksMap. Tasks that exist only in waitingTasks are not found.
     */
    fun get(uploadId: Long) = getUploadTaskById(uploadId)

    fun taskCount() = tasksMap.size
    fun waitingCount() = waitingTasks.size
    fun sessionUploadsCount() = sessionUploads.size

    fun jobsCount() = jobsMap.size

    /**
     * Each active task goes through cancelUpload, so its DB row and any flagged files are deleted.
     * Entries only in waitingTasks stay in that map.
     */
    fun release() {
        // cancelUpload removes entries from tasksMap, so iterate over a copy
        tasksMap.values.toList().forEach { task -> cancelUpload(task.uploadId) }
        wixMediaRequestsManager.release()
        networkStateProvider.removeOnlineStateCallback(onlineStateCallback)
        waitOnlineAsyncDisposable?.dispose()
        waitOnlineAsyncDisposable = null
    }

    /**
     * Offline mode adds waiting tasks whose status is PENDING. Queued tasks that have not started
     * are left out.
     */
    fun getAllCurrentUploads(): List<WixMediaUploadTask> {
        return if (appConfigProvider.offlineMode) {
            mutableListOf<WixMediaUploadTask>().apply {
                addAll(tasksMap.values.toList())
                addAll(waitingTasks.values.filter { item -> item.uploadingState.statusUID == UploadState.PENDING })
            }
        } else {
            tasksMap.values.toList()
        }
    }

    fun getDb() = mediaThumbDao

    fun grantSiteTokenBeforeAllUploads() {
        log("granting siteToken for businessId ${wixMediaRequestsManager.mediaOptions.businessId}")
        wixMediaRequestsManager.obtainSiteToken()
    }

    /**
     * The HashSet merges tasks present in both maps. The order of the returned list is
     * unspecified.
     */
    fun getAllUploads(): List<WixMediaUploadTask> {
        val set = HashSet<WixMediaUploadTask>().apply {
            addAll(waitingTasks.values)
            addAll(tasksMap.values)
        }
        return set.toList()
    }

    private fun failedUploadsMap(): Map<Long, WixMediaUploadTask> {
        return tasksMap.filter { it.value.uploadingState is UploadState.Error<*> }
    }

    private fun upload(task: WixMediaUploadTask): WixMediaUploadTask {

        // Calling upload on a task already active and not in error returns the existing entry, so
        // no second job starts. An errored entry falls through and restarts.
        if (tasksMap.containsKey(task.uploadId) && tasksMap[task.uploadId]!!.uploadingState !is UploadState.Error<*>) {
            return getUploadTaskById(task.uploadId)!!
        }

        // A Pending task arriving from the online restore was already registered and stored when
        // it was parked. Skipping here avoids a second observer registration and a second insert.
        if (task.uploadingState !is UploadState.Pending) {
            task.registerUploadStateObserver(::onUploadStateChanges)
            storeUploadInDb(task)
        }

        // Offline mode with no network parks the task in waitingTasks and waits for connectivity.
        // Otherwise a job starts at once.
        if (appConfigProvider.offlineMode && !networkStateProvider.isOnline()) {
            Logger.log("Uploader - upload() pending media", tag = "offline")
            task.pending(true)
            updateMediaThumbedItemInDBUseCase.execute(task.mediaThumbedItem)
            this.waitingTasks[task.uploadId] = task
            startListenForOnline()
        } else {
            Logger.log("Uploader - upload() startUpload media", tag = "offline")
            task.uploading(true)
            tasksMap[task.uploadId] = task
            // The job is stored before the status post and the callback check below, so jobsMap
            // already counts it.
            jobsMap[task.uploadId] = startFileUploading(task)
            if (appConfigProvider.offlineMode) {
                updateMediaThumbedItemInDBUseCase.execute(task.mediaThumbedItem)
            }
        }
        postTaskStatusChanged(task)
        // Fires on every offline-mode upload call while any job runs, including when this task was
        // itself only parked as pending.
        if (appConfigProvider.offlineMode && jobsMap.isNotEmpty()) {
            mediaFileUploaderCallback.onNewUploadStarted()
        }
        return task
    }


    /**
     * The start time is stamped before the job is scheduled. Any exception thrown by
     * uploadMediaFile is wrapped in ANError and passed to task.onError instead of escaping the
     * pool. The BI start event is sent only if the call returns normally.
     */
    private fun startFileUploading(task: WixMediaUploadTask): Job {
        task.mediaThumbedItem.uploadStartTime = System.currentTimeMillis()
        return schedulerProvider.runOnUploadPool {
            try {
                if (appConfigProvider.offlineMode) {
                    // Offline mode passes the item's businessId explicitly.
                    wixMediaRequestsManager.uploadMediaFile(task, task.mediaThumbedItem.businessId)
                } else {
                    wixMediaRequestsManager.uploadMediaFile(task)
                }
                sendUploadingStartedBiEvent(task.mediaThumbedItem)
            } catch (e: Exception) {
                e.printStackTrace()
                task.onError(ANError(e))
            }
        }
    }

    /**
     * Skipped without batch metadata. The size is truncated to whole KB: 1,536,000 bytes gives
     * 1500, and 1000 bytes gives 0.
     */
    private fun sendUploadingStartedBiEvent(item: MediaThumbedItem) {
        if (item.batchMetaData == null) return
        val mediaSizeKb = (item.asFile().length() / 1024f).toInt()
        biManager.sendUploadingStarted(
            item.source,
            item.getMediaItemType(),
            mediaSizeKb,
            item.batchMetaData!!,
            item.compressedVideoQuality
        )
    }


    /**
     * Only tasks that are not namespaced, not siteless and have persistInDisk set get a DB row.
     * The existence check keeps retries, which run upload again, from inserting a duplicate.
     */
    private fun storeUploadInDb(task: WixMediaUploadTask) {
        if (task.nameSpace == null && (!task.siteless) && task.persistInDisk) {
            schedulerProvider.runOnUploadPool {
                val existing = mediaThumbDao.getById(task.uploadId)
                if (existing.isEmpty()) {
                    mediaThumbDao.insert(task.mediaThumbedItem)
                }
            }
        }
    }

    /**
     * Observer for every registered task. On Completed, once the last job ends, all of tasksMap,
     * errored tasks included, moves to sessionUploads. On Error, the task stays in tasksMap so
     * retries can find it. On Pending, the task moves to waitingTasks and online listening starts.
     */
    internal fun onUploadStateChanges(state: UploadState) {
        when (state) {
            is UploadState.Completed<*> -> {
                // BI is sent before any cleanup, because sendBiUploadSuccess reads the task from
                // tasksMap.
                sendBiUploadSuccess(state)
                deleteUploadFromDb(state.uploadId)
                removeAndCancelUploadJob(state.uploadId)
                if (jobsMap.isEmpty()) {
                    sessionUploads.putAll(tasksMap)
                    tasksMap.clear()
                    mediaFileUploaderCallback.onUploadQueueIsEmpty()
                }
            }
            is UploadState.Error<*> -> {
                // Also sent before cleanup, while the task is still in tasksMap. The callback
                // below may receive null when the task is not in tasksMap.
                sendFailedUploadBI(state)
                removeAndCancelUploadJob(state.uploadId)
                val task = tasksMap[state.uploadId]
                if (appConfigProvider.offlineMode && task != null) {
                    updateMediaThumbedItemInDBUseCase.execute(task.mediaThumbedItem)
                    task.unregisterUploadStateObserver(::onUploadStateChanges)
                }
                mediaFileUploaderCallback.onFileUploadFailed(task)
                if (jobsMap.isEmpty()) {
                    mediaFileUploaderCallback.onUploadQueueIsEmpty()
                }
            }
            is UploadState.Pending -> {
                // A pending task may be reported from either map, depending on whether it was
                // running or parked.
                val pendingTask = tasksMap[state.uploadId] ?: waitingTasks[state.uploadId]!!
                tasksMap.remove(pendingTask.uploadId)
                waitingTasks[state.uploadId] = pendingTask
                removeAndCancelUploadJob(state.uploadId)
                startListenForOnline()
                updateMediaThumbedItemInDBUseCase.execute(pendingTask.mediaThumbedItem)
                if (jobsMap.isEmpty()) {
                    mediaFileUploaderCallback.onUploadQueueIsEmpty()
                }
            }
            else -> {}
        }
        // Progress is recomputed after each state change, then the task is looked up in every map
        // so its status can be posted.
        publishProgress()
        // Returns without posting if the id is in none of the maps.
        val task = tasksMap[state.uploadId] ?: waitingTasks[state.uploadId] ?: sessionUploads[state.uploadId] ?: return
        postTaskStatusChanged(task)
    }

    /**
     * Example: two Uploading reports in a row post once. NONE and COMPLETED are recorded as last
     * state but never sent to JS.
     */
    private fun postTaskStatusChanged(task: WixMediaUploadTask) {
        if (task.uploadingState.statusUID != lastUploadState[task.uploadId]) {
            lastUploadState[task.uploadId] = task.uploadingState.statusUID
            if (task.uploadingState.statusUID != UploadState.NONE && task.uploadingState.statusUID != UploadState.COMPLETED) {
                sendUploadingStateUseCase.execute(task)
            }
        }
    }

    /**
     * sendMediaUploadFinished is sent even when the task is missing. The return below exits the
     * whole method, skipping only the batch event.
     */
    private fun sendBiUploadSuccess(state: UploadState) {
        biManager.sendMediaUploadFinished()
        tasksMap[state.uploadId]?.let {
            val item = it.mediaThumbedItem
            val mediaSizeKb = (item.asFile().length() / 1024f).toInt()
            biManager.sendUploadMediaSuccess(
                item.businessId,
                item.id.toString(),
                item.processTime.toInt(),
                mediaSizeKb,
                item.asFile().extension,
                item.uploadTime.toInt(),
                item.id.toString(),
                item.width,
                item.height,
                it.isSecureMedia()
            )
            if (item.batchMetaData == null) return
            biManager.sendUploadingFinished(
                item.source,
                item.getMediaItemType(),
                mediaSizeKb,
                item.batchMetaData!!,
                item.compressedVideoQuality
            )
        }
    }

    /**
     * Falls back to "exception is null" when either the error or its message is null.
     */
    private fun sendFailedUploadBI(e: UploadState.Error<*>) {
        tasksMap[e.uploadId]?.let {
            val item = it.mediaThumbedItem
            val mediaSizeKb = (item.asFile().length() / 1024f).toInt()
            biManager.sendUploadMediaFailed(
                e.error?.message ?: "exception is null",
                item.height,
                item.processTime.toInt(),
                mediaSizeKb,
                item.asFile().extension,
                item.uploadTime.toInt(),
                item.id.toString(),
                item.width,
                it.isSecureMedia()
            )
        }
    }

    /**
     * Does nothing if the id has no job.
     */
    private fun removeAndCancelUploadJob(uploadId: Long) {
        jobsMap.remove(uploadId)?.cancel()
    }

    private fun deleteUploadFromDb(uploadId: Long) {
        // The task is looked up before the IO block runs, as a cancel removes it from the maps
        // right after this call.
        val task = getUploadTaskById(uploadId)
        schedulerProvider.runOnIO {
            mediaThumbDao.delete(uploadId)
            // The source file is deleted only when the task asks for it. A compressed copy is
            // deleted separately.
            if (task?.shouldDeleteAfterUpload() == true) {
                task.mediaThumbedItem.asFile().delete()
            }
            if(task?.hasCompressedVideoForUploading() == true) {
                task.mediaThumbedItem.compressedVideoFile?.delete()
            }
        }
    }

    /**
     * Averages lastProgress over tasksMap, including errored and reloaded tasks. For 20, 50 and 80
     * the result is 50. An empty map averages to NaN, which toInt turns into 0.
     */
    private fun publishProgress() {
        val avg = tasksMap.map { task -> task.value.lastProgress }.average()
        Logger.log(
            tasksMap.map { task -> task.value.lastProgress }.joinToString(" , "),
            tag = TAG
        )
        mediaFileUploaderCallback.onUploadingProgress(avg.toInt())
    }

    /**
     * sessionUploads is checked first, so its entry wins when an id is in both maps.
     */
    private fun getUploadTaskById(uploadId: Long): WixMediaUploadTask? {
        return sessionUploads[uploadId] ?: tasksMap[uploadId]
    }

    /**
     * Reloaded tasks are put into tasksMap without observers. Observers are attached only when a
     * retry runs.
     */
    private fun loadNotCompletedUploads() {
        val notCompletedPair = loadNotCompletedUploadsUseCase.execute()
        tasksMap.putAll(notCompletedPair)
        Logger.log(notCompletedPair.entries.joinToString(","), tag = TAG)
    }

    /**
     * Adds the callback on every call and starts the provider only if it is not yet running.
     */
    private fun startListenForOnline() {
        networkStateProvider.addOnlineStateCallback(onlineStateCallback)
        if (!networkStateProvider.isStarted()) {
            networkStateProvider.start()
        }
    }

    private fun onOnlineConnectionRestore() {
        // While a wait is in flight, further online events are ignored.
        if (waitOnlineAsyncDisposable != null) return

        waitOnlineAsyncDisposable = waitOnlineAsyncUseCase.execute().subscribe(
            ::onOnlineConnectionAsyncWaitResult,
            ::onOnlineConnectionAsyncWaitError
        )
    }

    private fun onOnlineConnectionAsyncWaitResult(connected: Boolean) {
        Logger.log("onOnlineConnectionAsyncWaitResult() - $connected", tag = "offline")
        // Cleared before the check, so a later online event can start a new wait even when this
        // one reports false.
        waitOnlineAsyncDisposable = null
        //recheck then retrieve
        if (!connected) return
        // Only the tasks parked as pending go out; finished and merely queued tasks stay as they
        // are. The filter makes a copy, as waitingTasks is modified inside the loop.
        waitingTasks.values.filter { it.uploadingState is UploadState.Pending }.forEach { task ->
            upload(task)
            // Removal happens after upload. On the online path upload places the task in tasksMap;
            // if the network dropped again, upload re-adds it here first, and this line then
            // removes it.
            waitingTasks.remove(task.uploadId)
        }
    }

    private fun onOnlineConnectionAsyncWaitError(e: Throwable) {
        // Clearing the guard lets the next online event subscribe again.
        waitOnlineAsyncDisposable = null
        e.printStackTrace()
    }

    private fun retryPendingUpload(task: WixMediaUploadTask) {
        task.registerUploadStateObserver(::onUploadStateChanges)
        // force bypasses retryUpload's Error check, so Pending and other non-error tasks restart
        // too.
        retryUpload(task.uploadId, force = true)
    }

    /**
     * Null when no online wait is in flight.
     */
    fun waitOnlineAsyncDisposable(): Disposable? = waitOnlineAsyncDisposable

    companion object {
        private const val TAG = "WixUploaderIntern"
    }
}
