/*
 * Stores at most one pending call, as Gson JSON, and one notification URL in the given preferences
 * so they can be picked up later. Saving again overwrites the earlier entry for that key.
 */
package io.lorravan.model;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import io.lorravan.model.entities.Call;

/**
 * Saves and reads pending actions (a call or a notification url) in shared preferences.
 */
public class PendingActionManager {

    private final String CALL_DATA = "call_data";
    private final String NOTIFICATION_URL = "notification_url";
    private final SharedPreferences prefs;

    public PendingActionManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void savePendingCall(Call call) {
        SharedPreferences.Editor editor = prefs.edit();
        String callJson = new Gson().toJson(call);
        editor.putString(CALL_DATA, callJson);
        editor.apply();
    }

    public void savePendingNotificationUrl(String url) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NOTIFICATION_URL, url);
        editor.apply();
    }

    /**
     * Gson returns null for a null string, so this is null when no call is pending.
     */
    public Call getPendingCall() {
        String data = prefs.getString(CALL_DATA, null);
        return new Gson().fromJson(data, Call.class);
    }

    public String getPendingNotificationUrl() {
        return prefs.getString(NOTIFICATION_URL, null);
    }

    /**
     * Clears every key in the preferences passed in, not only the two written here.
     */
    public void clearPendingData() {
        prefs.edit().clear().apply();
    }
}
