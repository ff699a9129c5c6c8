package com.soldetra.embrace;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.soldetra.embrace.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric: `mvn test -Dtest=Start [-Denvironment=URL]`. It starts
 * SplashActivity on an online device, lets the main looper run and prints each activity that comes
 * up with the texts its visible views show. An environment URL is stored as onboarding would.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The connectivity probe goes to a port on this machine that listens.
        ServerSocket probe = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("embrace.probe", "127.0.0.1:" + probe.getLocalPort());

        Application app = RuntimeEnvironment.getApplication();
        String environment = System.getProperty("environment");
        if (environment != null) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("customEnvironmentUri", environment).commit();
        }
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        Intent next = new Intent(app, SplashActivity.class);
        for (int shown = 0; next != null && shown < 5; shown++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            Activity activity = controller.get();
            next = null;
            // Lets the app's network calls answer, for at most five seconds.
            for (int wait = 0; wait < 50 && next == null; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(app).getNextStartedActivity();
                if (next == null) Thread.sleep(100);
            }
            System.out.println("== " + type.getSimpleName());
            print(activity.getWindow().getDecorView());
            // The host ends an activity that finished.
            if (activity.isFinishing()) controller.pause().stop().destroy();
        }
        probe.close();
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("   WebView: " + ((WebView) view).getUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
