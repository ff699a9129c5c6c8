/*
 * Stand-in for the Azure notifications library (not served): the push service calls onReceive
 * with each delivered push.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {
    public void onReceive(Context context, Bundle bundle) {
    }
}
