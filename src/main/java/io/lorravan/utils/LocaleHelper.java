package io.lorravan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the app's language (sent by the server or the sign-up page) and wraps contexts so their
 * resources use it.
 */
public class LocaleHelper {

    private static final String PREFS = "locale_data";
    private static final String SELECTED_LANGUAGE = "selected_language";

    public static Context onAttach(Context context) {
        return onAttach(context, Locale.getDefault().getLanguage());
    }

    /**
     * The kept language wins; defaultLanguage is used until one is kept.
     */
    public static Context onAttach(Context context, String defaultLanguage) {
        return setLocale(context, getPersistedLanguage(context, defaultLanguage));
    }

    public static String getLanguage(Context context) {
        return getPersistedLanguage(context, Locale.getDefault().getLanguage());
    }

    /**
     * Keeps the language of a locale such as "pl" or "pl_PL" and applies it to the given context's
     * resources; activities created later pick it up in onAttach.
     */
    @SuppressWarnings("deprecation")
    public static void setLocaleFromRemoteData(Context context, String remoteLocale) {
        if (remoteLocale == null || remoteLocale.isEmpty()) {
            return;
        }
        String language = remoteLocale.split("[_-]")[0];
        getPrefs(context).edit().putString(SELECTED_LANGUAGE, language).apply();

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private static String getPersistedLanguage(Context context, String defaultLanguage) {
        return getPrefs(context).getString(SELECTED_LANGUAGE, defaultLanguage);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
