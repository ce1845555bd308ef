/*
 * Posts a high-priority, auto-cancelling notification whose tap starts the given Activity intent.
 * Notification ids alternate between two fixed values kept in SharedPreferences, so a third
 * notification replaces the first, and at most two from this helper show at once.
 */
package com.velderex.facewin.repository;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.velderex.facewin.R;

public class NotificationHelper {

    public static int nextNotificationId(Context context) {
        int id1 = 305201286;
        int id2 = 305201287;
        SharedPreferences sp = context.getSharedPreferences("notification.fw", Context.MODE_PRIVATE);
        int last = sp.getInt("lastId", -1);
        // The first call ever uses id1. After that, each call flips to the other id and stores it,
        // giving id1, id2, id1, and so on.
        if (last == -1) {
            last = id1;
        } else {
            last = (last == id1) ? id2 : id1;
        }
        sp.edit().putInt("lastId", last).commit();
        return last;
    }

    public static int createTimeId() {
        // Takes the millisecond clock modulo 10000, so the request code is 0 to 9999. For a clock
        // ending in 123456 it is 3456. Different request codes keep each PendingIntent separate
        // instead of letting FLAG_UPDATE_CURRENT overwrite an earlier one's extras.
        long time = System.currentTimeMillis() % 10000;
        return (int) time;
    }

    public static void showNotification(Context context, String title, String text, Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentText(text);
        // A null or empty title falls back to the app name.
        builder.setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);
        builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.push : R.mipmap.ic_launcher);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_HIGH);
        // An activity PendingIntent: the tap starts the intent's Activity.
        PendingIntent pIntent = PendingIntent.getActivity(context, createTimeId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        Notification n = builder.build();
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = nextNotificationId(context);
        nManager.notify(id, n);
    }

}
