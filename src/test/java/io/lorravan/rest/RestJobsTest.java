/*
 * Drives log-in failures through a LogInPresenter made by its generated factory, and checks both
 * the message each failure reports and the state it leaves behind; the last test calls
 * ErrorManager directly. setUp reads the DataComponent from BrivivanApp and the first entry of the
 * domains array, which logIn pairs with each test's subdomain in a LogInData. logIn turns the
 * presenter's asynchronous listener callbacks into a return value, so a test can compare the
 * failure text directly. storeCall and storedCalls add a row to the phone_call table and count its
 * rows, so a test can see whether a failure wiped it.
 */
package io.lorravan.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.google.firebase.installations.FirebaseInstallations;

import io.lorravan.AppRule;
import io.lorravan.BrivivanApp;
import io.lorravan.R;
import io.lorravan.di.DataComponent;
import io.lorravan.model.entities.request.LogInData;
import io.lorravan.presenter.LogInPresenter;
import io.lorravan.presenter.LogInPresenter_Factory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The log-in's error paths through LogInPresenter as DataComponent builds it, over HTTPS to the
 * CRM server stand-in; and ErrorManager's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class RestJobsTest {

    @Rule
    public final AppRule app = new AppRule();

    /**
     * Each provide call in the tests and helpers reads prefs, the database, the URL switcher or
     * ErrorManager from this one component.
     */
    private DataComponent data;
    private Context context;
    /**
     * logIn passes this as the LogInData's domain, next to the subdomain the test gives.
     */
    private String domain;

    @Before
    public void setUp() {
        data = BrivivanApp.getDataComponent();
        context = data.provideContext();
        // The log-in form's domain spinner offers these entries.
        domain = context.getResources().getStringArray(R.array.domains)[0];
    }

    @Test
    public void unknownHostGivesItsMessage() {
        // A failed log-in leaves no base URL behind, so the app is not left pointing at a host.
        assertEquals(context.getString(R.string.err_unknown_host), logIn("anna@acme.test", "secret1", "nosuch"));
        assertNull(data.provideURLSwitcher().getBaseURL());
    }

    @Test
    public void inactiveAccountClearsWhatLogOutClears() {
        // Seeds what a log-out would clear: a saved user name in prefs, one stored call, and the
        // installation id to compare against afterwards.
        data.provideAccountManager().saveUserInfo("Old Name", null);
        storeCall();
        String installationId = installationId();

        assertEquals(context.getString(R.string.err_account_inactive), logIn("olek@oldco.test", "secret2", "oldco"));

        assertTrue(data.provideSharedPrefs().getAll().isEmpty());
        assertEquals(0, storedCalls());
        // The installation id changes asynchronously, so this waits for a different id instead of
        // checking it once.
        AppRule.waitFor(() -> !installationId.equals(installationId()));
    }

    @Test
    public void errorCodesAndTransportErrorsBecomeMessages() {
        ErrorManager errors = data.provideErrorManager();
        SharedPreferences prefs = data.provideSharedPrefs();
        // The stored email shows which codes clear the session: wrong credentials and an unknown
        // code keep prefs, and the session-expired code empties them.
        prefs.edit().putString("user_email", "anna@acme.test").apply();

        assertEquals(context.getString(R.string.err_wrong_credentials), errors.checkErrCode(ErrorManager.ERR_WRONG_CREDENTIALS));
        // Code 42 has no message of its own, so it is formatted into the unknown-code text.
        assertEquals(context.getString(R.string.err_unknown_code, 42), errors.checkErrCode(42));
        assertEquals("anna@acme.test", prefs.getString("user_email", null));
        assertEquals(context.getString(R.string.err_session_expired), errors.checkErrCode(ErrorManager.ERR_SESSION_EXPIRED));
        assertTrue(prefs.getAll().isEmpty());

        // With a network present, a null error gives the generic connection message.
        assertEquals(context.getString(R.string.err_connection), errors.checkError(null));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a host-resolution failure is reported as having no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(context.getString(R.string.err_no_connection), errors.checkError("Unable to resolve host \"acme.app-host.example\""));
    }

    /** Logs in through LogInPresenter; null on success, else the message shown. */
    private String logIn(String email, String password, String subdomain) {
        LogInPresenter presenter = LogInPresenter_Factory.newInstance();
        // A one-slot array lets the anonymous listener write the outcome. Null means no callback
        // has run yet, and an empty string marks success, so success differs from both.
        String[] outcome = new String[1];
        presenter.setAPIListener(new LogInPresenter.LogInListener() {
            @Override
            public void onLogInSuccess() {
                outcome[0] = "";
            }

            @Override
            public void onLogInFailure(String errMsg) {
                outcome[0] = errMsg;
            }
        });
        presenter.requestLogIn(new LogInData(email, password, subdomain, domain));
        // Returns once either callback has written the slot.
        AppRule.waitFor(() -> outcome[0] != null);
        // Maps the success marker back to null.
        return outcome[0].isEmpty() ? null : outcome[0];
    }

    private static String installationId() {
        // getResult reads the Task's value directly, so the id must be ready when this is called.
        return FirebaseInstallations.getInstance().getId().getResult();
    }

    private void storeCall() {
        ContentValues values = new ContentValues();
        values.put("hash_id", "e5f6");
        values.put("phone_number", "+48600500600");
        // One row with a hash id and a number is enough for storedCalls to count one.
        data.provideDB().insert("phone_call", values);
    }

    private int storedCalls() {
        // COUNT(*) always yields one row, so moveToFirst needs no check, and the
        // try-with-resources block closes the cursor.
        try (Cursor cursor = data.provideDB().query("SELECT COUNT(*) FROM phone_call")) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
