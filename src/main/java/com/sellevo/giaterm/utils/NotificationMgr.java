/*
 * Posts a notification that opens the main activity when tapped, and uses G.activity as the
 * Context throughout. The constructor first registers the notification channel on Android 8.0 and
 * later, then builds the NotificationManagerCompat. doMessageNotification posts on that channel by
 * its id.
 */
package com.sellevo.giaterm.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.sellevo.giaterm.G;
import com.sellevo.giaterm.MainActivity;
import com.sellevo.giaterm.R;

public class NotificationMgr {
    String CHANNEL_ID = "ChannelId";

    /**
     * The id is fixed, so each new message replaces the one already shown instead of adding
     * another.
     */
    final int messageNotificationId = 0;

    NotificationManagerCompat notificationManager;

    public NotificationMgr() {
        createNotificationChannel();

        this.notificationManager = NotificationManagerCompat.from(G.activity);
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26. Registering the same id again does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "MyNotificationChannel";
            String description = "ChannelDescription";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager =
                G.activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void doMessageNotification(String title, String content) {
        final Intent intent = new Intent(G.activity, MainActivity.class);
        // Together these flags clear any existing task, so tapping starts MainActivity fresh as
        // the only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        final PendingIntent pendingIntent = PendingIntent.getActivity(
            G.activity, 0, intent, 0
        );

        // Auto-cancel dismisses the notification once it is tapped.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(G.activity, CHANNEL_ID)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(title)
            .setContentText(content)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true);

        notificationManager.notify(messageNotificationId, builder.build());
    }
}
