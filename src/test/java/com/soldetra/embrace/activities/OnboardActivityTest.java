/*
 * Robolectric tests cover OnboardActivity's introduction page and its URL page, where the back
 * button submits the entered address. The first test walks from the introduction to a saved
 * environment and a started MainActivity. The second enters an invalid address and then addresses
 * the server rejects, and checks which message the status text shows for each not-allowed reason.
 * submitShows and page tie these steps to the views inside the URL page.
 */
package com.soldetra.embrace.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldetra.embrace.AppTest;
import com.soldetra.embrace.R;
import com.soldetra.embrace.binding.OnboardingBindingBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OnboardActivityTest extends AppTest {
    private static final String PRE = "/nativeapp/v1/Startup/~/GetPreStartupInfo";

    @Test
    public void enteredUrlIsSavedCheckedAndOpensLoginPage() throws Exception {
        answer(PRE, 200, "{\"isAppAllowed\":true,\"loginUrlStartsWith\":[]}");
        OnboardActivity onboard = start(OnboardActivity.class);
        OnboardingBindingBase b = onboard.binding;
        // Child 0 of the flipper is the introduction, and on it the back button is hidden and
        // disabled.
        assertEquals(0, b.flipper.getDisplayedChild());
        assertEquals(View.GONE, b.backButton.getVisibility());
        assertFalse(b.backButton.isEnabled());
        b.nextButton.performClick();
        assertEquals(1, b.flipper.getDisplayedChild());

        String url = url();
        b.urlInput.setText(" " + url + " ");
        idle();
        // The view model keeps the raw input with its spaces, while the environment saved below is
        // the trimmed address.
        assertEquals(" " + url + " ", onboard.viewModel.getUsername());
        assertTrue(b.backButton.isEnabled());
        assertEquals(View.VISIBLE, b.backButton.getVisibility());

        b.backButton.performClick();
        idle();
        // Children 2 and 3 of the URL page are checked by index: while a valid address is
        // submitted, child 2 shows, the status text in child 3 stays hidden and the input is
        // locked.
        assertEquals(View.VISIBLE, page(b).getChildAt(2).getVisibility());
        assertEquals(View.GONE, page(b).getChildAt(3).getVisibility());
        assertFalse(b.urlInput.isEnabled());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(url, settings.getEnvironmentUrl());
        assertTrue(requests().get(0).getPath().startsWith(PRE));
    }

    @Test
    public void errorsShowInStatusTextUntilFieldIsLeft() throws Exception {
        // The skip extra opens the activity straight on the URL page, index 1.
        Intent intent = new Intent(app, OnboardActivity.class).putExtra("EXTRA_SKIP_INTRODUCTION", true);
        OnboardActivity onboard = start(OnboardActivity.class, intent);
        OnboardingBindingBase b = onboard.binding;
        TextView status = (TextView) page(b).getChildAt(3);
        assertEquals(1, b.flipper.getDisplayedChild());

        b.urlInput.setText("not a url");
        submitShows(b, status, onboard.getString(R.string.envInvalid));
        // Giving the field focus and then taking it away clears the error message.
        b.urlInput.requestFocus();
        b.urlInput.clearFocus();
        idle();
        assertEquals("", status.getText().toString());

        b.urlInput.setText(url());
        // Each not-allowed reason has its own message: Incompatible gives envIncompatible, while
        // tooOld gives envNotSupported.
        answer(PRE, 200, "{\"isAppAllowed\":false,\"notAllowedReason\":\"Incompatible\"}");
        submitShows(b, status, onboard.getString(R.string.envIncompatible));
        answer(PRE, 200, "{\"isAppAllowed\":false,\"notAllowedReason\":\"tooOld\"}");
        submitShows(b, status, onboard.getString(R.string.envNotSupported));
        assertEquals(View.GONE, page(b).getChildAt(2).getVisibility());
        assertTrue(b.urlInput.isEnabled());
    }

    private static void submitShows(OnboardingBindingBase b, TextView status, String error) throws Exception {
        // Idles so the text change reaches the view model before the submit, then waits for the
        // asynchronous check to write the expected error.
        idle();
        b.backButton.performClick();
        idleUntil(() -> error.equals(status.getText().toString()));
        assertEquals(error, status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
    }

    // Patterns.WEB_URL takes an IP address but not "localhost".
    private String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /**
     * The URL field's parent is the page whose children the tests check by index.
     */
    private static ViewGroup page(OnboardingBindingBase b) {
        return (ViewGroup) b.urlInput.getParent();
    }
}
