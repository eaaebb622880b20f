/*
 * Drives LogInActivity and MainActivity as a user would: Robolectric builds the activities while
 * the tests type into fields and click buttons. setUp gets the BackendServer, used to read what
 * the server received, and a LogInActivity that most tests act on. Results are read from the
 * started-activity queue, the toast shadow, the fragment in log_in_container, AccountManager and
 * the URL switcher. Requests answer asynchronously, so the tests wait on visible outcomes such as
 * the progress bar hiding or a toast appearing. click idles the main looper first so that each
 * click is accepted.
 */
package io.lorravan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkManager;

import io.lorravan.AppRule;
import io.lorravan.BrivivanApp;
import io.lorravan.R;
import io.lorravan.backend.BackendServer;
import io.lorravan.callregister.SyncPhoneCallsWorker;
import io.lorravan.model.AccountManager;
import io.lorravan.view.activity.LogInActivity;
import io.lorravan.view.activity.MainActivity;
import io.lorravan.view.fragment.LogInFragment;
import io.lorravan.view.fragment.PassReminderFragment;
import io.lorravan.view.fragment.register.RegisterFragment;
import io.lorravan.view.fragment.register.RegisterWebInterface;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;

/**
 * Jobs 1-4 and 16 as a user runs them: the launcher, the log-in form, the password reminder and
 * the sign-up page, through LogInActivity and its fragments, against the CRM server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LogInJobsTest {

    @Rule
    public final AppRule app = new AppRule();

    private BackendServer backend;
    private LogInActivity activity;

    @Before
    public void setUp() throws Exception {
        // The reminder test reads, through this object, the reminders the server recorded for a
        // host.
        backend = BackendServer.start();
        activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
    }

    @Test
    public void launcherWithoutAccountShowsTheLogInForm() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Launched as from the launcher while no account is saved.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity finishes itself after handing over to LogInActivity.
        assertTrue(main.isFinishing());
        // Handing over is all it does: no permission request, no background sync without an account.
        assertNull(shadowOf(main).getLastRequestedPermission());
        // get blocks on the future, and an empty list means no unique work exists under the sync
        // tag.
        assertTrue(WorkManager.getInstance(main)
                .getWorkInfosForUniqueWork(SyncPhoneCallsWorker.SYNC_PHONE_CALL_TAG).get().isEmpty());
        // Starts LogInActivity from the exact intent MainActivity sent, as the system would.
        LogInActivity logIn = Robolectric.buildActivity(LogInActivity.class, next).setup().get();
        assertTrue(shown(logIn) instanceof LogInFragment);
    }

    @Test
    public void rightPasswordOpensMainActivityWithTheNameInTheDrawer() {
        // Captures what OkHttp logs through java.util.logging during the log-in, so the log can be
        // searched for the password afterwards.
        ByteArrayOutputStream httpLog = new ByteArrayOutputStream();
        StreamHandler httpLogHandler = new StreamHandler(httpLog, new SimpleFormatter());
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(httpLogHandler);
        fillLogInForm("secret1");
        click(R.id.log_in_btn);
        // The progress bar shows right after the click, before any answer has been handled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());

        // peek leaves the intent queued for the get below.
        AppRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masking keeps only these two flags, so other flags on the intent do not affect the
        // check. Both must be set, so MainActivity starts in a new task and back cannot return to
        // the log-in screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        AccountManager account = BrivivanApp.getDataComponent().provideAccountManager();
        // A successful log-in stores the password, the spaces visibility, a CSRF token, and the
        // base URL built from the subdomain plus the domain.
        assertEquals("secret1", account.getUserPass());
        assertTrue(account.getUserSpacesVisibility());
        assertFalse(account.getCsrf().isEmpty());
        assertEquals("acme.app-host.example", BrivivanApp.getDataComponent().provideURLSwitcher().getBaseURL());
        // StreamHandler buffers its output, so it is flushed before reading. Removing the handler
        // keeps later logs out of this buffer.
        httpLogHandler.flush();
        Logger.getLogger(OkHttpClient.class.getName()).removeHandler(httpLogHandler);
        assertFalse(httpLog.toString().contains("secret1"));

        // Built from the intent the log-in started, with the account now saved.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Anna Nowak", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        // The server's locale (pl) is the app's language from now on.
        assertEquals("pl", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStays() {
        fillLogInForm("wrong");
        click(R.id.log_in_btn);

        // The progress bar hiding shows that the failed answer has been handled.
        AppRule.waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.err_wrong_credentials), ShadowToast.getTextOfLatestToast());
        // No activity started, the form is still shown, the button is enabled again, and no base
        // URL was kept.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shown(activity) instanceof LogInFragment);
        assertTrue(activity.findViewById(R.id.log_in_btn).isEnabled());
        assertNull(BrivivanApp.getDataComponent().provideURLSwitcher().getBaseURL());
    }

    @Test
    public void forgottenPasswordSendsAReminder() {
        // Idling lets the fragment transaction commit before checking which fragment is shown.
        click(R.id.forgot_pass_btn);
        idle();
        assertTrue(shown(activity) instanceof PassReminderFragment);
        // One back-stack entry, so back returns to the form.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        type(R.id.email_et, "anna@acme.test");
        type(R.id.subdomain_et, "acme");
        click(R.id.send_btn);
        AppRule.waitFor(() -> activity.getString(R.string.pass_reminder_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps a list of reminders per host, and this checks it received exactly the
        // one email.
        assertEquals(Collections.singletonList("anna@acme.test"), backend.reminders("acme.app-host.example"));

        // The subdomain field still holds its earlier value; only the email changes, to one the
        // server does not know.
        type(R.id.email_et, "nobody@acme.test");
        click(R.id.send_btn);
        AppRule.waitFor(() -> activity.getString(R.string.err_unknown_email).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        // Back pops the reminder fragment and shows the form again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof LogInFragment);
    }

    @Test
    public void signUpPageSavesTheAccountAndOpensMainActivity() {
        click(R.id.register_btn);
        idle();
        assertTrue(shown(activity) instanceof RegisterFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        WebView webView = activity.findViewById(R.id.simple_web_view);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/sign-up-mobile/"));
        // The page calls the app through the JavaScript interface registered as Android; the test
        // calls it directly, as the page would.
        RegisterWebInterface page = (RegisterWebInterface) shadowOf(webView).getJavascriptInterface("Android");
        AccountManager account = BrivivanApp.getDataComponent().provideAccountManager();

        // A domain that is no host name is ignored.
        page.onRegisterSuccess(registerJson("evil.example/x?"));
        // Nothing from the rejected JSON is kept: no email, no base URL and no activity start.
        assertNull(account.getUserEmail());
        assertNull(BrivivanApp.getDataComponent().provideURLSwitcher().getBaseURL());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A bare subdomain is accepted and joined with the app's host domain to form the base URL.
        page.onRegisterSuccess(registerJson("newco"));
        assertEquals("new@newco.test", account.getUserEmail());
        assertEquals("newco.app-host.example", BrivivanApp.getDataComponent().provideURLSwitcher().getBaseURL());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The JSON's lang sets MainActivity's language. Unlike the launch with no account,
        // MainActivity stays open.
        assertEquals("ru", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertFalse(main.isFinishing());
    }

    @Test
    public void signUpPageOpenedOfflineLoadsOnPullOnceOnline() {
        // The current network info is kept so it can be restored below; clearing it makes the
        // sign-up page open offline.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.register_btn);
        idle();
        WebView webView = activity.findViewById(R.id.simple_web_view);
        // Offline, the web view stays hidden and nothing is loaded.
        assertEquals(View.GONE, webView.getVisibility());

        // Back online, a pull-to-refresh on the shown fragment loads the page and registers the
        // interface.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((SwipeRefreshLayout.OnRefreshListener) shown(activity)).onRefresh();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/sign-up-mobile/"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("Android"));
    }

    /**
     * The JSON the sign-up page hands to onRegisterSuccess; only the domain changes between calls.
     */
    private static String registerJson(String domain) {
        return "{\"login\":\"new@newco.test\",\"password\":\"pass1\",\"domain\":\"" + domain
                + "\",\"spaces\":false,\"lang\":\"ru\",\"redirect_url\":\"/Crm/dashboard\"}";
    }

    /**
     * The email and subdomain are the same every time, so only the password decides the outcome.
     */
    private void fillLogInForm(String password) {
        type(R.id.email_et, "anna@acme.test");
        type(R.id.password_et, password);
        type(R.id.subdomain_et, "acme");
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // ButterKnife's listener drops a click until the main looper has run after the last one.
        idle();
        activity.findViewById(id).performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(FragmentActivity activity) {
        // The fragment currently held in the log-in container, where LogInActivity's fragments
        // replace one another.
        return activity.getSupportFragmentManager().findFragmentById(R.id.log_in_container);
    }
}
