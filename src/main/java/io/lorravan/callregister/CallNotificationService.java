/*
 * Posts one notification per call, which opens MainActivity with the Call attached. It posts first
 * without a picture. If the call has a photo URI, Glide loads it as a bitmap and the same method
 * runs again with that bitmap. The second post uses the same notification id, so it replaces the
 * first one. The channel is created on API 26 and later, and nothing is posted without the
 * POST_NOTIFICATIONS permission.
 */
package io.lorravan.callregister;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.brivivan.utils.FirebaseHelper;
import io.lorravan.R;
import io.lorravan.model.entities.Call;
import io.lorravan.utils.GlideApp;
import io.lorravan.view.activity.MainActivity;

public class CallNotificationService {

    private static final String DEFAULT_CHANNEL = "brivivan-calls-default-channel";
    private static final String DEFAULT_GROUP = "brivivan-calls-default-group";

    /**
     * The public entry always starts without a bitmap, which is what triggers the photo load.
     */
    public static void showNotification(Context context, Call call) {
        showNotification(context, call, null);
    }

    private static void showNotification(Context cxt, Call call, Bitmap iconBitmap) {
        Intent notificationIntent = new Intent(cxt, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("Call", call);
        int pendingFlags = 0;
        // From API 31 (S) a PendingIntent must state its mutability explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Using the call id as request code keeps one PendingIntent per call. FLAG_UPDATE_CURRENT
        // replaces the Call extra when the same id is posted again.
        PendingIntent contentIntent = PendingIntent.getActivities(cxt, call.getId(),
                new Intent[]{notificationIntent}, pendingFlags);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(cxt, DEFAULT_CHANNEL)
                .setContentTitle(cxt.getString(R.string.register_call_in_brivivan))
                .setContentText(getCallText(call))
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent);
        if (iconBitmap != null) {
            notificationBuilder.setLargeIcon(iconBitmap);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(ContextCompat.getColor(cxt, R.color.colorPrimary));
            notificationBuilder.setGroup(DEFAULT_GROUP);
        }
        // Creating a channel that already exists does not reset its settings, so running this on
        // every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL, "Information",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = cxt.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(cxt);
        if (ActivityCompat.checkSelfPermission(cxt, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            FirebaseHelper.log("Notification permission missing. Work on this more!");
            return;
        }
        // The call id doubles as the notification id, which lets the photo reload replace this
        // notification instead of adding a second one.
        notificationManager.notify(call.getId(), notificationBuilder.build());

        // On the reload iconBitmap is set, so the photo is never fetched a second time.
        if (iconBitmap == null && call.getPhotoUri() != null) {
            loadPhotoAndReloadNotification(cxt, call);
        }
    }

    private static void loadPhotoAndReloadNotification(Context cxt, Call call) {

        GlideApp.with(cxt).asBitmap()
                .load(call.getPhotoUri())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, Transition<? super Bitmap> transition) {
                        CallNotificationService.showNotification(cxt, call, bitmap);
                    }

                    // The bitmap is used once for the notification and no reference is kept, so
                    // there is nothing to release here.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private static CharSequence getCallText(Call call) {
        // The number is shown when no name is known.
        return call.getName() == null ? call.getNumber() : call.getName();
    }
}
