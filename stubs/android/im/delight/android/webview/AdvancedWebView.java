/*
 * Stand-in for im.delight.android.webview.AdvancedWebView, a library no registry serves here.
 * Written from its callers in this app (CookieWebView, FixedAdvancedWebView, WebFragment): it has
 * only the members they use. onResume, onPause and destroy are WebView's own.
 */
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvancedWebView extends WebView {

    private final Map<String, String> httpHeaders = new HashMap<>();
    private final List<String> permittedHostnames = new ArrayList<>();
    private Listener listener;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (listener != null) {
                listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType),
                        mimeType, contentLength, contentDisposition, userAgent);
            }
        });
    }

    /**
     * The activity would receive file choosers; this stand-in opens none.
     */
    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
    }

    public void addHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    public void addPermittedHostname(String hostname) {
        permittedHostnames.add(hostname);
    }

    /**
     * Every URL is permitted until a hostname is added; then only URLs on those hosts.
     */
    public boolean isPermittedUrl(String url) {
        if (permittedHostnames.isEmpty()) {
            return true;
        }
        String host = Uri.parse(url).getHost();
        return host != null && permittedHostnames.contains(host);
    }

    /**
     * Nothing to deliver: the stand-in starts no activity for a result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void loadUrl(String url) {
        if (isPermittedUrl(url)) {
            super.loadUrl(url, new HashMap<>(httpHeaders));
        } else if (listener != null) {
            listener.onExternalPageRequest(url);
        }
    }

    /**
     * The given client decides first; a URL it leaves to WebView goes to the listener when it is
     * not permitted.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (client.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                if (!isPermittedUrl(url)) {
                    if (listener != null) {
                        listener.onExternalPageRequest(url);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
                if (listener != null) {
                    listener.onPageStarted(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
                if (listener != null) {
                    listener.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                client.onReceivedError(view, request, error);
                if (listener != null && request.isForMainFrame()) {
                    listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()),
                            request.getUrl().toString());
                }
            }
        });
    }

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                 String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }
}
