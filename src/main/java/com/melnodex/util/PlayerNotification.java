/*
 * Builds the ongoing now-playing notification, whose tap opens MainActivity, and posts or cancels
 * it under one fixed id, so each post replaces the one before. createNotification registers the
 * low-importance channel on every call, before building, because a channel is needed for the
 * builder's channel id.
 */
package com.melnodex.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melnodex.dj.App;
import com.melnodex.dj.MainActivity;

/**
 * The foreground notification of the playing song; DDService starts it under the same id.
 */
public class PlayerNotification {
    public static final int NOTIFICATION_ID = 39886;
    private static final String CHANNEL = "player";

    public static Notification createNotification(String title, String artist) {
        Context context = App.getInstance();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // IMPORTANCE_LOW shows the notification without a sound; registering an id that already
        // exists does not add a second channel.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, AppConstants.APP_NAME,
                NotificationManager.IMPORTANCE_LOW));
        // Request code 0 and the same intent on every call; FLAG_IMMUTABLE keeps the receiving
        // side from changing the intent.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // setOngoing keeps the user from swiping the notification away.
        return new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setContentText(artist)
                .setContentIntent(open)
                .setOngoing(true)
                .build();
    }

    public static void showNotification(String title, String artist) {
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reposting under NOTIFICATION_ID replaces the shown notification, for example when the
        // title changes to the next song.
        nm.notify(NOTIFICATION_ID, createNotification(title, artist));
    }

    /**
     * Package-private, and it takes a Context instead of using App, so callers in this package
     * pass their own.
     */
    static void cancel(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
