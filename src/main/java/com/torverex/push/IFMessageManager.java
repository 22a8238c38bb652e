/*
 * A null item is ignored. A received item is shown first and then converted by toJSONObject for
 * IFPushManager, while a clicked item is only converted and forwarded. A JSONException during
 * conversion is logged and dropped; for a received message, the notification is already up by
 * then.
 */
package com.torverex.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.torverex.base.IFLogger;
import com.torverex.push.receiver.NotificationClickReceiver;

import org.json.JSONException;

/**
 * Messages that the push receivers hand on: a received one is shown as a notification, whose tap
 * goes to NotificationClickReceiver, and is passed to IFPushManager; a clicked one is passed to
 * IFPushManager.
 */
public class IFMessageManager {
    private static final String CHANNEL_ID = "push";
    /**
     * A counter shared across the process. Each notification takes the next number as both its
     * notification id and its PendingIntent request code, and numbering starts again at 1 after
     * the process restarts.
     */
    private static int notificationId;

    public static void onMessageReceived(Context context, IFMessageItem messageItem) {
        if (messageItem == null) {
            return;
        }
        showNotification(context, messageItem);
        try {
            IFPushManager.onMessageReceived(messageItem.toJSONObject());
        } catch (JSONException e) {
            IFLogger.e("error in message received", e);
        }
    }

    public static void onMessageClicked(Context context, IFMessageItem messageItem) {
        if (messageItem == null) {
            return;
        }
        try {
            IFPushManager.onMessageClicked(messageItem.toJSONObject());
        } catch (JSONException e) {
            IFLogger.e("error in message clicked", e);
        }
    }

    private static void showNotification(Context context, IFMessageItem messageItem) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O onward, a notification needs a channel. Creating a channel that
            // already exists leaves it unchanged.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, NotificationClickReceiver.class);
        // The whole message travels in the intent as a Parcelable.
        intent.putExtra("message", messageItem);
        intent.putExtra("title", messageItem.getTitle());
        int id = ++notificationId;
        // A distinct request code keeps each PendingIntent separate. With a shared code the
        // intents would count as equal, since extras are ignored in that comparison, and
        // FLAG_UPDATE_CURRENT would overwrite an earlier notification's message.
        PendingIntent clickIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.fr_push_notification_icon_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.fr_push_notification_icon))
                .setContentTitle(messageItem.getTitle())
                .setContentText(messageItem.getContent())
                .setContentIntent(clickIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
