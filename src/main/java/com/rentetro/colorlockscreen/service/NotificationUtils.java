/*
 * Builds the lasting, minimum-priority notification that the lock services use to run in the
 * foreground, and removes it by its fixed id. createNotification creates channel "10001" on O and
 * later, builds an ongoing notification that opens MainActivity, and calls startForeground with id
 * 9999. removeNotification cancels that same id.
 */
package com.rentetro.colorlockscreen.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.rentetro.colorlockscreen.R;
import com.rentetro.colorlockscreen.activities.MainActivity;

public class NotificationUtils {


    public static void createNotification(Service context) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK opens MainActivity in a fresh task when the
        // notification is tapped.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent with request code 0 and replaces
        // its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // When the manager is null, nothing is posted and startForeground is never called.
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_MIN;
                // Creating a channel whose id already exists does not duplicate it, so this can
                // run on every service start.
                NotificationChannel notificationChannel = new NotificationChannel("10001", context.getString(R.string.app_name), importance);

                notificationChannel.setSound(null, null);
                notificationChannel.setShowBadge(false);
                notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // The channel id must match the one created above; below O it is ignored.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "10001");

            builder.setSmallIcon(R.drawable.ic_lock)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setChannelId("10001")
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentIntent(pendingIntent);

            // Title and text swap between releases: O and later show the app name as the title,
            // older releases show it as the text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setContentTitle(context.getString(R.string.app_name));
                builder.setContentText("Keep app running!");
            } else {
                builder.setContentText(context.getString(R.string.app_name));
                builder.setContentTitle("Keep app running!");
            }

            // 9999 is the same id that removeNotification cancels.
            context.startForeground(9999, builder.build());
        }
    }

    public static void removeNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(9999);
        }
    }
}
