/*
 * Downloads URLs through the Android DownloadManager into a folder under the public DCIM directory
 * and reports progress and completion through callbacks keyed by the id that
 * DownloadManager.enqueue returns. download records the expected file path and both callbacks,
 * then starts a coroutine that polls the download's row every 200 ms and turns its byte counts
 * into a percentage. Completion arrives separately: a WixDownloadManagerReceiver, which must first
 * be registered with registerDownloadManagerReceiver, calls the completion callback and then
 * removes both callbacks and cancels the polling job. isCompleted depends on that removal, since
 * it treats a known path without a completion callback as finished.
 */
package wix.com.mediamanager.downloader.models

import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import wix.com.mediamanager.commons.log

@Suppress("BlockingMethodInNonBlockingContext")
class AndroidDownloader(context: Context) : BaseWixDownloader {

    /**
     * Shared by enqueue, query, remove and the receiver, so every id refers to this system
     * service.
     */
    private val downloadManager =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    /**
     * All maps are keyed by the id that DownloadManager.enqueue returns. An id with a path but no
     * completion callback counts as finished. The polling jobs read them on the IO pool.
     */
    private val completedCallbacks = ConcurrentHashMap<Long, (Long) -> Unit>()
    /**
     * Presence of an entry also keeps that id's polling loop running; removing it ends the loop at
     * its next check.
     */
    private val progressCallbacks = ConcurrentHashMap<Long, (Long, Float) -> Unit>()
    /**
     * Holds each polling coroutine so that cancellation can stop it during its delay.
     */
    private val progressJobs = ConcurrentHashMap<Long, Job>()
    /**
     * Null means no receiver is registered, which lets registration happen only once until
     * unregisterReceiver resets it.
     */
    private var wixDownloadManagerReceiver: WixDownloadManagerReceiver? = null
    private val downloadIdToLocalPath = ConcurrentHashMap<Long, String>()

    /**
     * The completion callback runs only while it is still stored, so a cancelled or cleared
     * download is not reported. The stored path is kept, which lets isCompleted return true
     * afterwards.
     */
    private fun createDownloadManagerReceiver() =
        WixDownloadManagerReceiver(downloadManager) { downloadId ->
            if (completedCallbacks.containsKey(downloadId)) {
                completedCallbacks[downloadId]!!.invoke(downloadId)
            }
            removeCallbacksAndStopProgressJob(downloadId)

        }

