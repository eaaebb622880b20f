/*
 * Keeps the signed-in user's account data and app flags as single keys in the SharedPreferences
 * instance it is given, with a save or set method and a read method for each value. Every write
 * goes through an editor and apply(), so the new value can be read back at once while the disk
 * write runs in the background. Each read supplies its own default when the key is absent: null
 * for unsaved strings, -1 for the last call date, and true for most flags. The Context is used
 * only to look up the language.
 */
package io.lorravan.model;

import android.content.Context;
import android.content.SharedPreferences;

import io.lorravan.model.entities.User;
import io.lorravan.utils.LocaleHelper;

import java.util.Calendar;

public class AccountManager {

    /**
     * Preference keys; changing one leaves values stored under the old key unreadable.
     */
    private static final String USER_EMAIL = "user_email";
    private static final String USER_PASS = "user_pass";
    private static final String USER_NAME = "user_name";
    private static final String USER_AVATAR = "user_avatar";
    private static final String SHOW_WEB_VIEW_HELP = "show_web_view_help";
    private static final String NOTIFICATIONS = "notifications";
    private static final String CALLS_SYNC = "calls_sync";
    private static final String SPACES_VISIBILITY = "spaces_visibility";
    private static final String WEB_VIEW_VERSION = "web_view_version";
    private static final String LAST_CALL_DATE = "last_call_date";
    private static final String CSRF = "csrf";

    private final Context cxt;
    private final SharedPreferences prefs;

    public AccountManager(Context cxt, SharedPreferences prefs) {
        this.cxt = cxt;
        this.prefs = prefs;
    }

    public void saveUserCredentials(String email, String pass) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_EMAIL, email);
        editor.putString(USER_PASS, pass);
        // Seeds the last call date with the current time only on the first save. The stored value
        // defaults to -1, so once a positive time is written, later credential saves leave it
        // alone. It is written through its own editor, before the credentials are applied.
        if (getLastCallDate() <= 0) saveLastCallDate(Calendar.getInstance().getTimeInMillis());
        editor.apply();
    }

    public void saveUserInfo(String name, String avatarUrl) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_NAME, name);
        editor.putString(USER_AVATAR, avatarUrl);
        editor.apply();
    }

    public void saveUserSpacesVisibility(boolean visibility) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SPACES_VISIBILITY, visibility);
        editor.apply();
    }

    public void saveCsrf(String csrf) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CSRF, csrf);
        editor.apply();
    }

    public String getCsrf() {
        return prefs.getString(CSRF, "");
    }

    public void stopDisplayingWebViewHelp() {
        prefs.edit().putBoolean(SHOW_WEB_VIEW_HELP, false).apply();
    }

    /**
     * Spaces count as visible until a value is saved.
     */
    public boolean getUserSpacesVisibility() {
        return prefs.getBoolean(SPACES_VISIBILITY, true);
    }

    /**
     * Delegates to LocaleHelper; this is the only use of the stored Context.
     */
    public String getUserLanguage() {
        return LocaleHelper.getLanguage(cxt);
    }

    public String getUserEmail() {
        return prefs.getString(USER_EMAIL, null);
    }

    public String getUserPass() {
        return prefs.getString(USER_PASS, null);
    }

    /**
     * Returns a boxed Boolean, but the value comes from a primitive read with a default of true,
     * so it is never null here.
     */
    public Boolean showWebViewHelp() {
        return prefs.getBoolean(SHOW_WEB_VIEW_HELP, true);
    }

    /**
     * Builds a new User on each call from the two saved fields; either field is null if
     * saveUserInfo has not run.
     */
    public User getUserInfo() {
        User user = new User();
        user.setName(prefs.getString(USER_NAME, null));
        user.setAvatar(prefs.getString(USER_AVATAR, null));
        return user;
    }

    public void setCallNotifications(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NOTIFICATIONS, enabled);
        editor.apply();
    }

    public boolean getCallNotifications() {
        return prefs.getBoolean(NOTIFICATIONS, true);
    }

    public void setCallsSync(boolean enabled) {
        SharedPreferences.Editor editor =prefs.edit();
        editor.putBoolean(CALLS_SYNC, enabled);
        editor.apply();
    }

    public boolean isCallsSyncEnabled() {
        return prefs.getBoolean(CALLS_SYNC, true);
    }

    public void setWebViewVersionUpdated() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(WEB_VIEW_VERSION, true);
        editor.apply();
    }

    /**
     * False until setWebViewVersionUpdated runs; no method here sets it back to false.
     */
    public boolean isWebViewUpdated() {
        return prefs.getBoolean(WEB_VIEW_VERSION, false);
    }

    public void saveLastCallDate(long timeInMillis) {
        prefs.edit().putLong(LAST_CALL_DATE, timeInMillis).apply();
    }

    /**
     * Returns -1 when no date has been saved, which saveUserCredentials treats as unset.
     */
    public long getLastCallDate() {
        return prefs.getLong(LAST_CALL_DATE, -1);
    }

    /**
     * Reads a key that no method here writes; returns null when it is absent.
     */
    public String getBaseURL() {
        return prefs.getString("account_full_domain", null);
    }
}
