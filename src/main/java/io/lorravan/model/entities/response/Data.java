/*
 * Gson target for one entry of the envelope's data array: user name, avatar URL, locale, app
 * settings, a calls map and a CSRF token. Each field stays null when its key is absent from the
 * JSON.
 */
package io.lorravan.model.entities.response;

import android.util.ArrayMap;

import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("name")
    private String name;

    @SerializedName("avatar")
    private String avatarUrl;

    @SerializedName("locale")
    private String locale;

    @SerializedName("app_settings")
    private AppSettings appSettings;

    /**
     * Gson converts the JSON object's keys to Integer when it fills this map.
     */
    @SerializedName("calls")
    private ArrayMap<Integer, String> calls;

    @SerializedName("csrf")
    private String csrf;

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getLocale() {
        return locale;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public ArrayMap<Integer, String> getCalls() {
        return calls;
    }

    public String getCsrf() {
        return csrf;
    }
}
