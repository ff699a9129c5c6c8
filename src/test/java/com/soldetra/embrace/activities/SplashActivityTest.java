package com.soldetra.embrace.activities;

import android.view.View;
import android.widget.TextView;

import com.soldetra.embrace.AppTest;
import com.soldetra.embrace.R;

import org.junit.Test;

import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends AppTest {

    @Test
    public void compatibleAndAuthenticatedEnvironmentOpensDashboard() throws Exception {
        useServer();
        answer("/nativeapp/v1/Startup/~/GetPreStartupInfo", 200, "{\"isAppAllowed\":true,\"loginUrlStartsWith\":[]}");
        answer("/nativeapp/v1/User/~/GetUserInfo", 200, "{}");
        SplashActivity splash = start(SplashActivity.class);

        assertEquals("Version 1.0 (1)", ((TextView) splash.findViewById(R.id.version_text)).getText().toString());
        assertEquals(DashboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        List<RecordedRequest> requests = requests();
        assertTrue(requests.get(0).getPath().startsWith("/nativeapp/v1/Startup/~/GetPreStartupInfo?version=%7B%22os%22%3A%22android%22"));
        assertEquals("/nativeapp/v1/User/~/GetUserInfo", requests.get(requests.size() - 1).getPath());
    }

    @Test
    public void noEnvironmentGoesToOnboarding() throws Exception {
        start(SplashActivity.class);
        assertEquals(OnboardActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, server.getRequestCount());
    }
}
