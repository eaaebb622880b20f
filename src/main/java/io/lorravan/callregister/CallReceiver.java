/*
 * Reacts to outgoing-call and phone-state broadcasts by remembering the number involved, then
 * registering a one-shot call-state listener whose state changes flow into onCall. When onCall
 * sees the state become idle, it waits two seconds and then combines a call-log query and a
 * contact lookup for the saved number into a Call. That Call is stored through CallLogHelper and,
 * if the account setting allows, shown as a notification. The static lastState and savedNumber are
 * shared by every instance of the receiver; lastState is reset once a lookup starts and
 * savedNumber once it finishes.
 */
package io.lorravan.callregister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.brivivan.utils.FirebaseHelper;
import io.lorravan.BrivivanApp;
import io.lorravan.R;
import io.lorravan.callregister.callback.LogTelephonyCallback;
import io.lorravan.model.AccountManager;
import io.lorravan.model.entities.Call;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

/**
 * Listens for phone broadcasts and, once a phone call has finished, displays a notification
 * with the call's details.
 */
public class CallReceiver extends BroadcastReceiver {
    /**
     * Last state seen by onCall; -1 means none yet. It is reset to -1 after a lookup is started,
     * so the next call's first state is never dropped as a repeat.
     */
    private static int lastState = -1;
    /**
     * Number of the call in progress, shared across broadcasts; it is cleared after each handled
     * call.
     */
    private static String savedNumber;

    private TelephonyManager telephony;

    private AccountManager accountManager;
    /**
     * Subscription of the pending lookup; the subscriber disposes of it itself after its first
     * result or error.
     */
    private Disposable callDisposable;

    /**
     * Only one of these two is set per broadcast, chosen by SDK level in onReceive, and each
     * removes itself after its first state change.
     */
    private LogTelephonyCallback callback;
    private PhoneStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // For an outgoing call the number comes only from this broadcast's extras, so it
        // overwrites whatever number was saved before.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");

        } else {
            String extraIncomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // An incoming number only fills an empty slot, so a number already saved by an
            // outgoing call or by a ringing state is not replaced by a later phone-state
            // broadcast.
            if (extraIncomingNumber != null && savedNumber == null) {
                savedNumber = extraIncomingNumber;
            }
        }
        try {
            telephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {

                // On Android 12 and above TelephonyCallback is used; its call-state listener
                // passes no number, so the callback hands onCall the static savedNumber instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    callback = new LogTelephonyCallback(state -> {
                        onCall(context, state, savedNumber);
                        // Removing the callback after the first state it delivers makes it
                        // one-shot, so each broadcast yields at most one onCall through this path.
                        telephony.unregisterTelephonyCallback(callback);
                    });

                    telephony.registerTelephonyCallback(
                            context.getMainExecutor(),
                            callback);
                }else {
                    // Older platforms use PhoneStateListener, which passes the incoming number
                    // itself; it is stopped with LISTEN_NONE after its first state.
                    listener = new PhoneStateListener() {
                        @Override
                        public void onCallStateChanged(int state, String incomingNumber) {
                            onCall(context, state, incomingNumber);
                            telephony.listen(listener,PhoneStateListener.LISTEN_NONE);
                        }
                    };
                    telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                }

            }
        } catch (Exception e) {
            // Any exception while getting the service or registering is recorded and shown to the
            // user as the missing-permissions message.
            FirebaseHelper.recordException(e);
            Toast.makeText(context.getApplicationContext(), R.string.error_perms_missing, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Small state machine over call states that ignores a state equal to the last one. Ringing
     * records the number, off-hook only updates lastState, and idle schedules the lookup. Example:
     * ringing, off-hook, idle gives one lookup two seconds after idle. A second idle arriving
     * within those two seconds returns at once, because lastState is still idle.
     */
    public void onCall(Context context, int state, String incomingNumber) {
        if (lastState == state) {
            return;
        }

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // Ringing overwrites the saved number with the one passed in; on the
                // TelephonyCallback path that is savedNumber itself.
                savedNumber = incomingNumber;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (savedNumber == null && incomingNumber != null) {
                    savedNumber = incomingNumber;
                }
                // savedNumber is read when the delayed task runs, not when it is posted, so a
                // change within the two seconds alters the number looked up. The no-argument
                // Handler needs a Looper on the calling thread.
                new Handler().postDelayed(()-> getCallDataAndShowNotification(context, savedNumber),2000);

        }
        lastState = state;
    }

    /**
     * Queries the call log and the contacts for the number, merges their first results into a Call
     * off the main thread and handles that Call on the main thread.
     */
    private void getCallDataAndShowNotification(Context context, String phoneNumber) {
        BriteContentResolver resolver = BrivivanApp.getDataComponent().provideBriteContentResolver();

        accountManager = BrivivanApp.getDataComponent().provideAccountManager();
        // combineLatest emits only once both live queries have emitted; firstElement keeps just
        // that first pair, so later content changes that re-run the queries are ignored.
        callDisposable = Observable.combineLatest(
                        getCallLogObservable(resolver, phoneNumber),
                        getContactObservable(resolver, phoneNumber), getQueriesToCallFunc())
                .firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(call -> {
                            if (accountManager.getCallNotifications()) {
                                CallNotificationService.showNotification(context, call);
                            }
                            // Cleared also when notifications are off, so the next call is not
                            // looked up by this number.
                            savedNumber = null;
                            callDisposable.dispose();
                        },
                        throwable -> {
                            FirebaseHelper.recordException(throwable);
                            // A SecurityException means call-log or contacts access is missing and
                            // is shown to the user; other errors are only recorded and printed.
                            if (throwable instanceof SecurityException) {
                                Toast.makeText(context, R.string.error_perms_missing, Toast.LENGTH_LONG).show();
                            } else {
                                throwable.printStackTrace();
                            }
                            savedNumber = null;
                            callDisposable.dispose();

                        });
        // Reset right after subscribing rather than when the result arrives, so the next call's
        // states are accepted while this lookup is still running.
        lastState = -1;
    }

    /**
     * Combiner for the two query results; besides building the Call it also saves it to the local
     * database as a side effect.
     */
    private BiFunction<SqlBrite.Query, SqlBrite.Query, Call> getQueriesToCallFunc() {
        return (callLogQuery, contactQuery) -> {
            CallLogHelper callLogHelper = BrivivanApp.getDataComponent().provideCallLogHelper();
                Call call = callLogHelper.getComplexCallLog(callLogQuery, contactQuery);
                callLogHelper.saveCallsInDb(Collections.singletonList(call));
                return call;
        };
    }

    /**
     * Matches call-log rows whose number text equals phoneNumber exactly, newest first, so a
     * number stored in another format will not match.
     */
    private Observable<SqlBrite.Query> getCallLogObservable(BriteContentResolver resolver, String phoneNumber) {
        return RxJavaInterop.toV2Observable(resolver.createQuery(CallLog.Calls.CONTENT_URI, null,
                    CallLog.Calls.NUMBER + "=?", new String[]{phoneNumber}, CallLog.Calls.DATE + " DESC", false));
    }

    private Observable<SqlBrite.Query> getContactObservable(BriteContentResolver resolver, String phoneNumber) {
        // PhoneLookup's filter URI takes the encoded number as its last path segment and matches
        // contacts by phone-number comparison rather than exact text.
        return RxJavaInterop.toV2Observable(resolver.createQuery(Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)), null, null, null, null, false));
    }
}
