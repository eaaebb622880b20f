package io.lorravan.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.gson.Gson;

import io.lorravan.AppRule;
import io.lorravan.BrivivanApp;
import io.lorravan.R;
import io.lorravan.backend.BackendServer;
import io.lorravan.callregister.SyncPhoneCallsWorker;
import io.lorravan.di.DataComponent;
import io.lorravan.model.AccountManager;
import io.lorravan.model.entities.Call;
import io.lorravan.model.entities.request.LogInData;
import io.lorravan.model.entities.response.Envelope;
import io.lorravan.presenter.LogInPresenter;
import io.lorravan.presenter.LogInPresenter_Factory;
import io.lorravan.presenter.LogOutPresenter;
import io.lorravan.presenter.LogOutPresenter_Factory;
import io.lorravan.presenter.MainPresenter_Factory;
import io.lorravan.presenter.PassReminderPresenter;
import io.lorravan.presenter.PassReminderPresenter_Factory;
import io.lorravan.utils.LocaleHelper;

import java.net.HttpCookie;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Log in, password reminder, log out and call upload through the presenters as DataComponent
 * builds them, over HTTPS to the CRM server stand-in; and ErrorManager's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class RestJobsTest {

    private static final String HOST = "acme.app-host.example";

    @Rule
    public final AppRule app = new AppRule();

    private BackendServer backend;
    private DataComponent data;
    private Context context;
    private String domain;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        data = BrivivanApp.getDataComponent();
        context = data.provideContext();
        // The log-in form's domain spinner offers these entries.
        domain = context.getResources().getStringArray(R.array.domains)[0];
    }

    @Test
    public void rightPasswordSavesTheAccountAndTheBaseUrl() {
        assertNull(logIn("anna@acme.test", "secret1", "acme"));

        AccountManager account = data.provideAccountManager();
        assertEquals(HOST, data.provideURLSwitcher().getBaseURL());
        assertEquals("anna@acme.test", account.getUserEmail());
        assertEquals("secret1", account.getUserPass());
        assertEquals("Anna Nowak", account.getUserInfo().getName());
        assertTrue(account.getUserSpacesVisibility());
        assertEquals("pl", LocaleHelper.getLanguage(context));
        assertFalse(account.getCsrf().isEmpty());
        assertTrue(backend.isSessionActive(sessionId()));
    }

    @Test
    public void wrongPasswordGivesTheMessageAndClearsTheBaseUrl() {
        assertEquals(context.getString(R.string.err_wrong_credentials), logIn("anna@acme.test", "wrong", "acme"));

        assertNull(data.provideURLSwitcher().getBaseURL());
        assertNull(data.provideAccountManager().getUserEmail());
    }

    @Test
    public void unknownHostGivesItsMessage() {
        assertEquals(context.getString(R.string.err_unknown_host), logIn("anna@acme.test", "secret1", "nosuch"));
        assertNull(data.provideURLSwitcher().getBaseURL());
    }

    @Test
    public void inactiveAccountClearsWhatLogOutClears() {
        data.provideAccountManager().saveUserInfo("Old Name", null);
        storeCall();
        String installationId = installationId();

        assertEquals(context.getString(R.string.err_account_inactive), logIn("olek@oldco.test", "secret2", "oldco"));

        assertTrue(data.provideSharedPrefs().getAll().isEmpty());
        assertEquals(0, storedCalls());
        AppRule.waitFor(() -> !installationId.equals(installationId()));
    }

    @Test
    public void reminderForKnownEmailSucceedsAndUnknownFails() {
        assertNull(remind("anna@acme.test"));
        assertEquals(context.getString(R.string.err_unknown_email), remind("nobody@acme.test"));

        assertEquals(Collections.singletonList("anna@acme.test"), backend.reminders(HOST));
        assertNull(data.provideURLSwitcher().getBaseURL());
    }

    @Test
    public void logOutEndsTheSessionAndClearsEverything() throws Exception {
        assertNull(logIn("anna@acme.test", "secret1", "acme"));
        String sessionId = sessionId();
        String installationId = installationId();
        storeCall();
        MainPresenter_Factory.newInstance().pushPhoneCalls(context);
        WorkManager workManager = WorkManager.getInstance(context);
        AppRule.waitFor(() -> !workInfos(workManager).isEmpty());

        LogOutPresenter presenter = LogOutPresenter_Factory.newInstance();
        String[] outcome = new String[1];
        presenter.setLogOutListener(new LogOutPresenter.LogOutListener() {
            @Override
            public void onLogOutSuccess() {
                outcome[0] = "success";
            }

            @Override
            public void onLogOutFailure(String errMsg) {
                outcome[0] = errMsg;
            }
        });
        presenter.logoutUser();
        AppRule.waitFor(() -> outcome[0] != null);

        assertEquals("success", outcome[0]);
        assertFalse(backend.isSessionActive(sessionId));
        assertNotEquals(installationId, installationId());
        assertEquals(0, storedCalls());
        assertTrue(data.provideSharedPrefs().getAll().isEmpty());
        assertNull(data.provideURLSwitcher().getBaseURL());
        AppRule.waitFor(() -> workInfos(workManager).stream().allMatch(w -> w.getState() == WorkInfo.State.CANCELLED));
    }

    @Test
    public void sentCallsComeBackWithTheirHashes() {
        assertNull(logIn("anna@acme.test", "secret1", "acme"));
        Call first = call(11, "a1b2", "+48600100200");
        Call second = call(12, "c3d4", "+48600300400");

        Envelope envelope = data.provideAPI()
                .sendCallHistory(new Gson().toJson(Arrays.asList(first, second)), data.provideAccountManager().getCsrf())
                .blockingGet();

        assertTrue(envelope.isSuccess());
        assertEquals("a1b2", envelope.getData().getCalls().get(11));
        assertEquals("c3d4", envelope.getData().getCalls().get(12));
        List<BackendServer.StoredCall> stored = backend.calls(HOST);
        assertEquals(2, stored.size());
        assertEquals("+48600300400", stored.get(1).number);
        assertEquals("c3d4", stored.get(1).hash);
    }

    @Test
    public void errorCodesAndTransportErrorsBecomeMessages() {
        ErrorManager errors = data.provideErrorManager();
        SharedPreferences prefs = data.provideSharedPrefs();
        prefs.edit().putString("user_email", "anna@acme.test").apply();

        assertEquals(context.getString(R.string.err_wrong_credentials), errors.checkErrCode(ErrorManager.ERR_WRONG_CREDENTIALS));
        assertEquals(context.getString(R.string.err_unknown_email), errors.checkErrCode(ErrorManager.ERR_UNKNOWN_EMAIL));
        assertEquals(context.getString(R.string.err_invalid_request), errors.checkErrCode(ErrorManager.ERR_INVALID_REQUEST));
        assertEquals(context.getString(R.string.err_unknown_code, 42), errors.checkErrCode(42));
        assertEquals("anna@acme.test", prefs.getString("user_email", null));
        assertEquals(context.getString(R.string.err_session_expired), errors.checkErrCode(ErrorManager.ERR_SESSION_EXPIRED));
        assertTrue(prefs.getAll().isEmpty());

        assertEquals(context.getString(R.string.err_connection), errors.checkError("timeout"));
        assertEquals(context.getString(R.string.err_connection), errors.checkError(null));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(context.getString(R.string.err_no_connection), errors.checkError("Unable to resolve host \"acme.app-host.example\""));
    }

    /** Logs in through LogInPresenter; null on success, else the message shown. */
    private String logIn(String email, String password, String subdomain) {
        LogInPresenter presenter = LogInPresenter_Factory.newInstance();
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
        AppRule.waitFor(() -> outcome[0] != null);
        return outcome[0].isEmpty() ? null : outcome[0];
    }

    private String remind(String email) {
        PassReminderPresenter presenter = PassReminderPresenter_Factory.newInstance();
        String[] outcome = new String[1];
        presenter.setPassReminderListener(new PassReminderPresenter.PassReminderListener() {
            @Override
            public void onPassReminderSuccess() {
                outcome[0] = "";
            }

            @Override
            public void onPassReminderFailure(String errMsg) {
                outcome[0] = errMsg;
            }
        });
        presenter.requestPassReminder(new LogInData(email, null, "acme", domain));
        AppRule.waitFor(() -> outcome[0] != null);
        return outcome[0].isEmpty() ? null : outcome[0];
    }

    private String sessionId() {
        for (String cookie : data.provideCookieManager().getCookies()) {
            HttpCookie parsed = HttpCookie.parse(cookie).get(0);
            if (parsed.getName().equals(BackendServer.SESSION_COOKIE)) {
                return parsed.getValue();
            }
        }
        return null;
    }

    private static String installationId() {
        return FirebaseInstallations.getInstance().getId().getResult();
    }

    private static List<WorkInfo> workInfos(WorkManager workManager) {
        try {
            return workManager.getWorkInfosByTag(SyncPhoneCallsWorker.SYNC_PHONE_CALL_TAG).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Call call(int id, String hash, String number) {
        Call call = new Call();
        call.setId(id);
        call.setHashId(hash);
        call.setNumber(number);
        call.setDate(1_700_000_000_000L + id);
        call.setDuration(30);
        call.setType(1);
        return call;
    }

    private void storeCall() {
        ContentValues values = new ContentValues();
        values.put("hash_id", "e5f6");
        values.put("phone_number", "+48600500600");
        data.provideDB().insert("phone_call", values);
    }

    private int storedCalls() {
        try (Cursor cursor = data.provideDB().query("SELECT COUNT(*) FROM phone_call")) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
