/*
 * Loads and synchronizes phone calls while a notification shows progress. getCalls takes calls
 * from CallLogHelper.compareData. When sync is requested and enabled, it reads the unsynchronized
 * rows of phone_call, logs in again with stored credentials and sends those rows as JSON. The
 * first result maps to one listener callback and one notification state. Each failed re-login
 * during sync increments the shared login counter, and past MAX_LOGIN forces a global logout. The
 * remaining methods forward settings and permission checks to AccountManager and
 * PermissionManager.
 */
package io.lorravan.presenter;

import android.app.Activity;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import androidx.work.WorkManager;

import com.google.gson.Gson;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.lorravan.BrivivanApp;
import io.lorravan.R;
import io.lorravan.callregister.CallLogHelper;
import io.lorravan.model.AccountManager;
import io.lorravan.model.entities.Call;
import io.lorravan.model.entities.response.BundleData;
import io.lorravan.model.entities.response.Envelope;
import io.lorravan.model.persistence.CallPersistenceModel;
import io.lorravan.model.persistence.CursorListMapper;
import io.lorravan.notifications.CallSyncNotification;
import io.lorravan.utils.PermissionManager;
import io.lorravan.utils.Utils;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;

public class PhonePresenter extends BasePresenter {

    private final AccountManager accountManager = BrivivanApp.getDataComponent().provideAccountManager();
    private final CallLogHelper callLogHelper = BrivivanApp.getDataComponent().provideCallLogHelper();
    private final PermissionManager permissionManager = new PermissionManager(prefs);
    private static final int NOTIFICATION_ID = 1338;

    @Inject
    public PhonePresenter() {
    }

    private Disposable callSub;
    private CallsListener callsListener;

    public void getCalls(boolean sync) {

        final CallSyncNotification notification = new CallSyncNotification(BrivivanApp.getContext());
        // The notification is shown before the online check, so when offline it is shown and
        // removed at once, with no listener callback.
        notification.show(NOTIFICATION_ID);

        if (!Utils.isOnline(BrivivanApp.getContext())) {
            notification.remove();
            return;
        }

        // Only the first emission is used, because the database query below re-emits whenever the
        // table changes.
        callSub = callLogHelper.compareData()
                .flatMap(calls -> {
                    Log.i("Call_LOG", "Fetched calls from DB");
                    // Without sync, calls are wrapped with no envelope, which sends them to the
                    // local-only or not-required branch below.
                    if (sync && accountManager.isCallsSyncEnabled()) {
                        return synchronizePhoneCalls(calls);
                    } else {
                        return Observable.just(new BundleData(calls));
                    }
                })
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(calls -> {
                    Log.i("Call_LOG","NOT ERROR");
                    // Success needs a call list and a successful envelope; the calls and the
                    // envelope data then go to updateSynchronizedCalls.
                    if (calls != null && calls.getCalls() != null && calls.getEnvelope() != null && calls.getEnvelope().isSuccess()) {
                        callLogHelper.updateSynchronizedCalls(calls.getCalls(), calls.getEnvelope().getData());
                        callsListener.onSyncSuccess(calls.getCalls());
                        Log.i("Call_LOG","SYNC SUCCESS");
                        notification.done(calls.getCalls().size());
                    } else if (calls != null && calls.getCalls() != null) {
                        if (calls.getCalls().isEmpty()) {
                            callsListener.onSyncNotRequired();
                            Log.i("Call_LOG","SYNC NOT REQUIRED");
                            notification.remove();
                        } else {
                            callLogHelper.saveCallsInDb(calls.getCalls());
                            callsListener.onLoadCalls(calls.getCalls());
                            Log.i("Call_LOG","ONLY LOCAL DATA");
                            notification.remove();
                        }
                    } else {
                        // Reached only when the bundle or its call list is null, as with the
                        // BundleData(null) returned after a failed re-login.
                        callsListener.onSyncFailure(R.string.phone_sync_failure);
                        Log.i("Call_LOG","SYNC_FAILED");
                        if (calls != null && calls.getEnvelope() != null) {
                            // The notification text joins the result code and error message with
                            // no separator.
                            notification.failed(calls.getEnvelope().getResult() + calls.getEnvelope().getErrorMsg());
                        } else {
                            notification.failed("Unexpected error occurred");
                        }
                    }
                }, e -> {
                    Log.i("Call_LOG","FAILED");
                    // SecurityException is not printed, but every error still reports failure to
                    // the listener and the notification.
                    if (!(e instanceof SecurityException)) {
                        e.printStackTrace();
                    }
                    callsListener.onSyncFailure(R.string.phone_sync_failure);
                    notification.failed(e.getMessage());
                });
    }

