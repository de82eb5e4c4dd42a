package wix.com.mediamanager.downloader.models

import android.os.Handler
import android.os.Looper
import android.webkit.URLUtil
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads through the given downloader and reports on the main thread: progress in percent, then
 * the download id once the file is complete. Remembers which URL each download came from.
 */
class WixDownloadManager(private val downloader: BaseWixDownloader) {
    private val handler = Handler(Looper.getMainLooper())
    private val urlToDownloadId = ConcurrentHashMap<String, Long>()

    /**
     * Returns the download id; throws WDMBadUrlException for a URL that is not valid.
     */
    fun download(url: String, ext: String, onProgress: (Float) -> Unit, onDone: (Long) -> Unit): Long {
        if (!URLUtil.isValidUrl(url)) throw WDMBadUrlException(url)
        val downloadId = downloader.download(url, ext,
            { _, progress -> handler.post { onProgress(progress) } },
            { id -> handler.post { onDone(id) } })
        urlToDownloadId[url] = downloadId
        return downloadId
    }

    /**
     * The local file of a finished download of url, or null when there is none.
     */
    fun getDownloadLocalPathByUrl(url: String): String? =
        urlToDownloadId[url]?.takeIf { downloader.isCompleted(it) }?.let { downloader.getLocalPathForDownloadId(it) }

    fun getDownloadLocalPathById(downloadId: Long): String? = downloader.getLocalPathForDownloadId(downloadId)

    fun cancelDownloadById(downloadId: Long): Boolean {
        urlToDownloadId.values.remove(downloadId)
        return downloader.cancelDownloadById(downloadId)
    }
}
