/*
 * Runs a foreground service that keeps one ongoing upload notification and switches it between a
 * progress look and an error look with a Retry action. Clients start and bind through the
 * companion helpers, then drive it through the binder. updateProgress and
 * handleErrorUploadingState post messages to a Handler, which redraws the shared notification
 * under a single id. A Retry tap restarts the service with an action extra that invokes
 * retryUploadFromServiceCallback.
 */
package wix.com.mediamanager.upload.services

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import androidx.core.app.NotificationCompat
import java.util.concurrent.atomic.AtomicBoolean
import wix.com.mediamanager.R
import wix.com.mediamanager.commons.log
import wix.com.mediamanager.react_module.WixStrings
import wix.com.mediamanager.upload.notifications.NotificationsBuilder
import wix.com.mediamanager.util.Logger

class WixMediaUploadService : Service() {

    private var notificationBuilder: NotificationCompat.Builder? = null
    private var notificationManager: NotificationManager? = null
    private val serviceBinder: UploadServiceBinder = UploadServiceBinder(this)
    /**
     * Set on every start and on every error report. It records which look the notification was
     * last given.
     */
    private var showingError: AtomicBoolean = AtomicBoolean(false)

    /**
     * Holds the last value passed to updateProgress, and is reset to 0 on each start command.
     */
    var progress: Int = 0
        private set
    private val notificationEventsHandler: Handler = Handler(Handler.Callback {
        when (it.what) {
            MSG_ERROR -> {
                // Dropping queued progress messages stops a later progress update from overwriting
                // the error notification.
                notificationEventsHandler.removeMessages(MSG_PROGRESS)
                showErrorNotification()
            }
            MSG_PROGRESS -> {
                updateNotificationProgress(it.arg1)
            }
        }
        true
    })