    private Observable<BundleData> synchronizePhoneCalls(List<Call> calls) {
        String sortDate = "call_date DESC ";
        String where = "synchronized=" + 0;
        String table = "phone_call";
        // Builds SELECT * FROM phone_call WHERE synchronized=0 ORDER BY call_date DESC; the null
        // column list selects every column.
        String query = SQLiteQueryBuilder.buildQueryString(false, table, null, where, null, null, sortDate, null);

        // createQuery re-emits whenever phone_call changes; getCalls keeps only the first result.
        return RxJavaInterop.toV2Observable(getDb().createQuery(table, query))
                .map(query1 -> new CursorListMapper<>(new CallPersistenceModel()).apply(query1))
                .flatMapSingle(callsList -> {
                    // With no unsynchronized rows, the passed calls come back without an envelope,
                    // so getCalls treats them as local-only or not required.
                    if (callsList.isEmpty()) {
                        Log.e("Call_LOG", "Empty calls - returns all passed calls");
                        return Single.just(new BundleData(calls));
                    }

                    // A fresh login precedes each upload so a new CSRF token, when returned, is
                    // stored before sendCallHistory reads it.
                    return logIn()
                            .flatMap(envelope -> {
                                if (envelope.isSuccess()) {
                                    if (envelope.getData().getCsrf() != null) {
                                        accountManager.saveCsrf(envelope.getData().getCsrf());
                                    }
                                    // Only the unsynchronized rows are sent, but the result
                                    // bundles the calls that came from compareData.
                                    return getAPI().sendCallHistory(new Gson().toJson(callsList), accountManager.getCsrf()).map(envelope1 -> new BundleData(envelope1, calls));
                                }
                                // Each failed re-login adds one to the stored count; once it
                                // reaches 4, so 4 > 3, the user is logged out with no activity to
                                // restart.
                                incrementLoginCount();
                                if (getLoginCount() > MAX_LOGIN) {
                                    globalLogOut(null);
                                }
                                return Single.just(new BundleData(null));
                            });
                });
    }

    private Single<Envelope> logIn() {
        // Uses the email and password saved by LogInPresenter, plus the same Firebase id and
        // version string.
        return firebaseIdDistributor.getFirebaseId()
                .flatMap(firebaseId -> getAPI()
                        .logIn(accountManager.getUserEmail(), accountManager.getUserPass(), firebaseId, getAndroidVersion())
                        .subscribeOn(Schedulers.io())
                );
    }

    public void cancelWorkManagerWork() {
        // Cancels every WorkManager job for the app, not only the call sync job.
        WorkManager.getInstance(BrivivanApp.getContext()).cancelAllWork();
    }

    public interface CallsListener {
        void onLoadCalls(List<Call> calls);

        void onSyncFailure(int errCode);

        void onSyncSuccess(List<Call> calls);

        void onSyncNotRequired();
    }

    public void setCallsListener(CallsListener callAPIListener) {
        this.callsListener = callAPIListener;
    }

    public void setNotifications(boolean show) {
        accountManager.setCallNotifications(show);
    }

    public void setCallSync(boolean sync) {
        accountManager.setCallsSync(sync);
    }

    public boolean getCallNotifications() {
        return accountManager.getCallNotifications();
    }

    public boolean getCallSync() {
        return accountManager.isCallsSyncEnabled();
    }

    public boolean isCallPermissionGranted(Activity context) {
        return permissionManager.checkPermissions(context);
    }

    public boolean onRequestPermissionResult(Activity context, int[] grantResults) {
        // Passes request code 0 and no permission names; only the grant results are forwarded.
        return permissionManager.onRequestPermissionResult(context, 0, null, grantResults);
    }

    public void onPause() {
        disposeOf(callSub);
    }

}
