/*
 * Maps a failed envelope's result code, or a transport error's message, to a localized message for
 * the user. For an expired session or an inactive account it also wipes the account. It resets the
 * Firebase id in the background, deletes every stored call and clears the prefs it was given.
 * checkError decides by connectivity first and by the exception text second.
 */
package io.lorravan.rest;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.sqlbrite.BriteDatabase;

import io.lorravan.R;
import io.lorravan.db.DbContract;
import io.lorravan.notifications.FirebaseIdDistributor;
import io.lorravan.utils.Utils;
import io.reactivex.schedulers.Schedulers;

/**
 * Turns the server's result codes and transport errors into messages for the user.
 */
public class ErrorManager {

    // Result codes of the server's envelope (status false).
    public static final int ERR_WRONG_CREDENTIALS = 1;
    public static final int ERR_UNKNOWN_EMAIL = 2;
    public static final int ERR_SESSION_EXPIRED = 3;
    public static final int ERR_ACCOUNT_INACTIVE = 4;
    public static final int ERR_INVALID_REQUEST = 5;

    // Part of the message of an UnknownHostException, on Android and on a JVM.
    private static final String UNKNOWN_HOST = "Unable to resolve host";

    /**
     * Used for localized strings; the prefs, database and id distributor below serve only
     * clearUserData.
     */
    private final Context cxt;
    private final SharedPreferences prefs;
    private final BriteDatabase db;
    private final FirebaseIdDistributor fidDistributor;

    public ErrorManager(Context cxt, SharedPreferences prefs, BriteDatabase db, FirebaseIdDistributor fidDistributor) {
        this.cxt = cxt;
        this.prefs = prefs;
        this.db = db;
        this.fidDistributor = fidDistributor;
    }

    public String checkErrCode(int result) {
        switch (result) {
            // Codes 1, 2 and 5 only pick a message; 3 and 4 also wipe account data before
            // returning.
            case ERR_WRONG_CREDENTIALS:
                return cxt.getString(R.string.err_wrong_credentials);
            case ERR_UNKNOWN_EMAIL:
                return cxt.getString(R.string.err_unknown_email);
            case ERR_SESSION_EXPIRED:
                clearUserData();
                return cxt.getString(R.string.err_session_expired);
            case ERR_ACCOUNT_INACTIVE:
                clearUserData();
                return cxt.getString(R.string.err_account_inactive);
            case ERR_INVALID_REQUEST:
                return cxt.getString(R.string.err_invalid_request);
            default:
                // Any other code is passed as the format argument, so for example 9 appears inside
                // the err_unknown_code message.
                return cxt.getString(R.string.err_unknown_code, result);
        }
    }

    public String checkError(String message) {
        // Being offline takes precedence, so an unknown-host error while offline still reads as no
        // connection.
        if (!Utils.isOnline(cxt)) {
            return cxt.getString(R.string.err_no_connection);
        }
        // A null message falls through to the generic connection error.
        if (message != null && message.contains(UNKNOWN_HOST)) {
            return cxt.getString(R.string.err_unknown_host);
        }
        return cxt.getString(R.string.err_connection);
    }

    /**
     * The account can no longer be used: clears what log-out clears (installation id, stored
     * calls, account data).
     */
    private void clearUserData() {
        // Runs on io and swallows any error, so a failed reset never holds up the clearing below
        // or reaches the caller.
        fidDistributor.resetFirebaseId()
                .subscribeOn(Schedulers.io())
                .onErrorComplete()
                .subscribe();
        // A null where clause deletes every row of the phone-call table.
        db.delete(DbContract.PhoneCall.TABLE_NAME, null);
        // clear removes every key of these prefs; apply writes to disk later, but readers in this
        // process see the cleared values at once.
        prefs.edit().clear().apply();
    }
}