    /**
     * Defaults to a no-op, so a Retry tap does nothing until a client assigns a callback.
     */
    var retryUploadFromServiceCallback: (() -> Unit) = {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.log("SERVICE - onStartCommand()")
        // When the intent comes from the Retry action, the callback runs before the notification
        // is rebuilt below.
        handleIntentActions(intent)
        progress = 0
        // A START_WITH_ERR extra of true makes the foreground notification start in the error look
        // instead of the uploading look.
        val notification = if (intent != null && intent.getBooleanExtra(START_WITH_ERR, false)) {
            log("onStartCommand error ", tag = TAG)
            showingError.set(true)
            getErrorNotification()
        } else {
            showingError.set(false)
            log("onStartCommand normal ", tag = TAG)
            buildNotification()
        }
        startUploadService(notification)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Returns true only for RETRY_UPLOAD_ACTION. A null intent or a missing extra yields false.
     */
    private fun handleIntentActions(intent: Intent?) = intent?.getStringExtra(UPLOAD_ACTION)?.let {
        when (it) {
            RETRY_UPLOAD_ACTION -> {
                retryUploadFromServiceCallback()
                true
            }
            else -> false
        }
    } ?: false

    fun finishUpdating() {
        log("finish updating ", tag = TAG)
        // Removing the foreground notification first and then cancelling by id clears the upload
        // notification however it was posted.
        stopForeground(true)
        stopSelf()
        notificationManager?.cancel(NOTIFICATION_UPLOAD_ID)
    }

    fun updateProgress(newProgress: Int) {
        // A repeated value posts nothing. For example, reporting 40 twice sends a single message.
        if (newProgress == progress) return
        progress = newProgress
        notificationEventsHandler.obtainMessage().apply {
            what = MSG_PROGRESS
            arg1 = newProgress
        }.also {
            notificationEventsHandler.sendMessage(it)
        }
    }

    private fun updateNotificationProgress(progress: Int) {
        // The bar is set to indeterminate, so the passed value does not reach the notification.
        notificationBuilder?.setProgress(-1, -1, true)
        // Until a start command has set notificationManager, the safe calls make this and the
        // error redraw no-ops.
        notificationManager?.notify(NOTIFICATION_UPLOAD_ID, notificationBuilder?.build())
    }

    private fun startUploadService(notification: Notification?) = notification?.also {
        startForeground(NOTIFICATION_UPLOAD_ID, it)
    } ?: stopSelf()

    fun handleErrorUploadingState() {
        showingError.set(true)
        log("handleErrorUploadingState $showingError", tag = TAG)
        notificationEventsHandler.also {
            // Posting at the front of the queue makes the error be handled before any progress
            // messages already waiting.
            it.sendMessageAtFrontOfQueue(it.obtainMessage(MSG_ERROR))
        }
    }

    private fun showErrorNotification() {
        val errorNotification = getErrorNotification()
        // Cancelling and then notifying under the same id replaces the progress notification with
        // the error one.
        notificationManager?.cancel(NOTIFICATION_UPLOAD_ID)
        notificationManager?.notify(NOTIFICATION_UPLOAD_ID, errorNotification)
    }

    private fun getErrorNotification(): Notification {
        val retryIntent = Intent(this, WixMediaUploadService::class.java).also {
            // A Retry tap restarts this service with this extra, which handleIntentActions turns
            // into the retry callback.
            it.putExtra(UPLOAD_ACTION, RETRY_UPLOAD_ACTION)
        }

        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The builder is created once and shared by both looks, so each look must reset every
        // field the other one sets.
        if (notificationBuilder == null) {
            notificationBuilder = getNotificationBuilder()
        }
        return notificationBuilder!!
                .setContentTitle(WixStrings.get("Wix media"))
                .setContentText(WixStrings.get("Something went wrong uploading some media files"))
                .setSmallIcon(R.drawable.ic_error)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setProgress(0, 0, false)
                .also { it.mActions.clear() }
                .addAction(R.drawable.ic_file_upload, WixStrings.get("Retry"), PendingIntent.getService(this, 0, retryIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                .build()
    }

    private fun buildNotification(): Notification {
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (notificationBuilder == null) {
            notificationBuilder = getNotificationBuilder()
        }
        return notificationBuilder!!
                .setContentTitle(WixStrings.get("WixMediaAndroidStringId"))
                .setContentText(WixStrings.get("UploadingMediaFilesAndroidStringId"))
                .setSmallIcon(R.drawable.ic_file_upload)
                .setWhen(System.currentTimeMillis())
                .also { it.mActions.clear() }
                .setOngoing(true)
                .setProgress(MAX_PROGRESS, progress, true)
                .build()
    }

    private fun getNotificationBuilder(): NotificationCompat.Builder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O onward a notification must name a channel, so the channel is
                // created before the builder uses its id.
                NotificationsBuilder.buildNotificationChannel(applicationContext)
                NotificationCompat.Builder(applicationContext, NotificationsBuilder.CHANNEL)
            } else {
                NotificationCompat.Builder(applicationContext)
            }

    override fun onBind(intent: Intent?): IBinder? {
        return serviceBinder
    }

    companion object {

        const val MSG_PROGRESS: Int = 1
        const val MSG_ERROR: Int = 0

        const val MAX_PROGRESS: Int = 100

        /**
         * The progress and error notifications share this id, so each one replaces the other.
         */
        const val NOTIFICATION_UPLOAD_ID: Int = 3485

        const val TAG = "WixUploadService"

        const val UPLOAD_ACTION = "UPLOAD_ACTION"
        const val RETRY_UPLOAD_ACTION = "RETRY_UPLOAD_ACTION"

        const val START_WITH_ERR = "START_WITH_ERR"

        fun startAndBindService(context: Context, serviceConnection: ServiceConnection, startWithErr: Boolean) {
            Logger.log("SERVICE - startAndBindService()")
            Intent(context, WixMediaUploadService::class.java).also { intent ->
                intent.putExtra(START_WITH_ERR, startWithErr)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On O and later, startForegroundService requires startForeground to follow
                    // promptly, which onStartCommand does through startUploadService.
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
                // BIND_AUTO_CREATE lets the bind create the service even if the start has not yet
                // run.
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            }
        }

        fun stopAndUnbindService(context: Context, serviceConnection: ServiceConnection) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_UPLOAD_ID)
            context.stopService(Intent(context, WixMediaUploadService::class.java))
            // unbindService throws IllegalArgumentException if this connection is not currently
            // bound.
            context.unbindService(serviceConnection)
        }
    }

}
