/*
 * Builds a Resources object for a language code from a copy of the activity's current
 * configuration, so the activity's own resources and locale stay unchanged.
 */
package com.soldetra.embrace.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleHelper {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Resources createLocalizedResources(Activity activity, String language) {
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));

        Context context = activity.createConfigurationContext(configuration);
        return context.getResources();
    }
}
