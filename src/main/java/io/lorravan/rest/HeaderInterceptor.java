package io.lorravan.rest;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the kept cookies back in the Cookie header, only those whose domain is the user's host
 * (a cookie without a domain belongs to the host that set it, which is the user's).
 */
public class HeaderInterceptor implements Interceptor {

    private final CookieManager cookieManager;
    private final BaseURLSwitcher baseURLSwitcher;

    public HeaderInterceptor(CookieManager cookieManager, BaseURLSwitcher baseURLSwitcher) {
        this.cookieManager = cookieManager;
        this.baseURLSwitcher = baseURLSwitcher;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String host = baseURLSwitcher.getBaseURL();
        List<String> pairs = new ArrayList<>();
        for (String raw : cookieManager.getCookies()) {
            HttpCookie cookie = HttpCookie.parse(raw).get(0);
            if (host != null && (cookie.getDomain() == null || HttpCookie.domainMatches(cookie.getDomain(), host))) {
                pairs.add(cookie.getName() + "=" + cookie.getValue());
            }
        }
        if (!pairs.isEmpty()) {
            request = request.newBuilder().header("Cookie", TextUtils.join("; ", pairs)).build();
        }
        return chain.proceed(request);
    }
}
