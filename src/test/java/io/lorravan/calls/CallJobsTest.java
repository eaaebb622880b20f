/*
 * Exercises the call features end to end. Phone, a ContentProvider registered under the call-log
 * and contacts authorities, answers the app's queries, and MainActivity with its PhoneFragment
 * reads from it. Phone-state broadcasts drive the call receiver, and WorkManager runs
 * SyncPhoneCallsWorker. Results are read back from BackendServer and from the app's own SQLite
 * database. Each test starts logged in, with the last call date an hour back and background sync
 * off, so calls from before that hour are not listed. Helpers insert call-log rows, launch the
 * activity, pull to refresh, tap menu items and confirm dialogs. Most checks go through
 * AppRule.waitFor because loads and uploads finish asynchronously.
 */
package io.lorravan.calls;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.provider.CallLog.Calls.INCOMING_TYPE;
import static android.provider.CallLog.Calls.MISSED_TYPE;
import static android.provider.CallLog.Calls.OUTGOING_TYPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import io.lorravan.AppRule;
import io.lorravan.BrivivanApp;
import io.lorravan.R;
import io.lorravan.backend.BackendServer;
import io.lorravan.callregister.SyncPhoneCallsWorker;
import io.lorravan.db.DbHelper;
import io.lorravan.model.AccountManager;
import io.lorravan.view.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The call jobs as a user meets them: the phone's call log and contacts (Phone, standing in for
 * Android's providers) -> MainActivity's PhoneFragment, CallReceiver, WorkManager -> PhonePresenter,
 * SyncPhoneCallsWorker -> the CRM stand-in and the app's database.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    private static final String HOST = "acme.app-host.example";
    /**
     * All four are granted in setup. theListLoadsOnceThePermissionsAreGranted denies them all,
     * then grants only the first three.
     */
    private static final String[] PERMISSIONS = {READ_CALL_LOG, READ_PHONE_STATE, READ_CONTACTS, POST_NOTIFICATIONS};
    private static final long MINUTE = 60_000;
    /**
     * 24 * 60 * 60,000 = 86,400,000 ms. MINUTE is a long, so the product is computed in long
     * arithmetic.
     */
    private static final long DAY = 24 * 60 * MINUTE;

    @Rule
    public final AppRule app = new AppRule();

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance, so every call date a test sets is relative to the same moment.
     * endCall uses the current time instead.
     */
    private final long now = System.currentTimeMillis();
    private AccountManager account;
    private BackendServer backend;
    private ActivityController<MainActivity> controller;

    @Before
    public void loggedInAnHourAgo() throws Exception {
        // The two authorities are joined with ';', so one Phone instance answers both call-log and
        // contact queries.
        Robolectric.setupContentProvider(Phone.class, CallLog.AUTHORITY + ";" + ContactsContract.AUTHORITY);
        backend = BackendServer.start();
        // What a log-in keeps (LogInPresenter); background sync off unless a test turns it on.
        account = BrivivanApp.getDataComponent().provideAccountManager();
        account.saveUserCredentials("anna@acme.test", "secret1");
        // One hour back: the +48333 call two hours old in the first test falls before this and is
        // left out of the list.
        account.saveLastCallDate(now - 60 * MINUTE);
        account.setCallsSync(false);
        BrivivanApp.getDataComponent().provideURLSwitcher().setBaseURL(HOST);
        shadowOf(context).grantPermissions(PERMISSIONS);
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.PhoneLookup.NUMBER, "+48111");
        contact.put(ContactsContract.PhoneLookup.DISPLAY_NAME, "Jan Kowalski");
        // This row gives +48111 the display name that the list, upload and notification assertions
        // expect.
        context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
    }

    @Test
    public void listShowsNewCallsWithContactNamesAndATapOpensTheDialer() {
        call("+48111", now - 10 * MINUTE, 65, INCOMING_TYPE);
        call("+48222", now - 20 * MINUTE, 0, MISSED_TYPE);
        call("+48333", now - 2 * 60 * MINUTE, 30, OUTGOING_TYPE); // before the log-in
        launch();
        // Both the adapter count and the attached children are awaited, because row() reads views
        // through the layout manager.
        AppRule.waitFor(() -> list().getAdapter().getItemCount() == 2 && list().getChildCount() == 2);
        // Rows run newest first: +48111 at 10 minutes ago comes before +48222 at 20. 65 s shows as
        // 01:05, and the missed call's name falls back to its number.
        assertEquals(List.of("Jan Kowalski", "+48111", "01:05", "Incoming", "Not registered"), row(0));
        assertEquals(List.of("+48222", "+48222", "00:00", "Missed", "Not registered"), row(1));
        // The list load also writes the calls into the app's database. stored() sorts by date
        // descending, giving the same order as the list.
        AppRule.waitFor(() -> stored().equals(List.of("+48111", "+48222")));

        // Row 1 is +48222, so the dial intent carries tel:+48222.
        list().getLayoutManager().findViewByPosition(1).performClick();
        Intent dial = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+48222", dial.getDataString());
    }

    @Test
    public void withNoCallsTheEmptyViewShows() {
        launch();
        // The wait for zero notifications marks the end of the load, so the empty view is checked
        // only after loading has finished.
        AppRule.waitFor(() -> notifications().size() == 0); // the load's progress notification ends
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.phone_empty_view).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void pullToRefreshUploadsTheStoredCallsAndSaysSo() {
        account.setCallsSync(true);
        launch();
        // The background sync MainActivity schedules runs once at start, before any call is stored.
        AppRule.waitFor(() -> syncWork() == WorkInfo.State.RUNNING);
        AppRule.waitFor(() -> syncWork() == WorkInfo.State.ENQUEUED);
        call("+48111", now - 10 * MINUTE, 65, INCOMING_TYPE);
        call("+48222", now - 5 * MINUTE, 0, MISSED_TYPE);
        // Pausing and resuming makes the fragment load again, which stores the two new calls.
        controller.pause().resume();
        AppRule.waitFor(() -> stored().equals(List.of("+48222", "+48111")));

        pull();
        AppRule.waitFor(() -> "Calls synchronized".equals(ShadowToast.getTextOfLatestToast()));
        AppRule.waitFor(() -> stored().equals(List.of("+48222 synced", "+48111 synced")));
        // +48222 (5 minutes ago) is sent before +48111 (10 minutes ago), so get(1) below is
        // +48111, which carries the contact name.
        assertEquals(List.of("+48222", "+48111"), uploaded());
        assertEquals("Jan Kowalski", backend.calls(HOST).get(1).name);
        // The count in the text, 2, matches the two calls this pull uploaded.
        assertEquals("Synchronized 2 calls", text(notifications().getNotification(1338), Notification.EXTRA_TEXT));
        assertFalse(((SwipeRefreshLayout) controller.get().findViewById(R.id.refresh_layout)).isRefreshing());
    }

    @Test
    public void pullToRefreshWithARefusedLogInSaysSyncFailed() {
        // The server refuses this password, so the log-in that comes before an upload fails.
        account.saveUserCredentials("anna@acme.test", "changed-on-the-web");
        account.setCallsSync(true);
        call("+48111", now - 10 * MINUTE, 65, INCOMING_TYPE);
        launch();
        AppRule.waitFor(() -> stored().equals(List.of("+48111")));

        pull();
        AppRule.waitFor(() -> "Call synchronization failed".equals(ShadowToast.getTextOfLatestToast()));
        // The call stays unsynchronised, and nothing reaches the server.
        assertEquals(List.of("+48111"), stored());
        assertTrue(backend.calls(HOST).isEmpty());
    }

    @Test
    public void forceSyncReloadsTheLast30DaysWithoutDuplicates() {
        call("+48111", now - 10 * MINUTE, 65, INCOMING_TYPE);
        call("+48222", now - 5 * DAY, 30, OUTGOING_TYPE);
        // 31 days is outside the 30-day window that force sync reloads. +48222 at 5 days is inside
        // it, although it is older than the log-in.
        call("+48333", now - 31 * DAY, 30, OUTGOING_TYPE);
        launch();
        AppRule.waitFor(() -> stored().equals(List.of("+48111")));

        menuItem(R.id.force_call_sync);
        // A count of 2, not 3, also shows +48111 was not added a second time.
        AppRule.waitFor(() -> list().getAdapter().getItemCount() == 2);
        AppRule.waitFor(() -> stored().equals(List.of("+48111", "+48222")));
    }

    @Test
    public void notificationsItemTurnsCallNotificationsOffAndOn() {
        launch();
        MenuItem item = menuItem(R.id.notifications);
        // Call notifications start on, so the item is checked before the first confirm turns them
        // off.
        assertTrue(item.isChecked());
        confirmDialog();
        assertFalse(account.getCallNotifications());
        assertFalse(item.isChecked());
        menuItem(R.id.notifications);
        confirmDialog();
        assertTrue(account.getCallNotifications());
        assertTrue(item.isChecked());
    }

    @Test
    public void syncItemSchedulesTheBackgroundUploadAndOffCancelsIt() {
        call("+48111", now - 10 * MINUTE, 65, INCOMING_TYPE);
        call("+48222", now - 5 * MINUTE, 0, MISSED_TYPE);
        launch();
        AppRule.waitFor(() -> stored().equals(List.of("+48222", "+48111")));
        // Sync was switched off in setup, so no unique work exists yet and syncWork returns null.
        assertNull(syncWork());

        menuItem(R.id.sync);
        confirmDialog();
        assertTrue(account.isCallsSyncEnabled());
        // WorkManager runs the periodic SyncPhoneCallsWorker at once: it logs in and uploads.
        AppRule.waitFor(() -> stored().equals(List.of("+48222 synced", "+48111 synced")));
        assertEquals(List.of("+48222", "+48111"), uploaded());
        AppRule.waitFor(() -> syncWork() == WorkInfo.State.ENQUEUED); // the next run, 16 min on

        menuItem(R.id.sync);
        confirmDialog();
        assertFalse(account.isCallsSyncEnabled());
        // Turning sync off cancels the unique work, and it stays listed with the state CANCELLED.
        AppRule.waitFor(() -> syncWork() == WorkInfo.State.CANCELLED);
    }

    @Test
    public void anEndedCallIsSavedAndOffersToRegisterItUnlessNotificationsAreOff() {
        endCall("+48111");
        ShadowNotificationManager notifications = notifications();
        // The first ended call, with notifications on, gives exactly one offer, titled and named
        // from the contact row.
        AppRule.waitFor(() -> notifications.size() == 1);
        Notification offer = notifications.getAllNotifications().get(0);
        assertEquals("Register the call in Brivivan", text(offer, Notification.EXTRA_TITLE));
        assertEquals("Jan Kowalski", text(offer, Notification.EXTRA_TEXT));

        // With notifications off, +48222 and +48333 are saved but post nothing. After they are
        // back on, +48444 adds a second offer, so the total is 2.
        account.setCallNotifications(false);
        endCall("+48222");
        endCall("+48333");
        account.setCallNotifications(true);
        endCall("+48444");
        AppRule.waitFor(() -> notifications.size() == 2);
        // All four calls are saved whatever the setting, newest first.
        assertEquals(List.of("+48444", "+48333", "+48222", "+48111"), stored());
    }

    @Test
    public void theListLoadsOnceThePermissionsAreGranted() {
        // Denied before launch, so MainActivity asks for permissions and the list stays empty. A
        // pull must still stop the refresh spinner.
        shadowOf(context).denyPermissions(PERMISSIONS);
        call("+48111", now - 10 * MINUTE, 65, INCOMING_TYPE);
        MainActivity activity = launch();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(READ_CALL_LOG));
        assertEquals(0, list().getAdapter().getItemCount());
        pull();
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout)).isRefreshing());

        shadowOf(context).grantPermissions(READ_CALL_LOG, READ_PHONE_STATE, READ_CONTACTS);
        // Reports POST_NOTIFICATIONS as refused while the other three were granted just above, to
        // the request code 1.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[] {0, 0, 0, PackageManager.PERMISSION_DENIED});
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        controller.pause().resume(); // the permission dialog closes; notifications are refused
        AppRule.waitFor(() -> list().getAdapter().getItemCount() == 1);
        // assertSame shows the partial grant did not lead to a second permission request.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    private MainActivity launch() {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // PhoneFragment's load has begun by the time this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private void call(String number, long date, int duration, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.TYPE, type);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** Android's phone-state broadcasts for an incoming call that is answered and ends. */
    private void endCall(String number) {
        // The call is first written to the call log at the current time, 42 s long, so the
        // receiver has a row to read.
        call(number, System.currentTimeMillis(), 42, INCOMING_TYPE);
        int[] states = {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK,
                TelephonyManager.CALL_STATE_IDLE};
        String[] extras = {TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK,
                TelephonyManager.EXTRA_STATE_IDLE};
        // The states go RINGING, OFFHOOK, IDLE. Each is set on the TelephonyManager shadow and
        // broadcast, and the main looper is idled before the next.
        for (int i = 0; i < states.length; i++) {
            shadowOf(context.getSystemService(TelephonyManager.class)).setCallState(states[i], number);
            context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, extras[i])
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Moves the main looper's clock 2 s forward, so a delayed step of the receiver gets to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the receiver's wait
        // The final idle then runs the result that was posted after the save.
        AppRule.waitFor(() -> stored().contains(number)); // saved just before the result is posted
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return controller.get().findViewById(R.id.phone_recycler_view);
    }

    private List<String> row(int position) {
        View row = list().getLayoutManager().findViewByPosition(position);
        List<String> texts = new ArrayList<>();
        // The ids follow the order of the lists asserted in the first test: name, number,
        // duration, type, registered.
        for (int id : new int[]{R.id.call_name, R.id.call_number, R.id.call_duration, R.id.call_type,
                R.id.call_registered}) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * A finger dragging the list down from its top. The spinner's animation, whose end calls the
     * layout's OnRefreshListener (PhoneFragment), does not run undrawn here: that call is made too.
     */
    private void pull() {
        SwipeRefreshLayout layout = controller.get().findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        // Press at y = 10, then move in 30-px steps down to y = 600, and release there. The x
        // stays at 50 and each event is stamped t + y ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, 600, 0));
        ((SwipeRefreshLayout.OnRefreshListener) controller.get().getSupportFragmentManager()
                .findFragmentByTag("PhoneFragment")).onRefresh();
    }

    /** Taps the menu item; returns it as the menu shows it afterwards. */
    private MenuItem menuItem(int id) {
        // The toolbar menu may be built after launch, so the helper waits until the item exists.
        AppRule.waitFor(() -> controller.get().getToolbar().getMenu().findItem(id) != null);
        // After the action, the looper is idled so its handlers run. The item is then looked up
        // again, so the return value reflects the menu's new state.
        controller.get().getToolbar().getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().getToolbar().getMenu().findItem(id);
    }

    /** Presses the positive button of the open settings dialog. */
    private void confirmDialog() {
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("NotificationsDialogFragment");
        // md_button_positive is the material-dialogs id of the dialog's positive button.
        dialog.getDialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's stored calls, newest first: number, and " synced" once uploaded. */
    private List<String> stored() {
        List<String> calls = new ArrayList<>();
        try (Cursor cursor = DbHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT phone_number, synchronized FROM phone_call ORDER BY call_date DESC", null)) {
            while (cursor.moveToNext()) {
                // The synchronized column holds 1 once a call has been uploaded. Any other value
                // shows the bare number.
                calls.add(cursor.getString(0) + (cursor.getInt(1) == 1 ? " synced" : ""));
            }
        }
        return calls;
    }

    /** The numbers of the calls the CRM stand-in was sent, in the order they came. */
    private List<String> uploaded() {
        return backend.calls(HOST).stream().map(c -> c.number).collect(Collectors.toList());
    }

    private WorkInfo.State syncWork() {
        try {
            List<WorkInfo> work = WorkManager.getInstance(context)
                    .getWorkInfosForUniqueWork(SyncPhoneCallsWorker.SYNC_PHONE_CALL_TAG).get();
            // Only the first WorkInfo of the unique work is read. The result is null when none has
            // ever been enqueued.
            return work.isEmpty() ? null : work.get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(NotificationManager.class));
    }

    private static String text(Notification notification, String extra) {
        return String.valueOf(notification.extras.getCharSequence(extra));
    }

    /** The phone's call log and contacts, answering the app's queries as Android's providers do. */
    public static class Phone extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so each provider instance starts with
            // empty tables.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER,"
                    + " duration INTEGER, type INTEGER, name TEXT, photo_uri TEXT)");
            db.execSQL("CREATE TABLE contacts (number TEXT, display_name TEXT, photo_thumb_uri TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Call-log queries pass projection, selection and order straight to the calls table.
            // Any other authority is treated as a phone lookup: the caller's selection is ignored,
            // and the number is matched exactly with the default projection.
            if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
                return db.query("calls", projection, selection, args, null, null, order);
            }
            // PhoneLookup: content://com.android.contacts/phone_lookup/<number>
            return db.query("contacts", projection, "number=?", new String[]{uri.getLastPathSegment()},
                    null, null, null);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The table is chosen by authority, as in query. The returned uri has the new row id
            // appended.
            return ContentUris.withAppendedId(uri,
                    db.insert(CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls" : "contacts", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