    fun registerDownloadManagerReceiver(context: Context?) {
        if (wixDownloadManagerReceiver == null) {
            wixDownloadManagerReceiver = createDownloadManagerReceiver()
            context?.registerReceiver(
                wixDownloadManagerReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
        }
    }

    /**
     * Resetting the field lets a later registerDownloadManagerReceiver call create and register a
     * new receiver.
     */
    fun unregisterReceiver(context: Context?) {
        wixDownloadManagerReceiver?.let {
            context?.unregisterReceiver(it)
            wixDownloadManagerReceiver = null
        }
    }

    /**
     * Local state is dropped before the system removal, so the id is forgotten even when remove
     * does not report exactly one removed download.
     */
    override fun cancelDownloadById(downloadId: Long): Boolean {
        removeCallbacksAndStopProgressJob(downloadId)
        downloadIdToLocalPath.remove(downloadId)
        return downloadManager.remove(downloadId) == 1
    }

    /**
     * Returns true only when the path is known, the receiver has already consumed the completion
     * callback and the file exists on disk. While a download is still running its callback is
     * stored, so the result is false.
     */
    override fun isCompleted(downloadId: Long): Boolean {
        val path = downloadIdToLocalPath[downloadId]
        path?.let {
            if (!completedCallbacks.containsKey(downloadId)) {
                val file = File(path)
                return file.exists()
            }
        }
        return false
    }

    override fun download(
        url: String,
        ext: String,
        downloadProgressCallback: (Long, Float) -> Unit,
        completionCallback: (Long) -> Unit
    ): Long {
        val request = DownloadManager.Request(Uri.parse(url))
        // The millisecond timestamp gives each download its own name: ext "jpg" yields "Wix Media
        // Downloads/WixMediafile_<millis>.jpg".
        val fileName =
            "Wix Media Downloads/WixMediafile_${System.currentTimeMillis()}.$ext"
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, fileName)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        val downloadId = downloadManager.enqueue(request)
        // Rebuilds the same directory and name as the request destination, because the path is
        // recorded here rather than read back from DownloadManager.
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
            fileName
        )
        downloadIdToLocalPath[downloadId] = file.absolutePath
        completedCallbacks[downloadId] = completionCallback
        // Both callbacks must be stored before prepareProgress runs, or the polling loop would
        // find no progress callback and exit at once.
        progressCallbacks[downloadId] = downloadProgressCallback
        prepareProgress(downloadId)
        return downloadId
    }

    override fun getLocalPathForDownloadId(downloadId: Long): String? =
        downloadIdToLocalPath[downloadId]

    override fun clear() {
        super.clear()
        completedCallbacks.clear()
        progressCallbacks.clear()
        downloadIdToLocalPath.clear()
        // The jobs are not cancelled here, but each loop ends at its next check because
        // progressCallbacks is now empty.
        progressJobs.clear()
    }


    private fun prepareProgress(downloadId: Long) {
        // The job runs in GlobalScope and is therefore not tied to any lifecycle, so it stops only
        // when its loop ends or it is cancelled through progressJobs.
        val progressJob = GlobalScope.launch(Dispatchers.IO) {
            var shouldPublishProgress = true
            // Poll the download until it ends or its callbacks are removed
            while (shouldPublishProgress && progressCallbacks.containsKey(downloadId)) {
                val cursor: Cursor? = getCursorForDownloadId(downloadId)
                // A missing row, such as one for a removed download, skips the update, and the
                // loop keeps waiting while callbacks remain.
                if (cursor?.moveToFirst() == true) {
                    // After a terminal status nothing is published and the loop exits, so the last
                    // progress value reported may be below 100.
                    shouldPublishProgress = checkAndUpdateDownloadStatus(cursor)
                    publishProgress(shouldPublishProgress, downloadId, cursor)
                }
                // Closed also when the download's row is gone.
                cursor?.close()
                delay(PROGRESS_POLL_INTERVAL_MS)
            }
        }
        progressJobs[downloadId] = progressJob
    }

    private fun checkAndUpdateDownloadStatus(cursor: Cursor): Boolean {
        val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
        // Polling stops once the download has succeeded or failed.
        return status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED
    }

    private fun getCursorForDownloadId(downloadId: Long) =
        downloadManager.query(DownloadManager.Query().setFilterById(downloadId))

    private fun publishProgress(
        shouldPublishProgress: Boolean,
        downloadId: Long,
        cursor: Cursor
    ) {
        // Checked again because a cancel on another thread may have removed the callback since the
        // loop condition ran.
        if (shouldPublishProgress && progressCallbacks.containsKey(downloadId)) {
            val bytesSoFar =
                cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)).toFloat()
            var bytesTotal =
                cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)).toFloat()
            // Keeps the divisor at least 1 so a zero or negative total never causes a division by
            // zero.
            if (bytesTotal < 1f) {
                bytesTotal = 1f
            }
            // For example, 2,500 of 10,000 bytes gives 25.0.
            val downloadProgress: Float = (bytesSoFar / bytesTotal) * 100
            progressCallbacks[downloadId]?.invoke(downloadId, downloadProgress)
            log(
                "Downlading downloadID:$downloadId ,downloaded:$bytesSoFar ,bytes total:$bytesTotal",
                className = "AndroidWixDownloader"
            )
        }
    }

    private fun removeCallbacksAndStopProgressJob(downloadId: Long) {
        completedCallbacks.remove(downloadId)
        progressCallbacks.remove(downloadId)
        progressJobs.remove(downloadId)?.cancel()
    }

    private companion object {
        const val PROGRESS_POLL_INTERVAL_MS = 200L
    }

}
