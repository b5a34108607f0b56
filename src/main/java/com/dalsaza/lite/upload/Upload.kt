package com.dalsaza.lite.upload

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.vk.core.concurrent.VkExecutors
import com.vk.core.util.AppContextHolder
import com.vk.log.L

/** A file upload that runs in the background. */
abstract class UploadTask(private val ownerId: Int) {
    var notification: UploadNotification.Info? = null

    fun getOwnerId(): Int = ownerId

    /** Uploads the file; throws on failure. */
    abstract fun upload()

    /** Runs after a successful upload. */
    open fun onDone() {}
}

object UploadNotification {
    /** What the notification of a finished upload says, and what tapping it opens. */
    class Info(val title: String, val text: String, val onClick: PendingIntent?)
}

object Upload {
    private const val CHANNEL = "uploads"

    @JvmStatic
    fun setNotification(task: UploadTask, info: UploadNotification.Info) {
        task.notification = info
    }

    /** Runs the task in the background, then posts its notification. */
    @JvmStatic
    fun start(task: UploadTask) {
        VkExecutors.backgroundExecutor().execute {
            try {
                task.upload()
                task.onDone()
                task.notification?.let { notify(AppContextHolder.context, it) }
            } catch (e: Exception) {
                L.error(e)
            }
        }
    }

    private fun notify(context: Context, info: UploadNotification.Info) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW))
        manager.notify(CHANNEL.hashCode(), NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_sys_upload_done)
            .setContentTitle(info.title).setContentText(info.text)
            .setContentIntent(info.onClick).setAutoCancel(true).build())
    }
}
