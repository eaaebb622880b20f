/*
 * Logs in through LogInActivity's form and opens MainActivity from a call notification's saved
 * intent. It then plays the WebView's part by calling the web view's WebViewClient directly.
 * showMain waits for the call-log fragment and returns the HTML the web view was given, which the
 * tests search for links. fetch requests URLs over HTTP with the web view's cookie, to see what
 * the server answers to that session. showMain sets the activity and web fields, so each test logs
 * in and opens a notification before it uses client() or web. Outcomes are read from Robolectric
 * shadows: started intents, the last loaded URL, toasts and the fragment in fragment_container.
 */
package io.lorravan.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import io.lorravan.AppRule;
import io.lorravan.BrivivanApp;
import io.lorravan.R;
import io.lorravan.backend.BackendServer;
import io.lorravan.callregister.CallNotificationService;
import io.lorravan.model.AccountManager;
import io.lorravan.model.entities.Call;
import io.lorravan.model.persistence.CallPersistenceModel;
import io.lorravan.presenter.BasePresenter;
import io.lorravan.view.activity.LogInActivity;
import io.lorravan.view.activity.MainActivity;
import io.lorravan.view.adapter.PhoneRecyclerAdapter;
import io.lorravan.view.fragment.PhoneFragment;
import io.lorravan.view.fragment.WebFragment;
import io.lorravan.view.widget.CookieWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 11 and 12: registering a call in the web view, and the web view's navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    @Rule
    public final AppRule app = new AppRule();

    /**
     * Every URL below starts with this, and showMain checks that the web view's HTML was loaded
     * with it as the base URL.
     */
    private static final String SITE = "https://acme.app-host.example";
    private static final String CALL_LOG = SITE + "/Default/call/log";
    private static final String DASHBOARD = SITE + "/Crm/dashboard";
    /**
     * The page the server redirects to when the session is not valid.
     */
    private static final String LOGIN = SITE + "/Default/user/login";

    /**
     * Started activities are read from this application's shadow, including those started by
     * logInAsUser, the notification and the web client.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private CookieWebView web;

    @Before
    public void grantPermissions() {
        // Grants the notification, call-log, phone-state and contacts permissions before each
        // test.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void registersCallFromNotification() throws Exception {
        // A null intent launches as the launcher would, and logInAsUser then drops MainActivity's
        // start from the queue.
        logInAsUser(null);
        Call call = call();
        // Saved first so that the web client has a row to mark as registered by its hash id.
        new CallPersistenceModel(call).with(BrivivanApp.getDataComponent().provideDB()).save();

        String page = openFromNotification(call);
        // The web view holds a session cookie once MainActivity has opened the call's page.
        assertTrue(webCookie().contains("SESSID="));
        // The page's register link is a relative save URL, which is made absolute against SITE.
        Matcher save = Pattern.compile("href=\"(/Default/call/save[^\"]*)\"").matcher(page);
        assertTrue(page, save.find());
        String saveUrl = SITE + save.group(1);

        // true: the client handles the save URL itself, loading it and marking the call as
        // registered in the database.
        assertTrue(client().shouldOverrideUrlLoading(web, saveUrl));
        assertEquals(saveUrl, shadowOf(web).getLastLoadedUrl());
        assertTrue(isRegisteredInDb(call.getHashId()));

        // The server records it and redirects; WebView then asks the client about the redirect.
        String redirect = fetch(saveUrl);
        assertEquals(SITE + "/Default/mobile/post-call-log", redirect);
        client().shouldOverrideUrlLoading(web, redirect);
        // After the redirect the app shows the call list, a toast, and the single call flagged as
        // registered.
        AppRule.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof PhoneFragment);
        assertEquals(activity.getString(R.string.call_registered), ShadowToast.getTextOfLatestToast());
        AppRule.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.phone_recycler_view);
            return list.getAdapter().getItemCount() == 1
                    && ((PhoneRecyclerAdapter) list.getAdapter()).getCallAtPosition(0).isRegistered();
        });
    }

    @Test
    public void callTappedWhileLoggedOutOpensAfterLogIn() throws Exception {
        Call call = call();
        Intent tapped = notificationIntent(call);
        // Finished in onCreate: Android goes straight on to onDestroy.
        assertTrue(Robolectric.buildActivity(MainActivity.class, tapped).create().get().isFinishing());
        // The log-in intent carries the call on: after log-in, the next start opens MainActivity
        // on that call's page.
        Intent logIn = shadowOf(context).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), logIn.getComponent().getClassName());

        // Logs in with that intent, so its MainActivity start stays queued for showMain.
        logInAsUser(logIn);
        assertTrue(showMain(shadowOf(context).getNextStartedActivity()).contains(call.getNumber()));
    }

    @Test
    public void backWalksTheUrlStack() throws Exception {
        logInAsUser(null);
        openFromNotification(call());
        // The call-log page sets the call-list title; each URL the client loads changes the title.
        assertEquals(activity.getString(R.string.phone_calls_txt), activity.getSupportActionBar().getTitle());

        assertTrue(client().shouldOverrideUrlLoading(web, DASHBOARD));
        assertEquals(DASHBOARD, shadowOf(web).getLastLoadedUrl());
        // Loads made by the client carry the brivivan-app header.
        assertEquals("mobile-android-calllog-1.57", shadowOf(web).getLastAdditionalHttpHeaders().get("brivivan-app"));
        assertEquals(activity.getString(R.string.dashboard_txt), activity.getSupportActionBar().getTitle());
        // null means a page rather than a redirect to login, so the web view's cookie is a live
        // session.
        assertNull("the web view's session is valid", fetch(DASHBOARD));
        // The dashboard's link back to the call list puts that URL on the stack a second time.
        assertTrue(client().shouldOverrideUrlLoading(web, CALL_LOG));

        // Back pops the URL stack: first the dashboard, then the call log, then it leaves the web
        // view for the call list.
        activity.onBackPressed();
        assertEquals(DASHBOARD, shadowOf(web).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.dashboard_txt), activity.getSupportActionBar().getTitle());

        activity.onBackPressed();
        assertEquals(CALL_LOG, shadowOf(web).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.phone_calls_txt), activity.getSupportActionBar().getTitle());

        activity.onBackPressed();
        AppRule.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof PhoneFragment);
    }

    @Test
    public void mailPhoneOtherHostsAndDownloadsOpenOutside() throws Exception {
        logInAsUser(null);
        openFromNotification(call());

        // A mailto link becomes an ACTION_SEND intent with the address and the subject parsed out.
        assertTrue(client().shouldOverrideUrlLoading(web, "mailto:office@acme.test?subject=Offer"));
        Intent mail = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"office@acme.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Offer", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // A tel link opens the dialer with the URI unchanged.
        assertTrue(client().shouldOverrideUrlLoading(web, "tel:+48600100200"));
        Intent dial = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+48600100200"), dial.getData());

        String other = "https://other.example/offer";
        // Hosts other than SITE go to an ACTION_VIEW intent instead of the web view.
        assertTrue(client().shouldOverrideUrlLoading(web, other));
        assertEquals(Uri.parse(other), viewed());
        assertNull("not loaded in the web view", shadowOf(web).getLastLoadedUrl());

        String file = SITE + "/File/download/get/12";
        // WebView loads download URLs on SITE, and its download listener passes the file URL to
        // ACTION_VIEW.
        assertFalse("left to WebView", client().shouldOverrideUrlLoading(web, file));
        shadowOf(web).getDownloadListener().onDownloadStart(file, "ua", "attachment; filename=offer.pdf",
                "application/pdf", 100);
        assertEquals(Uri.parse(file), viewed());
    }

    @Test
    public void loginPageLogsInAgainAndRefusalsLogOut() throws Exception {
        logInAsUser(null);
        openFromNotification(call());
        AccountManager account = BrivivanApp.getDataComponent().provideAccountManager();

        // reset drops the server's sessions, so the dashboard now redirects to login.
        BackendServer.start().reset();
        assertEquals(LOGIN, fetch(DASHBOARD));
        // false lets the login page load, while the client logs in again and then reloads the
        // dashboard.
        assertFalse("the login page loads", client().shouldOverrideUrlLoading(web, LOGIN));
        AppRule.waitFor(() -> DASHBOARD.equals(shadowOf(web).getLastLoadedUrl()));
        assertNull("renewed session", fetch(DASHBOARD));

        // With a changed password the new log-in fails: the counter becomes 1, a failure toast
        // appears, and no activity is started.
        account.saveUserCredentials("anna@acme.test", "changed");
        client().shouldOverrideUrlLoading(web, LOGIN);
        AppRule.waitFor(() -> loginCount() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("WEB_VIEW auth FAILED"));
        assertNull(shadowOf(context).getNextStartedActivity());

        // With the count preset to 3, the next refusal logs out, opens LogInActivity and leaves no
        // base URL.
        BrivivanApp.getDataComponent().provideSharedPrefs().edit().putInt(BasePresenter.LOGIN_COUNT, 3).apply();
        client().shouldOverrideUrlLoading(web, LOGIN);
        AppRule.waitFor(() -> shadowOf(context).peekNextStartedActivity() != null);
        assertEquals(LogInActivity.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertNull(account.getBaseURL());
    }

    @Test
    public void oldWebViewShowsTheUpdateOverlay() throws Exception {
        logInAsUser(null);
        openFromNotification(call());
        // A user agent naming an old Chrome version makes the page start show the update overlay.
        web.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.0) AppleWebKit/537.36 (KHTML, like Gecko) "
                + "Chrome/40.0.2214.89 Mobile Safari/537.36");
        client().onPageStarted(web, DASHBOARD, null);
        View overlay = activity.findViewById(R.id.update_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // The update button opens the webview_gplay_url resource link with ACTION_VIEW.
        activity.findViewById(R.id.update_btn).performClick();
        assertEquals(Uri.parse(activity.getString(R.string.webview_gplay_url)), viewed());
        shadowOf(Looper.getMainLooper()).idle();
        // The help-disable button hides the overlay and turns the help flag off in AccountManager.
        activity.findViewById(R.id.disable_help_btn).performClick();
        // Lets ButterKnife re-enable clicks (a static flag), or the next test's clicks are dropped.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(BrivivanApp.getDataComponent().provideAccountManager().showWebViewHelp());
    }

    private Call call() {
        Call call = new Call();
        // notificationIntent looks the notification up by this id.
        call.setId(7);
        call.setNumber("+48600100200");
        call.setName("Jan Kowalski");
        // Two minutes ago. The hash id includes this date, so each run's call gets its own hash
        // id.
        call.setDate(System.currentTimeMillis() - 120_000);
        call.setDuration(42);
        call.setType(CallLog.Calls.INCOMING_TYPE);
        call.setHashId("c7" + call.getDate());
        return call;
    }

    /**
     * Fills in and sends LogInActivity's form (launched with the given intent, or as the launcher
     * would), as a user does.
     */
    private void logInAsUser(Intent intent) {
        // A null intent builds the activity as the launcher would.
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class, intent).setup().get();
        ((EditText) logIn.findViewById(R.id.email_et)).setText("anna@acme.test");
        ((EditText) logIn.findViewById(R.id.password_et)).setText("secret1");
        ((EditText) logIn.findViewById(R.id.subdomain_et)).setText("acme");
        logIn.findViewById(R.id.log_in_btn).performClick();
        // Waits until log-in starts MainActivity; peek leaves the start queued.
        AppRule.waitFor(() -> shadowOf(context).peekNextStartedActivity() != null);
        // Without an intent the start is discarded, so the tests open MainActivity themselves;
        // with one, it stays queued for the caller.
        if (intent == null) {
            shadowOf(context).getNextStartedActivity();
        }
    }

    private Intent notificationIntent(Call call) {
        // Posts the call's notification and reads back the PendingIntent's saved intent, which is
        // what a tap would start.
        CallNotificationService.showNotification(context, call);
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class))
                .getNotification(call.getId());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private String openFromNotification(Call call) {
        return showMain(notificationIntent(call));
    }

    /**
     * Starts MainActivity with the intent and returns the page its web view shows for the call.
     */
    private String showMain(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The call-log fragment is added asynchronously, so this waits for its tag before reading
        // its web view.
        AppRule.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(WebFragment.CALL_LOG_REDIRECT) != null);
        web = activity.getSupportFragmentManager().findFragmentByTag(WebFragment.CALL_LOG_REDIRECT)
                .requireView().findViewById(R.id.web_view);
        // The page is given through loadDataWithBaseURL with SITE as the base, so its relative
        // links resolve to the server.
        AppRule.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(SITE, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private WebViewClient client() {
        // The client the fragment installed on the web view; the tests invoke its callbacks in the
        // WebView's place.
        return shadowOf(web).getWebViewClient();
    }

    private Uri viewed() {
        // Consumes the next started intent, which must be an ACTION_VIEW, and returns its URI.
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    private int loginCount() {
        // Returns 0 when the counter has never been written.
        return BrivivanApp.getDataComponent().provideSharedPrefs().getInt(BasePresenter.LOGIN_COUNT, 0);
    }

    private boolean isRegisteredInDb(String hashId) {
        try (Cursor cursor = BrivivanApp.getDataComponent().provideDB()
                .query("SELECT call_registered FROM phone_call WHERE hash_id=?", hashId)) {
            // false when no row matches the hash id or the flag is not 1.
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        }
    }

    /**
     * Requests the URL as the web view would, with its cookie; returns the redirect target, or null
     * for a page.
     */
    private String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so their Location header can be returned.
        connection.setInstanceFollowRedirects(false);
        // Sends the web view's cookies, so the answer reflects the web view's session.
        connection.setRequestProperty("Cookie", webCookie());
        int status = connection.getResponseCode();
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        assertTrue("status " + status, status == 200 || status == 302);
        // Location is resolved against the request URL; for example, a Location of
        // /Default/user/login on a DASHBOARD request gives LOGIN.
        return status == 302 ? new URL(new URL(url), location).toString() : null;
    }

    private static String webCookie() {
        // All cookies the WebView cookie store holds for SITE, as one header string.
        return android.webkit.CookieManager.getInstance().getCookie(SITE);
    }
}
