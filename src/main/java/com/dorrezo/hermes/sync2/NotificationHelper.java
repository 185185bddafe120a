package com.dorrezo.hermes.sync2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorrezo.hermes.R;

/**
 * The notification of a running synchronization; tapping it opens the sync settings.
 */
public class NotificationHelper {

    /**
     * @param id the notification id (SyncNotifier.reset clears it)
     * @param number the count shown on the notification, 0 for none
     */
    public static void showNotification(NotificationManager manager, Context context, int id, int number) {
        Intent intent = new Intent("com.dorrezo.hermes.intent.action.START_SYNC_UI");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.synchronizing))
                .setContentIntent(pi)
                .setAutoCancel(true);
        if (number > 0) {
            builder.setNumber(number);
        }
        manager.notify(id, builder.getNotification());
    }
}
