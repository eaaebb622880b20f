/*
 * Hosts a sign-up web page inside a WebView and moves to the main screen once that page reports a
 * successful registration. After injection and view binding, onViewCreated sets up the toolbar and
 * the WebView. When the device is online, the WebView gets JavaScript, a page object built by the
 * presenter, and a progress listener before the language-specific page loads. A pull-to-refresh
 * repeats that setup, and the page object calls onRegisterSuccess on this fragment.
 */
package io.lorravan.view.fragment.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.lorravan.BrivivanApp;
import io.lorravan.R;
import io.lorravan.presenter.RegisterPresenter;
import io.lorravan.utils.LocaleHelper;
import io.lorravan.utils.Utils;
import io.lorravan.view.activity.MainActivity;

import javax.inject.Inject;

public class RegisterFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
        , RegisterListener{

    /**
     * One page per supported language, chosen in loadRegisterUrl.
     */
    private final String REGISTER_RU_URL = "https://www.app-host.example/ru/sign-up-mobile/";
    private final String REGISTER_PL_URL = "https://www.app-host.example/pl/sign-up-mobile/";
    private final String REGISTER_EN_URL = "https://www.app-host.example/en/sign-up-mobile/";
    /**
     * The name under which the bridge object appears to the page's script.
     */
    private final String JS_FUNCTION_NAME = "Android";

    @Inject
    RegisterPresenter registerPresenter;

    @BindView(R.id.simple_web_view)
    WebView webView;
    @BindView(R.id.no_connection_view)
    View offlineView;
    @BindView(R.id.loading_progress)
    ProgressBar loadingProgress;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.refresh_web)
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injecting in onCreate makes registerPresenter available before onViewCreated builds the
        // bridge.
        BrivivanApp.getPresentersComponent().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both steps need the fields bound in onCreateView, which runs first.
        initToolbar();
        initWebView();

        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * The casts require the host to be an AppCompatActivity, and setSupportActionBar must run
     * before getSupportActionBar returns this toolbar's bar.
     */
    private void initToolbar(){
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.register_user);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's up arrow acts like the system Back button.
                getActivity().onBackPressed();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(){
        // When offline, only the offline view is shown and a pull's spinner stops; JavaScript, the
        // bridge and the progress client are not set up, and no page is loaded.
        if(!isOnline()){
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // The progress client is attached before loading, so progress from the first page is
        // shown.
        addSiteLoader();
        webView.getSettings().setJavaScriptEnabled(true);

        // Passing this fragment lets the bridge report success through RegisterListener.
        webView.addJavascriptInterface(registerPresenter.setupWebInterface(this), JS_FUNCTION_NAME);
        loadRegisterUrl();
    }

    private void addSiteLoader(){
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a complete load ends the pull spinner and hides the bar; for example 40
                // shows the bar at 40 and 100 hides it.
                if(newProgress == 100){
                    swipeRefreshLayout.setRefreshing(false);
                    loadingProgress.setVisibility(View.GONE);
                } else {
                    loadingProgress.setVisibility(View.VISIBLE);
                }
                loadingProgress.setProgress(newProgress);
            }
        });
    }

    /**
     * Besides answering, it switches between the WebView and the offline view.
     */
    private boolean isOnline() {
        if(Utils.isOnline(getActivity())){
            webView.setVisibility(View.VISIBLE);
            offlineView.setVisibility(View.GONE);
            return true;
        } else {
            webView.setVisibility(View.GONE);
            offlineView.setVisibility(View.VISIBLE);
            return false;
        }
    }

    private void loadRegisterUrl(){
        // Any language other than "ru" or "pl", such as "de", falls back to the English page.
        switch(LocaleHelper.getLanguage(getActivity())){
            case "ru":
                webView.loadUrl(REGISTER_RU_URL);
                break;
            case "pl":
                webView.loadUrl(REGISTER_PL_URL);
                break;
            default:
                webView.loadUrl(REGISTER_EN_URL);
        }
    }

    @Override
    public void onRefresh() {
        // Each refresh repeats the full setup: the connectivity check, the clients, the bridge and
        // a reload of the page.
        initWebView();
    }

    @Override
    public void onRegisterSuccess(String redirectUrl) {
        // Clearing the task keeps Back on the main screen from returning to registration or login.
        Intent intentRemoveTask = new Intent(getActivity(), MainActivity.class);
        intentRemoveTask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().startActivity(intentRemoveTask);
    }
}
