/*
 * Hosts a CookieWebView that shows either a given URL or a page posted for a Call, with offline,
 * pull-to-refresh, update-overlay and download handling around it. The fragment is built by one of
 * two newInstance factories. onActivityCreated then reads the arguments, and initWebView wires the
 * presenter, listeners and headers before the first load. Each load path goes through isOnline,
 * which also swaps the web view for the no-connection view. The web view's URL stack is saved in
 * onSaveInstanceState and read back in onCreate, so a recreated fragment reloads its last page or
 * reposts its call.
 */
package io.lorravan.view.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;

import im.delight.android.webview.AdvancedWebView;

import io.lorravan.BrivivanApp;
import io.lorravan.R;
import io.lorravan.model.entities.Call;
import io.lorravan.presenter.WebInteractions;
import io.lorravan.presenter.WebPresenter;
import io.lorravan.utils.Utils;
import io.lorravan.view.widget.CookieWebView;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Implements BackPressedAware through goBack and receives page, download and external-link events
 * from the web view as its AdvancedWebView.Listener.
 */
public class WebFragment extends Fragment implements BackPressedAware, AdvancedWebView.Listener{

    /**
     * Path of the call log page; MainActivity also tags the WebFragment it opens for a call with
     * it.
     */
    public static final String CALL_LOG_REDIRECT = "/Default/call/log";
    /**
     * Bundle key under which onSaveInstanceState stores the web view's URL stack and onCreate
     * reads it back.
     */
    private static final String WEB_VIEW_STACK = "web_view_bundle";
    /**
     * Argument keys for the two factories; a fragment gets only one of them, so the other reads
     * back as null in onActivityCreated.
     */
    private static final String CALL_PASSER = "call_passer";
    private static final String URL_PASSER = "url_passer";
    /**
     * In loadUrl, URLs containing this path or PROFILE_REDIRECT are loaded with load(url, false)
     * instead of load(url).
     */
    private static final String NOTIFICATION_REDIRECT = "/Crm/notification/read/id/";
    private static final String PROFILE_REDIRECT = "/Default/user/profile";
    private static final String USER_DOMAIN = "USER_DOMAIN";
    private static final String USER_MAIL = "USER_EMAIL";
    private static final String WEB_VIEW_INFO = "WEB_VIEW_INFO";
    /**
     * Largest piece of a message stored under one analytics key; sendInfoToAnalytics splits longer
     * messages into pieces of this length.
     */
    private static final int MAX_FCB_ITEM_LENGTH = 100;

