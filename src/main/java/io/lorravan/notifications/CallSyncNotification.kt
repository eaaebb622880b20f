/*
 * Shows one ongoing call-sync notification with an indeterminate progress bar, then rewrites the
 * same builder into a finished or failed message under the id that show() stored. The constructor
 * registers a low-importance channel on Android 8.0 and later, so the channel exists before any
 * notify call. Call show() before done(), failed() or remove(), because they reuse notificationId.
 * Each posting method returns silently when the notification permission is missing on Android 13
 * and later.
 */
package io.lorravan.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import io.lorravan.R

class CallSyncNotification(context: Context) {

    private val CHANNEL = "brivivan-calls-sync-channel"
    var notificationId = 0

    var ctx = context
    /**
     * One shared builder: done() and failed() change it in place, so a later show() would post the
     * finished text and settings. Its initial progress of max 0 with indeterminate true shows an
     * animated bar with no value.
     */
    var builder: NotificationCompat.Builder = NotificationCompat.Builder(ctx, CHANNEL)
        .setSmallIcon(R.drawable.ic_notification_icon)
        .setContentTitle("Brivivan Call sync")
        .setContentText("Call synchronization in progress...")
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setAutoCancel(false)
        .setOngoing(true)
        .setProgress(0, 100, true)

    init {
        // Create the notification channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Low importance lets the persistent notification appear without making a sound.
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel(CHANNEL, "CallSync", importance)
            mChannel.description = "Call sync channel to show persistent notification"

            val notificationManager =
                ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    fun show(notificationId: Int) {
        if (!notificationsEnabled()) return
        // The id is stored only when posting is allowed, so a skipped show() leaves the previous
        // id, or 0, for later calls.
        this.notificationId = notificationId

        val notificationManager = NotificationManagerCompat.from(ctx)
        notificationManager.notify(notificationId, builder.build())
    }

    fun remove() {
        val notificationManager = NotificationManagerCompat.from(ctx)
        // Blocks the calling thread for 1000 ms before cancelling; unlike the posting methods,
        // remove() has no permission check.
        Thread.sleep(1000)
        notificationManager.cancel(this.notificationId)
    }

    fun done(amount: Int) {
        if (!notificationsEnabled()) return

        val notificationManager = NotificationManagerCompat.from(ctx)
        // Max 0 with indeterminate false removes the bar, and turning off ongoing lets the user
        // dismiss it; notifying under the same id replaces the progress notification in place.
        builder.setOngoing(false).setProgress(0, 0, false)
            .setContentText("Synchronized $amount calls")
        notificationManager.notify(this.notificationId, builder.build())
    }

    fun failed(reason: String) {
        if (!notificationsEnabled()) return

        val notificationManager = NotificationManagerCompat.from(ctx)
        builder.setOngoing(false).setProgress(0, 0, false)
            .setContentText("Synchronisation failed. Reason: $reason")
        notificationManager.notify(this.notificationId, builder.build())
    }


    private fun notificationsEnabled(): Boolean {
        // Below API 33 posting needs no runtime permission, so this returns true; from API 33 on
        // it also needs POST_NOTIFICATIONS to be granted.
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(
            ctx,
            android.Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

}
