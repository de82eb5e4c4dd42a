/*
 * Registers a low-importance notification channel with lights and vibration off, and stores its id
 * in CHANNEL, which stays empty until buildNotificationChannel has run.
 */
package wix.com.mediamanager.upload.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

object NotificationsBuilder {

    var CHANNEL = ""
        private set

    fun buildNotificationChannel(context: Context?) {
        // A null context reaches the cast as null and throws here, before any channel is created.
        val notificationManager: NotificationManager =
            context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "wix_media_upload"
        val channel =
            NotificationChannel(
                channelId,
                "Wix Media Upload", NotificationManager.IMPORTANCE_LOW
            )
        channel.enableLights(false)
        channel.enableVibration(false)
        notificationManager.createNotificationChannel(channel)
        CHANNEL = channelId
    }
}
