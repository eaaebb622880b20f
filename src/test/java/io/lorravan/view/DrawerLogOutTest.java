/*
 * Logs in through a real LogInPresenter before each test, then builds MainActivity and exercises
 * its drawer and its log-out dialog. The tests share the DataComponent and the activity set in
 * logIn. They drive the screen through click, which idles the main looper so that posted work and
 * fragment transactions run before the asserts. openLogOutDialog opens the dialog from the drawer
 * entry and returns the fragment's Dialog, so the tests can press its buttons. The log-out tests
 * then check what a successful, an unreachable and a refused log-out leave behind. They look at
 * prefs, the database, WorkManager, the installation id and the server's sessions.
 */
package io.lorravan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.firebase.installations.FirebaseInstallations;

import io.lorravan.AppRule;
import io.lorravan.BrivivanApp;
import io.lorravan.R;
import io.lorravan.backend.BackendServer;
import io.lorravan.callregister.SyncPhoneCallsWorker;
import io.lorravan.di.DataComponent;
import io.lorravan.model.entities.Call;
import io.lorravan.model.entities.request.LogInData;
import io.lorravan.model.persistence.CallPersistenceModel;
import io.lorravan.presenter.LogInPresenter;
import io.lorravan.view.activity.LogInActivity;
import io.lorravan.view.activity.MainActivity;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 13 and 14: the drawer of a logged-in user, and logging out from it through
 * LogoutDialogFragment and LogOutPresenter against the CRM server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerLogOutTest {

    @Rule
    public final AppRule app = new AppRule();

    private DataComponent data;
    private MainActivity main;

    @Before
    public void logIn() {
        data = BrivivanApp.getDataComponent();
        AtomicBoolean done = new AtomicBoolean();
        // Built with new rather than through the factory. A failed log-in is raised as an
        // AssertionError that carries the server's message.
        LogInPresenter presenter = new LogInPresenter();
        presenter.setAPIListener(new LogInPresenter.LogInListener() {
            @Override
            public void onLogInSuccess() {
                done.set(true);
            }

            @Override
            public void onLogInFailure(String errMsg) {
                throw new AssertionError(errMsg);
            }
        });
        presenter.requestLogIn(new LogInData("anna@acme.test", "secret1", "acme", ".app-host.example"));
        // done is set only on success, so this returns once the session is in place.
        AppRule.waitFor(done::get);
        // No background upload: its fresh log-in would replace the session this test follows.
        data.provideAccountManager().setCallsSync(false);
        // Built after log-in, so MainActivity starts with an account and shows the drawer for it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void drawerShowsTheUserAndLeadsToCallsAndLogOut() {
        // The drawer header shows the name the server returned at log-in.
        assertEquals("Anna Nowak", ((TextView) main.findViewById(R.id.user_name)).getText().toString());

        click(main.findViewById(R.id.phone_calls));
        // The call list is the base screen already: no second copy goes on the back stack.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        click(main.findViewById(R.id.logout));
        // The log-out entry only adds the dialog fragment under this tag; nothing has been logged
        // out yet.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("LogoutDialogFragment"));
    }

    @Test
    public void logOutEndsTheSessionClearsTheDataAndOpensLogIn() throws Exception {
        Call call = new Call();
        call.setNumber("+48111222333");
        call.setDate(1_000L);
        call.setHashId("h1");
        // One saved call row, so the database wipe done by the log-out can be seen.
        new CallPersistenceModel(call).with(data.provideDB()).save();
        // Read now because log-out clears the cookies; the session id is cut out of this string at
        // the end.
        String cookies = data.provideCookieManager().getCookies().toString();
        // Kept to compare with the id after log-out.
        String installationId = installationId();
        // A scheduled background upload for the log-out to cancel, delayed so that it does not log in meanwhile.
        WorkRequest sync = new PeriodicWorkRequest.Builder(SyncPhoneCallsWorker.class, 16, TimeUnit.MINUTES)
                .setInitialDelay(1, TimeUnit.HOURS).build();
        WorkManager.getInstance(main).enqueue(sync);

        Dialog dialog = openLogOutDialog();
        click(dialog.findViewById(R.id.log_out_btn));

        // The base URL going null marks the end of the session, and the toast marks the hand-over
        // to LogInActivity.
        AppRule.waitFor(() -> data.provideURLSwitcher().getBaseURL() == null);
        AppRule.waitFor(() -> ShadowToast.getLatestToast() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(main.getString(R.string.safely_logged_out_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(data.provideSharedPrefs().getAll().isEmpty());
        assertNotEquals(installationId, installationId());
        AppRule.waitFor(() -> workState(sync) == WorkInfo.State.CANCELLED);
        // Log-out leaves no phone_call rows.
        try (android.database.Cursor rows = data.provideDB().query("SELECT * FROM phone_call")) {
            assertEquals(0, rows.getCount());
        }
        // The greedy pattern keeps the value between the last occurrence of the session cookie
        // name and the semicolon after it. For example, with a cookie named S, "a=1; S=xyz; b=2"
        // gives "xyz".
        String sessionId = cookies.replaceAll(".*" + BackendServer.SESSION_COOKIE + "=([^;]*);.*", "$1");
        // The server object from start() is asked whether it still holds that session.
        assertFalse(BackendServer.start().isSessionActive(sessionId));
    }

    @Test
    public void logOutWithTheHostUnreachableStillClearsTheDataAndOpensLogInOnce() {
        // A host that does not resolve, so the log-out request cannot reach the server.
        data.provideURLSwitcher().setBaseURL("nosuch.app-host.example");
        click(openLogOutDialog().findViewById(R.id.log_out_btn));

        // Prefs are emptied and a toast appears even though the request failed, so the local wipe
        // does not depend on the server.
        AppRule.waitFor(() -> data.provideSharedPrefs().getAll().isEmpty() && ShadowToast.getLatestToast() != null);
        // Idles so that any further queued activity starts have run before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // The newest start is LogInActivity. Reading the one before it shows that no second
        // LogInActivity was started.
        assertEquals(LogInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Before it, only the permission request made at start.
        assertNull(shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void aServerFailureBringsTheButtonsBackWithTheMessage() {
        // A host whose account the server no longer has answers with an HTTP error.
        data.provideURLSwitcher().setBaseURL("gone.app-host.example");
        Dialog dialog = openLogOutDialog();
        View logOut = dialog.findViewById(R.id.log_out_btn);
        click(logOut);

        // The log-out button showing again marks the failure as handled.
        AppRule.waitFor(() -> logOut.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancel_btn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_bar).getVisibility());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // A refused log-out keeps the account.
        assertEquals("anna@acme.test", data.provideAccountManager().getUserEmail());
    }

    private static String installationId() {
        return FirebaseInstallations.getInstance().getId().getResult();
    }

    private WorkInfo.State workState(WorkRequest request) {
        try {
            // get blocks on the future. Checked exceptions become an AssertionError, so the method
            // can be called inside a waitFor lambda.
            return WorkManager.getInstance(main).getWorkInfoById(request.getId()).get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void click(View view) {
        // performClick runs the listener at once, and idling then runs what it posted, such as
        // fragment transactions and showing a dialog.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog openLogOutDialog() {
        click(main.findViewById(R.id.logout));
        // The tag is the one the drawer entry adds the fragment under; the looper idle in click
        // has already run the transaction that shows it.
        DialogFragment fragment =
                (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("LogoutDialogFragment");
        return fragment.getDialog();
    }
}
