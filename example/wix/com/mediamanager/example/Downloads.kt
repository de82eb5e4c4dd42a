package wix.com.mediamanager.example

import android.app.Application
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import java.io.File

/**
 * The `downloads` step, the system download service's part for the requests enqueued on Robolectric's
 * DownloadManager that have not ended: "complete" fetches each one's URL, writes the file to the request's
 * destination and broadcasts ACTION_DOWNLOAD_COMPLETE; "fail" ends them failed, with the same broadcast. (Robolectric's
 * cursor gives no byte counts by getInt, so a running download reads as 0 %.)
 */
fun Host.downloads(action: String) {
    @Suppress("UNCHECKED_CAST")
    val requests = ShadowDownloadManager::class.java.getDeclaredField("requestMap").apply { isAccessible = true }
        .get(null) as Map<Long, DownloadManager.Request>
    requests.values.map { Shadow.extract<ShadowDownloadManager.ShadowRequest>(it) }
        .filter { it.status != DownloadManager.STATUS_SUCCESSFUL && it.status != DownloadManager.STATUS_FAILED }
        .forEach { request ->
            val data = if (action != "complete") null else OkHttpClient().newCall(Request.Builder().url(request.uri.toString()).build())
                .execute().use { if (it.isSuccessful) it.body!!.bytes() else null }
            if (data != null) {
                File(request.destination.path!!).apply { parentFile?.mkdirs() }.writeBytes(data)
                request.totalSize = data.size.toLong()
                request.bytesSoFar = data.size.toLong()
                request.status = DownloadManager.STATUS_SUCCESSFUL
            } else {
                request.status = DownloadManager.STATUS_FAILED
            }
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.id))
        }
}

/** An app on the device that takes what is shared (ACTION_SEND of any type), as a phone has one. */
fun installShareTarget(app: Application) {
    val target = ComponentName("com.example.share", "com.example.share.ShareActivity")
    shadowOf(app.packageManager).apply {
        addActivityIfNotPresent(target)
        addIntentFilterForActivity(target, IntentFilter(Intent.ACTION_SEND).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("*/*")
        })
    }
}
