/*
 * Hosts a web app in a WebView whose host comes from the presenter, attaching the presenter's
 * cookies before each load and keeping its own stack of visited URLs for back navigation and the
 * toolbar title. Link taps go through checkAndLoadUrl, which sends mailto and tel links to other
 * apps, hands login pages back to the presenter and loads other pages through load. The presenter,
 * progress bar and listener must be set before pages load, since the clients and helpers use them
 * without null checks. The addToStack flag is shared state: a load can switch it off, and the next
 * page start switches it back on.
 */
package io.lorravan.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.brivivan.utils.FirebaseHelper;
import io.lorravan.R;
import io.lorravan.model.entities.Call;
import io.lorravan.presenter.WebPresenter;
import io.lorravan.utils.FixedAdvancedWebView;
import io.lorravan.utils.Utils;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CookieWebView extends FixedAdvancedWebView {
    private static final String HTTPS_FORMAT = "https://%s";

    private final int REQUIRED_CHROME_VERSION = 44;
    private final double REQUIRED_WEB_KIT_VERSION = 534.3;

    private final String LOGIN_URL = "login";
    private final String MFA_URL = "Mfa";
    private final String MAIL_TO_URL = "mailto:";
    private final String PHONE_URL = "tel:";
    private final String DOWNLOAD_URL = "/File/download/get/";
    private final String CALL_SAVE = "/Default/call/save";
    private final String TITLE_DASHBOARD = "/Crm/dashboard";
    private final String TITLE_CALL = "Default/call/log";
    private final String CALL_REGISTER_REDIRECT = "/Default/mobile/post-call-log";
    private WebPresenter presenter;
    private ProgressBar progressView;
    private Toast toast;
    private CookieWebListener cookieWebListener;
    private ArrayList<String> urlStack = new ArrayList<>();
    private boolean addToStack = true;
    private boolean isWebViewUpdated = false;

    private final WebPresenter.ManualWebListener manualWebListener = new WebPresenter.ManualWebListener() {
        @Override
        public void onPostUrlSuccess(String response) {
            if (presenter.getUserUrl().contains(LOGIN_URL)) {
                presenter.requestLogIn();
            } else {
                loadDataWithBaseURL(String.format(HTTPS_FORMAT, presenter.getUserUrl()), response, "text/html", "UTF-8", null);
            }
        }

        @Override
        public void onPostUrlFailure(String message) {
            Utils.createToast(getContext(), toast, message).show();
        }
    };

    public CookieWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        this.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means this class handled the URL; false lets the WebView load it.
                // A missing presenter or user URL always yields false.
                return presenter != null &&
                        presenter.getUserUrl() != null &&
                        (url != null) &&
                        checkAndLoadUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The version check runs on each page start until one check finds the WebView
                // updated, or setIsWebViewUpdated sets it.
                if (presenter.accountManager.showWebViewHelp() && !isWebViewUpdated) {
                    checkWebViewVersion();
                }
                // A load with addToStack false leaves the flag off only until the next page
                // starts, so later loads push again.
                if (!addToStack) {
                    addToStack = true;
                }
            }
        });

        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Needs setProgressView to have been called first; the bar hides once progress
                // reaches 100.
                progressView.setVisibility(progress < 100 ? VISIBLE : GONE);
                progressView.setProgress(progress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.i("WebViewMessage", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

        });
    }

    /**
     * Reads the major version after "Chrome/" and compares it with 44, else a WebKit version after
     * a slash compared with 534.3. For example "Chrome/120.0.6099" gives substring "120" and 120
     * >= 44, while "Chrome/44.0.2403" gives "44." which parses as 44.0. A WebKit match "/534.30"
     * gives "534.3", which just meets the threshold. If neither pattern matches, the listener is
     * not called.
     */
    private void checkWebViewVersion() {
        Pattern chromeVersionPattern = Pattern.compile("Chrome/[.0-9]*");
        Pattern webKitVersionPattern = Pattern.compile("/[0-9]{3}.[0-9]{1,2}");
        Matcher chromeVersion = chromeVersionPattern.matcher(getSettings().getUserAgentString());
        String userAgent = getSettings().getUserAgentString();
        Matcher webKitVersionMatcher = webKitVersionPattern.matcher(userAgent);
        double version;
        if (chromeVersion.find()) {
            try {
                version = Double.parseDouble(chromeVersion.group().substring(7, 10));
            } catch (NumberFormatException e) {
                // On a number error, retries with only the first two characters after "Chrome/".
                version = Double.parseDouble(chromeVersion.group().substring(7, 9));
            }
            isWebViewUpdated = version >= REQUIRED_CHROME_VERSION;
            cookieWebListener.onUpdateRequired(isWebViewUpdated, userAgent);
        } else if (webKitVersionMatcher.find()) {
            version = Double.parseDouble(webKitVersionMatcher.group().substring(1, 6));
            isWebViewUpdated = version >= REQUIRED_WEB_KIT_VERSION;
            cookieWebListener.onUpdateRequired(isWebViewUpdated, userAgent);
        }
    }

    public void setIsWebViewUpdated(boolean isUpdated) {
        isWebViewUpdated = isUpdated;
    }

    /**
     * Returns the top of the stack, which is the current page, not the one before it; with an
     * empty stack it falls back to the dashboard URL.
     */
    private String getPreviousUrl() {
        if (urlStack.size() >= 1) {
            return urlStack.get(urlStack.size() - 1);
        } else {
            return String.format(HTTPS_FORMAT + TITLE_DASHBOARD, presenter.getUserUrl());
        }
    }

    private boolean checkAndLoadUrl(String url) {
        // Login URLs are handed to the presenter unless they also contain "Mfa", which keeps the
        // MFA step inside the WebView.
        if (!url.contains(LOGIN_URL) || url.contains(MFA_URL)) {
            // After notifying the listener this case falls through to the plain load below.
            if (url.contains(CALL_REGISTER_REDIRECT)) {
                cookieWebListener.onCallRegisterFinished();
            } else if (url.startsWith(MAIL_TO_URL)) {
                MailTo mailTo = MailTo.parse(url);
                startEmailIntent(getContext(), mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                return true;
            } else if (url.startsWith(PHONE_URL)) {
                startPhoneIntent(getContext(), url);
                return true;
            } else {
                if (url.contains(DOWNLOAD_URL)) {
                    // Download URLs return false so the WebView handles them itself.
                    return false;
                } else if (url.contains(CALL_SAVE)) {
                    // The saved call page is stored by the presenter and loaded without being
                    // pushed on the stack.
                    presenter.saveInDbCallRegistered(url);
                    load(url, false);
                    return true;
                }
            }
            load(url);
            return true;
        } else {
            presenter.requestLogIn();
            return false;
        }
    }

    @Override
    public boolean isPermittedUrl(String url) {
        boolean isPermittedUrl = false;
        try {
            // Phone and mail links are never permitted here; an exception from the parent check is
            // logged and treated as not permitted.
            isPermittedUrl = url != null && !url.contains(PHONE_URL) && !url.contains(MAIL_TO_URL) && super.isPermittedUrl(url);
        } catch (Exception e) {
            FirebaseHelper.log("URL without host info: " + url);
        }

        return isPermittedUrl;
    }

    private void addToStackAndLoad(String url) {
        if (url != null) {
            if (addToStack) {
                urlStack.add(url);
            }
            // The title comes from the top of the stack, so it only changes when this URL was
            // pushed or was already on top.
            checkLastUrlAndSetTitle();
            loadUrl(url);
        }
    }

    private void addToStackAndPost(Call call) {
        if (addToStack) {
            // The stack records the call log page while the page itself arrives later through
            // manualWebListener.
            urlStack.add(String.format(HTTPS_FORMAT + "/Default/call/log", presenter.getUserUrl()));
        }
        presenter.postCall(call);
    }

    private void addCookies(WebPresenter presenter) {
        // Cookies are set before each load so the request carries them; parsing is skipped when
        // the presenter gives null.
        if (presenter.createProperCookie(getContext()) != null) {
            List<HttpCookie> cookies = HttpCookie.parse(presenter.createProperCookie(getContext()));
            CookieManager cookieManager = CookieManager.getInstance();
            if (cookies != null) {
                // All existing WebView cookies are cleared first, so only the presenter's cookies
                // remain, each stored under its own domain.
                cookieManager.removeAllCookie();
                for (HttpCookie cookie : cookies) {
                    String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
                    cookieManager.setCookie(cookie.getDomain(), cookieString);
                }
            }
        }
    }

    public void setPresenter(WebPresenter presenter) {
        this.presenter = presenter;
        this.presenter.setManualWebListener(manualWebListener);
    }

    public void load() {
        addCookies(presenter);
        addToStackAndLoad(String.format(HTTPS_FORMAT + TITLE_DASHBOARD, presenter.getUserUrl()));
    }

    public void load(String url) {
        addCookies(presenter);
        addToStackAndLoad(url);
    }

    public void load(String url, boolean addToStack) {
        addCookies(presenter);
        // Turning the flag off keeps this URL off the stack; onPageStarted turns it back on.
        this.addToStack = addToStack;
        addToStackAndLoad(url);
    }

    public void loadWithPost(Call call, boolean addToStack) {
        addCookies(presenter);
        this.addToStack = addToStack;
        addToStackAndPost(call);
    }

    public void loadLastFromStack() {
        addCookies(presenter);
        // Reloads the top of the stack without pushing it a second time.
        addToStack = false;
        addToStackAndLoad(getPreviousUrl());
    }

    @Override
    public boolean canGoBack() {
        // One entry is the current page, so going back needs at least two.
        return urlStack.size() > 1;
    }

    public void popStackAndGoBack() {
        // Needs at least one entry; on an empty stack this remove throws. The new top is loaded
        // without being pushed again.
        urlStack.remove(urlStack.size() - 1);
        load(getPreviousUrl(), false);
    }

    /**
     * Returns the live list, not a copy, so callers can save it and later restore it with
     * setUrlStack.
     */
    public ArrayList<String> getUrlStack() {
        return urlStack;
    }

    public void setUrlStack(ArrayList<String> stack) {
        urlStack = stack;
    }

    private void startEmailIntent(Context context, String recipient, String subject, String body, String cc) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null cc adds no copy recipients instead of an array holding null.
        emailIntent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});

        // The message/rfc822 type limits the chooser to apps that send email.
        emailIntent.setType("message/rfc822");
        context.startActivity(emailIntent);
    }

    private void startPhoneIntent(Context context, String url) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        context.startActivity(callIntent);
    }

    public void setProgressView(ProgressBar progressView) {
        this.progressView = progressView;
    }

    public void checkLastUrlAndSetTitle() {
        if (urlStack != null && urlStack.size() > 0) {
            setTitleFromURL(urlStack.get(urlStack.size() - 1));
        }
    }

    /**
     * URLs that match neither path leave the title as it was.
     */
    private void setTitleFromURL(String url) {
        if (url.contains(TITLE_DASHBOARD)) {
            cookieWebListener.onTitleChanged(R.string.dashboard_txt);
        } else if (url.contains(TITLE_CALL)) {
            cookieWebListener.onTitleChanged(R.string.phone_calls_txt);
        }
    }

    public void setCookieWebListener(CookieWebListener cookieWebListener) {
        this.cookieWebListener = cookieWebListener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new BaseInputConnection(this, false);
    }

    public interface CookieWebListener {
        void onTitleChanged(int titleId);

        void onUpdateRequired(boolean isUpdated, String userAgentString);

        void onCallRegisterFinished();
    }
}
