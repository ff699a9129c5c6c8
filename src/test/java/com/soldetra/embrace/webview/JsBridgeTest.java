/*
 * Checks that JsBridge.postMessage posts nothing for any of the listed messages and posts an
 * AntiForgeryTokenMessage with the token for a well-formed setAntiForgeryToken message. The test
 * object subscribes itself on the EventBus and collects what is posted.
 */
package com.soldetra.embrace.webview;

import com.soldetra.embrace.AppTest;
import com.soldetra.embrace.webview.message.AntiForgeryTokenMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class JsBridgeTest extends AppTest {
    private final List<Object> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(Object event) {
        posted.add(event);
    }

    @Test
    public void brokenMessagesPostNothing() {
        EventBus.getDefault().register(this);
        JsBridge bridge = new JsBridge(null);
        // The closing brace is missing, so the JSON does not parse.
        bridge.postMessage("{type:'setAntiForgeryToken',payload:{token:'t'}");
        // The type is not one the bridge posts for.
        bridge.postMessage("{type:'openWindow',payload:{}}");
        // No type at all.
        bridge.postMessage("{payload:{token:'t'}}");
        // The type is known, but the payload lacks token.
        bridge.postMessage("{type:'setAntiForgeryToken',payload:{}}");
        bridge.postMessage("{type:'updateNotificationCounts',payload:{unreadNotificationsCount:1,invitationsCount:0,appointmentsCount:0,tasksCount:0}}");
        bridge.postMessage("{type:'setActionBarOptions',payload:{buttons:[1]}}");
        assertEquals(0, posted.size());
        bridge.postMessage("{type:'setAntiForgeryToken',payload:{token:'t'}}");
        assertEquals("t", ((AntiForgeryTokenMessage) posted.get(0)).token);
    }
}
