package io.lorravan.rest;

import android.content.SharedPreferences;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the user's host ("subdomain" + "domain") in the account prefs and sends every request
 * there, whatever base URL Retrofit was built with. A null host means logged out.
 */
public class BaseURLSwitcher implements Interceptor {

    private static final String BASE_URL = "account_full_domain";

    private final SharedPreferences prefs;

    public BaseURLSwitcher(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String getBaseURL() {
        return prefs.getString(BASE_URL, null);
    }

    public void setBaseURL(String baseURL) {
        prefs.edit().putString(BASE_URL, baseURL).apply();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String host = getBaseURL();
        if (host != null) {
            HttpUrl url = request.url().newBuilder().host(host).build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
