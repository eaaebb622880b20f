/*
 * Lets each request through unchanged, then hands every Set-Cookie header of the response to
 * CookieManager before returning the response.
 */
package io.lorravan.rest;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Stores the cookies each response sets.
 */
public class CookiesInterceptor implements Interceptor {

    private final CookieManager cookieManager;

    public CookiesInterceptor(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> setCookies = response.headers("Set-Cookie");
        // A response that sets no cookies skips the prefs write entirely.
        if (!setCookies.isEmpty()) {
            cookieManager.saveCookies(setCookies);
        }
        return response;
    }
}
