package com.soldetra.embrace.webview;

import android.webkit.WebView;

import com.soldetra.embrace.AppTest;
import com.soldetra.embrace.R;
import com.soldetra.embrace.activities.DashboardActivity;
import com.soldetra.embrace.navigation.ExitRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebViewFragmentTest extends AppTest {
    private String url;
    private WebView web;

    private void open() {
        url = useServer();
        web = start(DashboardActivity.class).getFragmentManager().findFragmentByTag("webViewFragment0")
                .getView().findViewById(R.id.webview_fragment);
    }

    private void visit(String page) {
        web.loadUrl(url + page);
        shadowOf(web).getWebViewClient().onPageStarted(web, url + page, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url + page);
    }

    private String back() {
        EventBus.getDefault().post(new ExitRequest());
        return shadowOf(web).getLastLoadedUrl().substring(url.length());
    }

    @Test
    public void historySkipsNewChatsAndProfileEdits() {
        open();
        visit("Mobile/Timeline");
        visit("Mobile/DirectMessage#/dm/new?personId=5");
        visit("Mobile/DirectMessage#/dm/conversation/9");
        visit("Mobile/Profile/Edit?personId=12");
        visit("Mobile/Profile/5");
        assertEquals("Mobile/DirectMessage#/dm/conversation/9", back());
        visit("Mobile/DirectMessage#/dm/conversation/9");
        assertEquals("Mobile/Timeline", back());
    }

    @Test
    public void backFromSearchGoesToSectionRootAndSkipsTheCurrentPage() {
        open();
        visit("Mobile/Timeline");
        visit("Mobile/Projects/7");
        visit("Mobile/Search?q=x");
        assertEquals("Mobile/Timeline", back());
        visit("Mobile/Timeline");
        assertEquals("Mobile/Timeline", back());
        visit("Mobile/Projects/8");
        shadowOf(web).getWebViewClient().onPageFinished(web, url + "Mobile/Projects/8");
        assertEquals("Mobile/Timeline", back());
    }
}
