package io.lorravan.rest;

import android.content.SharedPreferences;

import java.net.HttpCookie;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the cookies the server set, as the raw Set-Cookie values, in the account prefs (so they
 * go with the account data on log-out).
 */
public class CookieManager {

    private static final String COOKIES = "cookies";

    private final SharedPreferences prefs;

    public CookieManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public Set<String> getCookies() {
        return new HashSet<>(prefs.getStringSet(COOKIES, new HashSet<>()));
    }

    /**
     * A new value replaces the kept one of the same name.
     */
    public void saveCookies(List<String> setCookieHeaders) {
        Set<String> cookies = getCookies();
        for (String header : setCookieHeaders) {
            HttpCookie cookie = HttpCookie.parse(header).get(0);
            Set<String> replaced = new HashSet<>();
            for (String kept : cookies) {
                if (HttpCookie.parse(kept).get(0).getName().equals(cookie.getName())) {
                    replaced.add(kept);
                }
            }
            cookies.removeAll(replaced);
            cookies.add(header);
        }
        prefs.edit().putStringSet(COOKIES, cookies).apply();
    }
}
