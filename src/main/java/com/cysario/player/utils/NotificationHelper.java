/*
 * Posts and removes notifications on one low-importance channel; tapping a posted notification
 * opens the app's launcher activity. send builds and returns the notification only when the
 * package has a launch intent, and returns null otherwise.
 */
package com.cysario.player.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cysario.player.PlayerIntentReceiver;

public class NotificationHelper {
    public static final String CHANNEL_ID = "player_channel";
    public static final String CHANNEL_NAME = "player_channel_name";

    public static Notification send(Context context, int notifyId, String title, String content) {
        Notification notification = null;
        Intent intent = new Intent(context, PlayerIntentReceiver.class);
        intent.setAction(PlayerIntentReceiver.LAUNCH_ACTION);
        int flag = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = flag | PendingIntent.FLAG_IMMUTABLE;
        }

        final PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            // FLAG_ONE_SHOT lets the tap intent fire once; FLAG_IMMUTABLE, available from API 23,
            // is required for PendingIntents from API 31.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, flag);
            // Looks up a mipmap named icon; getIdentifier yields 0 when none exists.
            int resourceID = context.getResources().getIdentifier("icon", "mipmap", context.getPackageName());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(resourceID)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent);
            // A null title or content leaves that field unset, so a notification with a title only
            // is possible.
            if (title != null) {
                builder.setContentTitle(title);
            }
            if (content != null) {
                builder.setContentText(content);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist from API 26; creating an existing channel again with the same
                // values does nothing, so this can run on every send without duplicates.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
            notification = builder.build();
            // Reusing notifyId replaces an earlier notification with that id instead of adding
            // another.
            notificationManager.notify(notifyId, notification);
        }

        return notification;
    }

    public static void cancel(Context context, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }
}
