/*
 * Runs a foreground service that shows an ongoing, low-importance call notification and is driven
 * by intents carrying the START or STOP action. A START intent creates the notification channel,
 * builds a notification that reopens MainActivity when tapped, and promotes the service to the
 * foreground. A STOP intent or a null intent removes the notification and ends the service.
 */
package com.zenrivan.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class VoiceCallForegroundService extends Service {
    public static final String ACTION_START = "com.zenrivan.app.action.START_VOICE_FOREGROUND";
    public static final String ACTION_STOP = "com.zenrivan.app.action.STOP_VOICE_FOREGROUND";
    private static final String CHANNEL_ID = "toju-voice-call";
    private static final int NOTIFICATION_ID = 4101;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system receives a null intent, which is handled like
        // STOP, so a restart after the process dies ends the service instead of showing a call
        // notification.
        if (intent == null || ACTION_STOP.equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        createNotificationChannel();
        Notification notification = buildNotification();
        // Repeated START intents reuse the same notification id, so they update one notification
        // rather than stacking new ones.
        startForeground(NOTIFICATION_ID, notification);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android O; earlier versions skip this step, and
        // the builder's channel id has no effect there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(
            CHANNEL_ID,
            "Voice calls",
            NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription("Keeps active voice calls alive while the app is backgrounded.");

        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    private Notification buildNotification() {
        Intent launchIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(
            this,
            0,
            launchIntent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        return new NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Toju call in progress")
            .setContentText("Voice call is active")
            .setSmallIcon(android.R.drawable.stat_sys_phone_call)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setCategory(Notification.CATEGORY_CALL)
            .build();
    }
}
