/*
 * Runs SyncPhoneCallsWorker through the real WorkManager against BackendServer, with one
 * unsynchronised call already in the app's database. AppRule starts WorkManager and resets the
 * server before each test, and the @Before stores the call and points the URL switcher at HOST.
 * One test removes the active network and expects success with nothing uploaded. The other stores
 * a password the server refuses and expects failure, no upload and a notification with a fixed
 * text. runWorker enqueues a one-time request and polls its state until it is finished.
 */
package io.lorravan.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import io.lorravan.AppRule;
import io.lorravan.BrivivanApp;
import io.lorravan.backend.BackendServer;
import io.lorravan.callregister.SyncPhoneCallsWorker;
import io.lorravan.di.DataComponent;
import io.lorravan.model.entities.Call;
import io.lorravan.model.persistence.CallPersistenceModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 9's error paths: SyncPhoneCallsWorker, run as WorkManager runs it, with no connection and
 * with a log-in the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncErrorsTest {

    /**
     * BackendServer keeps the calls it receives under a host, so the assertions read them back
     * with this same key.
     */
    private static final String HOST = "acme.app-host.example";

    @Rule
    public final AppRule app = new AppRule();

    private DataComponent data;
    private Context context;

    @Before
    public void storeAnUnsynchronisedCall() {
        data = BrivivanApp.getDataComponent();
        context = data.provideContext();
        data.provideURLSwitcher().setBaseURL(HOST);
        Call call = new Call();
        call.setId(7);
        call.setNumber("+48111");
        call.setDate(1_000L);
        call.setHashId("h7");
        // Saved through CallPersistenceModel into the app's database, so both tests have a call
        // the worker could upload.
        new CallPersistenceModel(call).with(data.provideDB()).save();
    }

    @Test
    public void offlineTheWorkSucceedsWithoutUploading() throws Exception {
        data.provideAccountManager().saveUserCredentials("anna@acme.test", "secret1");
        // Setting the active network info to null makes the device look offline to
        // ConnectivityManager.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker());
        assertTrue(BackendServer.start().calls(HOST).isEmpty());
    }

    @Test
    public void aRefusedLogInFailsWithANotification() throws Exception {
        data.provideAccountManager().saveUserCredentials("anna@acme.test", "changed-on-the-web");
        // Granted so the failure notification can be posted and then read back from the shadow
        // NotificationManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        assertEquals(WorkInfo.State.FAILED, runWorker());
        assertTrue(BackendServer.start().calls(HOST).isEmpty());
        Notification failed = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(SyncPhoneCallsWorker.NOTIFICATION_ID);
        // The expected text is the generic reason, not a message from the server.
        assertEquals("Synchronisation failed. Reason: Unexpected error occurred",
                failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private WorkInfo.State runWorker() throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(SyncPhoneCallsWorker.class);
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueue(request);
        // The worker finishes asynchronously, so its state is polled through AppRule.waitFor.
        // isFinished is true for SUCCEEDED, FAILED and CANCELLED.
        AppRule.waitFor(() -> state(workManager, request).isFinished());
        return state(workManager, request);
    }

    private static WorkInfo.State state(WorkManager workManager, OneTimeWorkRequest request) {
        try {
            // getWorkInfoById returns a future, and get blocks for it. Any exception is turned
            // into a test failure.
            return workManager.getWorkInfoById(request.getId()).get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
