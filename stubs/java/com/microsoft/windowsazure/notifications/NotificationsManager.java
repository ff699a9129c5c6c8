/*
 * Stand-in for the Azure notifications library (not served): keeps the handler class that the
 * app hands it, for the push service to deliver to.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public class NotificationsManager {
    private static Class<? extends NotificationsHandler> handlerClass;

    public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> notificationsHandlerClass) {
        handlerClass = notificationsHandlerClass;
    }
}
