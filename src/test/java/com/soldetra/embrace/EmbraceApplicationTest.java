/*
 * Checks that the test runtime builds the app's own Application class and that, before any
 * activity starts, the default uncaught exception handler is the Crashlytics one.
 */
package com.soldetra.embrace;

import com.crashlytics.android.Crashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EmbraceApplicationTest {
    @Test
    public void crashReportingStartsWithTheProcess() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EmbraceApplication);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof Crashlytics);
    }
}
