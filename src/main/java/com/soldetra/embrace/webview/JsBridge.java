/*
 * Receives JSON strings from page JavaScript through postMessage and turns each recognized type
 * into an EventBus post. Each message is an object with a type string and a payload object, and
 * the payload fields read depend on the type.
 */
package com.soldetra.embrace.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.soldetra.embrace.notifications.event.NotificationCountEvent;
import com.soldetra.embrace.toolbar.ButtonBar;
import com.soldetra.embrace.webview.message.AntiForgeryTokenMessage;
import com.soldetra.embrace.webview.message.LogoutMessage;
import com.soldetra.embrace.webview.message.MetadataChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A specification for javascript to be able to interact with the app.
 */
public class JsBridge {
    /**
     * Passed along with action bar options so subscribers know which web view sent them.
     */
    private final WebView webView;

    public JsBridge(WebView webView) {
        this.webView = webView;
    }

    /**
     * Android calls JavascriptInterface methods on a background thread, so subscribers run off the
     * main thread unless they ask for MAIN. Unknown types are ignored. Malformed JSON or a missing
     * field throws JSONException, which is swallowed, so nothing is posted.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void postMessage(String data) {
        try {
            JSONObject json = new JSONObject(data);

            String type = json.getString("type");
            JSONObject payload = json.getJSONObject("payload");

            switch(type) {
                case "updateNotificationCounts":
                    int unreadCount = payload.getInt("unreadNotificationsCount");
                    int invitationsCount = payload.getInt("invitationsCount");
                    int appointmentsCount = payload.getInt("appointmentsCount");
                    int tasksCount = payload.getInt("tasksCount");
                    int directMessageCount = payload.getInt("directMessagesCount");

                    // Arguments go in as unread, invitations, appointments, direct messages,
                    // tasks, which differs from the order they are read.
                    EventBus.getDefault().post(new NotificationCountEvent(unreadCount, invitationsCount, appointmentsCount, directMessageCount, tasksCount));
                    break;
                case "logoutMessage":
                    String logoutUri = payload.getString("logoutUrl");
                    EventBus.getDefault().post(new LogoutMessage(logoutUri));
                    break;
                case "setAntiForgeryToken":
                    String token = payload.getString("token");
                    EventBus.getDefault().post(new AntiForgeryTokenMessage(token));
                    break;
                case "setActionBarOptions":
                    ButtonBar options = ButtonBar.parse(payload);
                    EventBus.getDefault().post(new MetadataChangedEvent(options, webView));
                    break;
            }

        } catch (JSONException e) {
            // Invalid json

        }
    }
}
