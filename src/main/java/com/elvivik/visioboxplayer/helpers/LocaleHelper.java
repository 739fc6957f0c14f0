/*
 * Gives a Context whose resources use a given language, and also makes that language the process
 * default locale.
 */
package com.elvivik.visioboxplayer.helpers;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Returns a context whose resources use the given language.
     */
    public static Context onAttach(Context base, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // Works on a copy, so the base context's own configuration stays unchanged.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }
}
