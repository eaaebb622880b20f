/*
 * Background WorkManager job that uploads locally stored calls not yet synced to the server. It
 * shows a progress notification and ends at once, successfully, when offline. Otherwise it logs in
 * again with the stored credentials and a Firebase id to get a fresh CSRF token, reads the
 * unsynced rows of the phone_call table, posts them as JSON and, on success, hands them to
 * CallLogHelper to mark as synchronized. The whole reactive chain is run to completion with
 * blockingGet on the worker's thread, and every outcome ends by updating or removing the
 * notification.
 */
package io.lorravan.callregister;

import android.content.Context;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.squareup.sqlbrite.BriteDatabase;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.brivivan.utils.FirebaseHelper;
import io.lorravan.BrivivanApp;
import io.lorravan.db.DbContract;
import io.lorravan.model.AccountManager;
import io.lorravan.model.entities.Call;
import io.lorravan.model.entities.response.Envelope;
import io.lorravan.model.persistence.CallPersistenceModel;
import io.lorravan.model.persistence.CursorListMapper;
import io.lorravan.notifications.CallSyncNotification;
import io.lorravan.notifications.FirebaseIdDistributor;
import io.lorravan.rest.API;
import io.lorravan.utils.Utils;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SyncPhoneCallsWorker extends Worker {
    public static int NOTIFICATION_ID = 1337;
    public static String SYNC_PHONE_CALL_TAG = "sync_phone_call_tag";

    private API api;
    private BriteDatabase db;

    public SyncPhoneCallsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        CallSyncNotification notification = new CallSyncNotification(BrivivanApp.getContext());

        notification.show(NOTIFICATION_ID);

        // Being offline counts as success rather than failure, so the notification is dropped and
        // the result does not ask WorkManager for a retry.
        if (!Utils.isOnline(getApplicationContext())) {
            notification.remove();
            return Result.success();
        }

        AccountManager accountManager = BrivivanApp.getDataComponent().provideAccountManager();
        api = BrivivanApp.getDataComponent().provideAPI();
        db = BrivivanApp.getDataComponent().provideDB();
        CallLogHelper callLogHelper = BrivivanApp.getDataComponent().provideCallLogHelper();
        FirebaseIdDistributor firebaseIdDistributor = BrivivanApp.getDataComponent().provideFirebaseIdDistributor();

        List<Call> calls = new ArrayList<>();

        // Selects rows with no server hash id (NULL or empty) or with synchronized = 0, newest
        // first. Because of the outer OR, a row that has a hash but is still flagged 0 is sent as
        // well.
        String query = SQLiteQueryBuilder.buildQueryString(false, DbContract.PhoneCall.TABLE_NAME, null,
                "(" + DbContract.PhoneCall.Cols.HASH_ID + " IS NULL OR " + DbContract.PhoneCall.Cols.HASH_ID + " = \"\" ) OR " + DbContract.PhoneCall.Cols.SYNCHRONIZED + " = 0", null, null, DbContract.PhoneCall.Cols.CALL_DATE + " DESC ", null);

        try {
            // Chain order: get the Firebase id, log in with it on the IO scheduler, keep only a
            // successful envelope, then read the local rows and upload them. A failed login is
            // filtered out, which leaves blockingGet with nothing and yields null.
            Envelope envelope = firebaseIdDistributor.getFirebaseId()
                    .flatMap(firebaseId -> api.logIn(accountManager.getUserEmail(), accountManager.getUserPass(), firebaseId, "Android SDK: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")").subscribeOn(Schedulers.io()))
                    .filter(envelope1 -> envelope1 != null && envelope1.isSuccess())
                    .flatMapObservable(envelope1 -> {

                        // The CSRF from login is stored before the upload, because sendCallHistory
                        // reads it back from AccountManager.
                        if (envelope1.getData().getCsrf() != null) {
                            accountManager.saveCsrf(envelope1.getData().getCsrf());
                        }

                        // The table query is live; firstElement below stops the chain after the
                        // first upload, so later table changes trigger no further uploads.
                        return RxJavaInterop
                                .toV2Observable(db.createQuery(DbContract.PhoneCall.TABLE_NAME, query))
                                .map(new CursorListMapper<>(new CallPersistenceModel()));
                    })
                    .flatMapSingle(phoneCalls -> {
                        // Rows are kept outside the chain so the same list can be marked
                        // synchronized after the response. An empty table still posts an empty
                        // JSON array, and the empty list then only removes the notification.
                        calls.addAll(phoneCalls);
                        return api.sendCallHistory(new Gson().toJson(phoneCalls), accountManager.getCsrf());
                    })
                    .firstElement()
                    .blockingGet();

            // Null means no successful login envelope got through the filter.
            if (envelope == null) {
                notification.failed("Unexpected error occurred");
                return Result.failure();
            }

            if (envelope.isSuccess()) {
                if (!calls.isEmpty()) {
                    // Reached only when rows were sent and the server accepted them; the
                    // notification then reports how many were sent.
                    callLogHelper.updateSynchronizedCalls(calls, envelope.getData());
                    notification.done(calls.size());
                    return Result.success();
                } else {
                    notification.remove();
                    return Result.success();
                }
            } else {
                notification.failed(envelope.getResult() + ": " + envelope.getErrorMsg());
                return Result.failure();
            }

        } catch (Throwable e) {
            // Any throwable from the chain, including errors rethrown by blockingGet, is recorded
            // and ends in failure with its message shown on the notification.
            FirebaseHelper.recordException(e);
            notification.failed(e.getMessage());
            return Result.failure();
        }

    }
}
