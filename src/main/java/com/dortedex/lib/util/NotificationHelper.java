package com.dortedex.lib.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.io.File;

public class NotificationHelper {

    @Deprecated
    public void showNotification(Context context, int icon, String title, String text, int id) {
       showNotification(context, icon, title, text, new Intent(), id, "");
    }

    public void showNotification(Context context, int icon, String title, String text, int id, String channelId) {
        showNotification(context, icon, title, text, new Intent(), id, channelId);
    }

    @Deprecated
    public void showGalleryNotification(Context context, File file, int icon, String title, String text, String action, int id) {
        showGalleryNotification(context, Uri.fromFile(file), icon, title, text, action, id);
    }

    @Deprecated
    public void showGalleryNotification(Context context, Uri uri, int icon, String title, String text, String action, int id) {
       showGalleryNotification(context, uri, icon, title, text, action, id, "");
    }

    public void showGalleryNotification(Context context, Uri uri, int icon, String title, String text, String action, int id, String channelId) {
        Intent uriIntent = new Intent(action, uri);
        uriIntent = new Intent(uriIntent);
        // setDataAndType sets the Uri and MIME type together, whereas setType alone would clear
        // the data.
        uriIntent.setDataAndType(uri, "image/*");
        // Lets the activity that is started read the content behind the Uri.
        uriIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        showNotification(context, icon, title, text, uriIntent, id, channelId);
    }

    private void showNotification(Context context, int icon, String title, String text, Intent resultIntent, int id, String channelId) {
        // FLAG_ONE_SHOT makes the PendingIntent usable only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with an id that is already shown replaces that notification.
        notificationManager.notify(id, notification);
    }
}