    @BindView(R.id.web_view)
    CookieWebView cookieWebView;
    @BindView(R.id.progress_view)
    ProgressBar progressView;
    @BindView(R.id.no_connection_view)
    LinearLayout noConnectionView;
    @BindView(R.id.refresh_web)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.update_overlay)
    LinearLayout updateOverlay;

    @Inject
    WebPresenter webPresenter;

    /**
     * Given to the presenter in initWebView; a successful auth reloads the web view's default page
     * through load().
     */
    protected WebInteractions.AuthListener authListener = new WebInteractions.AuthListener() {
        @Override
        public void onAuthSuccess() {
            cookieWebView.load();
        }

        @Override
        public void onAuthFailure(String reason) {

            webPresenter.incrementLoginCount();

            // The count is raised before this check, so a global logout happens on every failure
            // once the count is above MAX_LOGIN.
            if (webPresenter.getLoginCount() > WebPresenter.MAX_LOGIN) {
                webPresenter.globalLogOut(getActivity());
            }

            Toast.makeText(getActivity(), "WEB_VIEW auth FAILED: " + reason, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Kept across view recreation: onCreateView inflates and binds only once and returns this same
     * view afterwards.
     */
    private View rootView;
    /**
     * Restored in onCreate and refreshed in onSaveInstanceState; null when there was no saved
     * state.
     */
    private ArrayList<String> urlStack;
    /**
     * Set when onCreateView reuses rootView, so that checkAndLoadUrl skips loading a page the web
     * view already holds.
     */
    private boolean doNotLoadUrl;
    private Call call;
    private String url;
    /**
     * Set by onDownloadRequested and read by downloadFile, which may run later, after the
     * permission result.
     */
    private String downloadUrl;
    private FirebaseAnalytics firebaseAnalytics;

    public static WebFragment newInstance(String url) {
        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL_PASSER, url);
        webFragment.setArguments(bundle);
        return webFragment;
    }

    public static WebFragment newInstance(Call call) {
        WebFragment webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(CALL_PASSER, call);
        webFragment.setArguments(bundle);
        return webFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrivivanApp.getPresentersComponent().inject(this);
       firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        // The stack is only read here; checkAndLoadUrl hands it to the web view once the views are
        // bound.
        if (savedInstanceState != null) {
            urlStack = savedInstanceState.getStringArrayList(WEB_VIEW_STACK);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, container, false);
            ButterKnife.bind(this, rootView);
        } else {
            // A reused view still holds its page, and this flag stops a fresh load when there is
            // no saved state.
            doNotLoadUrl = true;
        }
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(URL_PASSER);
            call = (Call) getArguments().getSerializable(CALL_PASSER);
        }
        // Runs on every onActivityCreated, so listeners, headers and the permitted host are set
        // again on a reused view.
        initWebView(savedInstanceState);
    }

    @Override
    public void onPause() {
        cookieWebView.onPause();
        webPresenter.onPause();
        // Stops any refresh spinner so that it is not still showing when the fragment comes back.
        clearSwipeRefresh(swipeRefreshLayout);
        super.onPause();
    }

    private void clearSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null){
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cookieWebView != null) {
            cookieWebView.onResume();
            cookieWebView.checkLastUrlAndSetTitle();
        }
    }

    @Override
    public void onDestroy() {
        if (cookieWebView != null){
            cookieWebView.removeAllViews();
            cookieWebView.destroy();
        }
        super.onDestroy();

    }

    /**
     * Everything the web view needs is set before checkAndLoadUrl at the end, so the first load
     * already carries the header, the permitted user host and the progress view.
     */
    private void initWebView(Bundle savedInstanceState) {
        webPresenter.setAuthListener(authListener);
        cookieWebView.setIsWebViewUpdated(webPresenter.isWebViewUpdated());
        cookieWebView.setListener(getActivity(), this);
        cookieWebView.addHttpHeader("brivivan-app", "mobile-android-calllog-1.57");
        cookieWebView.addPermittedHostname(webPresenter.getUserUrl());
        cookieWebView.setCookieWebListener(new CookieWebView.CookieWebListener() {
            @Override
            public void onTitleChanged(int title) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
                if (appCompatActivity != null) {
                    ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
                    if (supportActionBar != null) {
                        supportActionBar.setTitle(title);
                    }
                }
            }

            @Override
            public void onUpdateRequired(boolean isSuccessful, String failure) {
                // Both outcomes log the message. Only success marks the web view as updated in the
                // presenter and hides the overlay; failure shows the overlay with its update and
                // disable-help buttons.
                if (isSuccessful){
                    webPresenter.setWebViewUpdated();
                    sendInfoToAnalytics(failure);
                    updateOverlay.setVisibility(View.GONE);
                }else{

                    sendInfoToAnalytics(failure);

                    updateOverlay.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onCallRegisterFinished() {
                // Pops the top back stack entry first, then shows the confirmation toast.
                showPhoneCalls();
                Toast.makeText(getContext(), getString(R.string.call_registered), Toast.LENGTH_LONG).show();
            }
        });
        cookieWebView.setPresenter(webPresenter);
        cookieWebView.setProgressView(progressView);
        checkAndLoadUrl(savedInstanceState);
        // The spinner is turned off right after refreshUrl starts the load, without waiting for
        // the page to finish.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshUrl();
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * A message of 250 characters gives partsSum 2 and keys WEB_VIEW_INFO_PART_1..3 holding 100,
     * 100 and 50 characters. Messages of up to 100 characters go under WEB_VIEW_INFO alone.
     */
    private void sendInfoToAnalytics(String failure) {
        Bundle bundle = new Bundle();
        bundle.putString(USER_MAIL, webPresenter.accountManager.getUserEmail());
        bundle.putString(USER_DOMAIN, webPresenter.accountManager.getBaseURL());

        // long messages are split into numbered parts of MAX_FCB_ITEM_LENGTH characters
        if (failure.length() > MAX_FCB_ITEM_LENGTH) {

            // The minus one keeps exact multiples from making an empty last part: 200 characters
            // gives 199 / 100 = 1, so two parts of 100.
            int partsSum = (failure.length() - 1) / MAX_FCB_ITEM_LENGTH;

            for (int i = 0; i <= partsSum; i++) {
                int begin = i * MAX_FCB_ITEM_LENGTH;
                int end = (i + 1) * MAX_FCB_ITEM_LENGTH;
                // Clamps the last part to the end of the message.
                if (end >= failure.length()) {
                    end = failure.length();
                }
                String substring = failure.substring(begin, end);
                bundle.putString(WEB_VIEW_INFO + "_PART_" + (i + 1), substring);
            }

        } else {
            bundle.putString(WEB_VIEW_INFO, failure);
        }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @OnClick(R.id.update_btn)
    public void onUpdateClicked(){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.webview_gplay_url))));
    }

    @OnClick(R.id.disable_help_btn)
    public void onDisableHelpClicked(){
        // The choice is stored in the account manager, and the overlay is hidden at once.
        webPresenter.accountManager.stopDisplayingWebViewHelp();
        updateOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cookieWebView.onActivityResult(requestCode, resultCode, intent);
    }

    private void checkAndLoadUrl(Bundle savedInstanceState) {
        // With saved state, the restored stack is used even if doNotLoadUrl is set. A call is
        // reposted; otherwise the last stacked URL is loaded. Nothing loads while offline.
        if (savedInstanceState != null) {

            cookieWebView.setUrlStack(urlStack);
            if (isOnline()) {
                if (call == null) {
                    cookieWebView.loadLastFromStack();
                }else {
                    cookieWebView.loadWithPost(call, false);
                }
            }

        } else if (!doNotLoadUrl) {
            loadUrl();
        }
    }

    /**
     * The order differs from loadUrl: a url is always loaded with load(url, false), a call is
     * reposted with false, and with neither the last stacked URL is reloaded rather than the
     * default page.
     */
    private void refreshUrl(){
        if (isOnline()) {
            if (url != null) {
                cookieWebView.load(url, false);
            }else {
                if (call != null) {
                    cookieWebView.loadWithPost(call, false);
                }else {
                    cookieWebView.loadLastFromStack();
                }
            }
        }
    }

    /**
     * Picks the first source present: url, then call, then the default page from load(). It serves
     * the first load and the no-connection refresh button.
     */
    private void loadUrl(){
        if (isOnline()) {
            if (url != null) {
                if (url.contains(NOTIFICATION_REDIRECT) || url.contains(PROFILE_REDIRECT)){
                    cookieWebView.load(url, false);
                }else {
                    cookieWebView.load(url);
                }
            } else {
                if (call != null) {
                    cookieWebView.loadWithPost(call, true);
                } else {
                    cookieWebView.load();
                }
            }
        }
    }

    private void showPhoneCalls() {
        if (getActivity() == null){
            return;
        }
        // Any exception from popBackStack is caught and dropped, so onCallRegisterFinished still
        // shows its toast.
        try {
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
        }
    }

    /**
     * As a side effect, shows either the web view or the no-connection view to match the result,
     * so each load path updates the screen even when it loads nothing. A null context counts as
     * offline.
     */
    private boolean isOnline() {
        if (getContext() != null && Utils.isOnline(getContext())) {
            cookieWebView.setVisibility(View.VISIBLE);
            noConnectionView.setVisibility(View.GONE);
            return true;
        } else {
            cookieWebView.setVisibility(View.GONE);
            noConnectionView.setVisibility(View.VISIBLE);
            return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cookieWebView != null) {
            // Takes the current stack from the web view; if the view is gone, the last known stack
            // is saved instead.
            urlStack = cookieWebView.getUrlStack();
        }
        outState.putStringArrayList(WEB_VIEW_STACK, urlStack);
    }

    @Override
    public boolean goBack() {
        boolean superGoBack = false;
        if (cookieWebView != null){
            superGoBack = cookieWebView.canGoBack();
            if (superGoBack) {
                cookieWebView.popStackAndGoBack();
            }
        }
        return superGoBack;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // After the presenter confirms the grant, downloadFile opens the requested download.
        if (webPresenter.onRequestPermissionResult(getActivity(), grantResults)) {
            downloadFile();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnClick(R.id.refresh_btn)
    public void refreshWebView() {
        loadUrl();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Errors are only logged, and the screen is left as it is.
        Log.i("WebViewMessage", description + " || " + "URL: " + failingUrl);
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        // The download URL is handed to an external app only if a context exists and the
        // presenter's permission check passes; else it waits for the permission result.
        downloadUrl = url;
        if (getContext() != null && webPresenter.checkExternalPermission(getContext())) {
            downloadFile();
        }
    }

    private void downloadFile(){
        // Uses downloadUrl from the last onDownloadRequested; the URL is opened by whatever app
        // handles ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        if (getContext() != null) {
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onExternalPageRequest(String url) {
        // URLs the web view reports as external are opened in another app; without a context,
        // nothing happens.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (getContext() != null) {
            getContext().startActivity(intent);
        }
    }

}
