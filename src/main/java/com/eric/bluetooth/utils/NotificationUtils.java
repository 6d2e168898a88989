/*
 * Posts one ongoing notification with a title and text, or updates it if it is already shown.
 */
package com.eric.bluetooth.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.jallelix.bluetooth.R;

/**
 * The service's ongoing notification.
 */
public class NotificationUtils {
    /**
     * Because the id is fixed, each sendNotification replaces the earlier notification instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    private final NotificationManager manager;

    public NotificationUtils(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void sendNotification(Context context, String title, String content) {
        // Marked ongoing, so the user cannot swipe it away.
        Notification notification = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.icon)
                .setOngoing(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
