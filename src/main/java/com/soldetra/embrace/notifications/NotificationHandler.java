/*
 * Turns incoming push payloads into system notifications that open the dashboard. onReceive reads
 * message, link, type and body from the bundle. It drops the push when notifications are disabled
 * in preferences, or when the dashboard is in the foreground on the same direct-message
 * conversation. Otherwise it takes fresh notification and request ids from preferences and hands
 * everything to showNotification. That method posts the notification, then broadcasts a receive
 * action so other components can react.
 */
package com.soldetra.embrace.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.soldetra.embrace.R;
import com.soldetra.embrace.activities.DashboardActivity;
import com.soldetra.embrace.preferences.AppPreferences;
import com.microsoft.windowsazure.notifications.NotificationsHandler;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationHandler extends NotificationsHandler {

    /**
     * Captures the conversation id after the dm/conversation segment, up to the next slash; for
     * example a URL ending in DirectMessage#/dm/conversation/abc/info yields abc.
     */
    private static Pattern conversationPattern = Pattern.compile("DirectMessage#/dm/conversation/([^/]+)");

    public NotificationHandler() {
    }

    private void showNotification(Context context, String message, String url, String type, String body, int notificationId, int activityId) {
        Intent intent;

        intent = new Intent(context, DashboardActivity.class);

        intent.putExtra("notification_url", url);
        intent.putExtra("notification_type", type);
        intent.putExtra("notification_body", body);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // activityId is the request code, so each notification gets its own PendingIntent with its
        // own extras instead of reusing an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, activityId, intent, PendingIntent.FLAG_ONE_SHOT);

        String channelName = context.getResources().getString(R.string.notification_channel_name);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder builder = new Notification.Builder(context)
            .setSmallIcon(R.mipmap.ic_stat_notification_icon)
            .setWhen(new Date().getTime())
            .setShowWhen(true)
            .setSound(soundUri);

        // Without a body the channel name is the title and the message the text; with body "See
        // you" and message "New reply", the title is New reply and the text See you.
        if (body == null || body.isEmpty()) {
            builder.setContentTitle(channelName)
                    .setContentText(message)
                    .setStyle(new Notification.BigTextStyle().bigText(message));
        } else {
            builder.setContentTitle(message)
                    .setContentText(body)
                    .setStyle(new Notification.BigTextStyle().bigText(body));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later need a channel before posting; creating one that already exists
            // with this id leaves it unchanged.
            NotificationChannel channel = new NotificationChannel("Embrace_Notifications", channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);

            builder.setChannelId("Embrace_Notifications");
        }

        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        notificationManager.notify(notificationId, builder.build());

        Intent receiveNotificationIntent = new Intent("com.soldetra.embrace.ACTION_RECEIVE_NOTIFICATION");
        context.sendBroadcast(receiveNotificationIntent);
    }

    private boolean isCurrentConversation(String link, String type) {
        if (DashboardActivity.resumed && type.equals("DirectMessage") && DashboardActivity.activeUrl != null) {
            Matcher matcherActive = conversationPattern.matcher(DashboardActivity.activeUrl);
            Matcher matchNew = conversationPattern.matcher(link);

            // find searches anywhere in each URL, and only equal captured ids count as the same
            // conversation.
            if (matcherActive.find()) {
                if (matchNew.find()) {
                    if (matcherActive.group(1).equals(matchNew.group(1))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onReceive(final Context context, final Bundle bundle) {
        String message = bundle.getString("message");
        String link = bundle.getString("link");
        String type = bundle.getString("type");
        String body = bundle.getString("body", null);

        AppPreferences preferences = new AppPreferences(context);

        if (preferences.areNotificationsEnabled()) {
            if (!isCurrentConversation(link, type)) {
                // Ids are drawn only for notifications that will actually be shown.
                int id = preferences.nextNotificationId();
                int activityId = preferences.nextNotificationActivityId();

                showNotification(context, message, link, type, body, id, activityId);
            }
        }
    }
}
