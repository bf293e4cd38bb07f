/*
 * Shows a download progress notification under the fixed id 0, so each showProgress call replaces
 * the previous one and cancelNotification removes it. The class wraps a Context to reach
 * resources, the package name and the notification service, which is looked up once and then
 * cached. The icon is a drawable named ic_download in the app package when one exists; otherwise
 * the app's own icon is used.
 */
package com.yd.common.ad;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class UpdateNotifier extends ContextWrapper {
    private static String channelId = "dxy_app_update";

    public UpdateNotifier(Context base) {
        super(base);
    }

    /**
     * progress is shown both as text and as a bar out of 100; for example, 45 gives text ending in
     * 45% and a bar at 45 of 100.
     */
    public void showProgress(int progress) {
        String text = "正在下载:"+progress+"%";

        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = buildNotification(text).setProgress(100, progress, false).setContentIntent(pi);
        int id = 0;
        getNotificationManager().notify(id, builder.build());
    }

    private NotificationCompat.Builder buildNotification(String text) {
        return new NotificationCompat.Builder(getApplicationContext()).setContentTitle("应用下载")
                .setContentText(text)
                .setSmallIcon(getIconResId())
                .setLargeIcon(getIconBitmap())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);
    }
    public void cancelNotification() {
        getNotificationManager().cancel(0);
    }

    /**
     * getIdentifier returns 0 when no ic_download drawable exists, and the app icon is used in its
     * place.
     */
    private int getIconResId(){
        int resId = getResources().getIdentifier("ic_download", "drawable", getPackageName());
        if (resId == 0) {
            resId = getApplicationInfo().icon;
        }
        return resId;
    }

    /**
     * Unlike the small icon, the large icon has no fallback: without ic_download it is null.
     */
    private Bitmap getIconBitmap() {
        int resId = getResources().getIdentifier("ic_download", "drawable", getPackageName());
        if (resId != 0) {
            return BitmapFactory.decodeResource(this.getResources(), resId);
        } else {
            return null;
        }
    }

    private NotificationManager notificationManager;

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

}
