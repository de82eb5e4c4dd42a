/*
 * Receives download-complete broadcasts and invokes the callback only for downloads whose status
 * is successful.
 */
package wix.com.mediamanager.downloader.models

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class WixDownloadManagerReceiver(
    private val downloadManager: DownloadManager,
    private val onCompleteDownload: (Long) -> Unit
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            DownloadManager.ACTION_DOWNLOAD_COMPLETE -> {
                // Defaults to 0 when the broadcast carries no id.
                val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                val query = DownloadManager.Query().setFilterById(downloadId)
                val cursor = downloadManager.query(query)
                // A removed download has no row and a failed download has a different status, so
                // neither one triggers the callback.
                if (cursor.moveToFirst() && DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(
                        cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    )
                ) {
                    onCompleteDownload.invoke(downloadId)
                }
                // Closed on every path once the query has returned a cursor.
                cursor.close()
            }
        }
    }
}
