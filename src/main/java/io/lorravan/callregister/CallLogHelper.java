/*
 * Reads call log rows newer than the last call date stored by AccountManager, fills in each
 * caller's contact name, and merges them with the calls already saved in the local database.
 * compareData drives the whole chain, and writes a date from the merged list back to
 * AccountManager. Every call gets a hash of its number and date. After a server sync,
 * updateSynchronizedCalls marks calls as synchronized, takes any hashes the server sent, and saves
 * the calls asynchronously. getComplexCallLog builds a single call and prefers contact data over
 * the values the call log cached.
 */
package io.lorravan.callregister;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.ArrayMap;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.brivivan.utils.FirebaseHelper;
import io.lorravan.BrivivanApp;
import io.lorravan.db.DbContract;
import io.lorravan.model.AccountManager;
import io.lorravan.model.entities.Call;
import io.lorravan.model.entities.response.Data;
import io.lorravan.model.persistence.CallPersistenceModel;
import io.lorravan.model.persistence.CursorListMapper;
import io.reactivex.Observable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CallLogHelper {

    private final Context context;
    private final BriteDatabase db;
    private final AccountManager accountManager;

    public CallLogHelper(Context context, BriteDatabase briteDatabase, AccountManager accountManager) {
        this.context = context;
        this.db = briteDatabase;
        this.accountManager = accountManager;
    }

    /**
     * The pipeline is call log query, then rows mapped to calls, then a contact name for each
     * call, then a merge with the database. switchMap drops the previous database subscription
     * each time the call log query emits again. The sqlbrite database query also re-emits whenever
     * its table changes, so subscribers get a new merged list after each save.
     */
    public Observable<List<Call>> compareData() {
        return getCallLogObservable(BrivivanApp.getDataComponent().provideBriteContentResolver())
                .map(this::getSimpleCallLogs)
                .flatMap(calls -> Observable.fromIterable(calls)
                        .map(this::addNameToCall)
                        .toList()
                        .toObservable())
                .switchMap(calls -> {
                    Log.i("Call_LOG", "Calls with names");
                    return getCallsFromDb().map(callFromDB -> {
                                // The database list comes first, newest CALL_DATE first. Device
                                // calls not already in it are appended at the end.
                                List<Call> mergedCallList = addWithoutDuplicates(calls, callFromDB);
                                // Element 0 is the newest database call when the table has rows.
                                // Only when the table is empty is it the newest device call.
                                saveLastCallInPrefs(mergedCallList);
                                return mergedCallList;
                            }
                    );
                });
    }

    /**
     * Looks up the number through PhoneLookup. If no contact matches, the name is set to null,
     * which replaces the CACHED_NAME taken from the call log.
     */
    private Call addNameToCall(Call call) {
        String contactName = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(call.getNumber())),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME},
                    null,
                    null,
                    null);
            if (cursor == null) {
                return call;
            }

            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
            call.setName(contactName);
            return call;
        } catch (Exception e) {
            if(cursor != null) {
                cursor.close();
            }
            FirebaseCrashlytics.getInstance().recordException(e);
            return call;
        }
    }

    /**
     * Duplicates are judged by Call.equals. The database list is changed in place and returned, so
     * no new list is allocated.
     */
    private List<Call> addWithoutDuplicates(List<Call> callList, List<Call> callListFromDb) {
        for (Call call : callList) {
            if (!callListFromDb.contains(call)) {
                callListFromDb.add(call);
            }
        }
        return callListFromDb;
    }

    private void saveLastCallInPrefs(List<Call> mergedCallList) {
        if (mergedCallList != null && !mergedCallList.isEmpty()) {
            accountManager.saveLastCallDate(mergedCallList.get(0).getDate());
        }
    }

    /**
     * Reads every row of the call log query. The rows arrive newest first because of the DATE DESC
     * order.
     */
    private List<Call> getSimpleCallLogs(SqlBrite.Query query) {
        List<Call> callList = new ArrayList<>();
        try (Cursor cursor = query.run()) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Call call = generateCallFromCursor(cursor);
                    callList.add(call);
                }
            }
        }
        return callList;
    }

    /**
     * The photo lookup throws SecurityException when contacts cannot be read. The call log cursor
     * then supplies the name and photo instead.
     */
    Call getComplexCallLog(SqlBrite.Query callQuery, SqlBrite.Query photoQuery) {
        Cursor photo = null;
        try {
            photo = photoQuery.run();
            if (photo != null) {
                photo.moveToFirst();
            }
        } catch (SecurityException ignored) {
            // contacts not readable, fall back to the call log data
        }
        Cursor cursor = null;
        try {
            // If this throws, cursor stays null. generateCallFromCursor then fails inside its own
            // catch and returns an empty Call, and both getCount branches below are skipped.
            cursor = callQuery.run();
            cursor.moveToFirst();
        } catch (Exception e) {
            FirebaseHelper.recordException(e);
            FirebaseHelper.log(callQuery.toString());
        }

        Call call = generateCallFromCursor(cursor);
        // Contact name and thumbnail win over the values the call log cached.
        if (photo != null && photo.getCount() > 0) {
            call.setName(photo.getString(photo.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
            call.setPhotoUri(photo.getString(photo.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI)));
        } else if (cursor != null && cursor.getCount() > 0) {
            call.setName(cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)));
            // CACHED_PHOTO_URI is read only on API 23 (M) and later, so older devices get no photo
            // from the call log.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                call.setPhotoUri(cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI)));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (photo != null) {
            photo.close();
        }
        return call;
    }

    /**
     * The cursor must sit on a row. On an empty cursor, moveToFirst fails and the first get throws
     * CursorIndexOutOfBoundsException, which is only logged. Fields set before the failure stay in
     * the returned Call.
     */
    private Call generateCallFromCursor(Cursor cursor) {
        Call callData = new Call();
        try {
            callData.setId(cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID)));
            callData.setName(cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)));
            callData.setDuration(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION)));
            callData.setDate(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
            callData.setNumber(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
            callData.setType(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)));
            callData.setHashId(createCallHash(callData.getNumber(), callData.getDate()));
        } catch (CursorIndexOutOfBoundsException ex) {
            FirebaseHelper.log(ex.getMessage());
        } catch (Throwable e) {
            FirebaseHelper.recordException(e);
        }

        return callData;
    }

    /**
     * The selection argument is computed once, when the observable is built. A later
     * saveLastCallDate does not change the filter of this subscription. When no date is stored
     * (0), the current time is used instead, so only calls made after that moment pass the DATE >
     * ? filter.
     */
    private Observable<SqlBrite.Query> getCallLogObservable(BriteContentResolver briteContentResolver) {
        return RxJavaInterop.toV2Observable(briteContentResolver.createQuery(
                CallLog.Calls.CONTENT_URI,
                null,
                CallLog.Calls.DATE + ">?",
                new String[]{accountManager.getLastCallDate() > 0 ?
                        String.valueOf(accountManager.getLastCallDate()) :
                        String.valueOf(Calendar.getInstance().getTimeInMillis())},
                CallLog.Calls.DATE + " DESC",
                false));
    }

    private Observable<List<Call>> getCallsFromDb() {
        String sortByCallDate = DbContract.PhoneCall.Cols.CALL_DATE + " DESC ";
        // With null columns and no filters this builds SELECT * FROM the call table ORDER BY
        // CALL_DATE DESC.
        String query = SQLiteQueryBuilder.buildQueryString(
                false,
                DbContract.PhoneCall.TABLE_NAME, null, null, null, null, sortByCallDate, null);
        return RxJavaInterop.toV2Observable(db.createQuery(DbContract.PhoneCall.TABLE_NAME, query))
                .map(new CursorListMapper<>(new CallPersistenceModel()));
    }

    /**
     * Update local call database after synchronization with the server
     *
     * @param listToSynchronize list of calls to update in synchronized state
     * @param data              response from the server after synchronization
     */
    public void updateSynchronizedCalls(List<Call> listToSynchronize, Data data) {
        // A null response or an empty hash map both fall back to marking calls as synchronized
        // without touching their hashes.
        boolean isDataExist = data != null;
        ArrayMap<Integer, String> callHashesFromServer = null;
        if (isDataExist) {
            callHashesFromServer = data.getCalls();
            if (callHashesFromServer.size() == 0) isDataExist = false;
        }

        for (Call call : listToSynchronize) {
            call.setSynchronized(true);
            // The server map is keyed by local call id. For example, with the map {42: "ab12"},
            // the call with id 42 gets hash "ab12" and every other call keeps its local hash.
            if (isDataExist && callHashesFromServer.get(call.getId()) != null) {
                call.setHashId(callHashesFromServer.get(call.getId()));
            }
        }
        saveCallsInDb(listToSynchronize);
    }

    /**
     * Save list of calls in local database
     *
     * @param calls List of synchronized calls
     */
    public void saveCallsInDb(List<Call> calls) {
        // The database comes from the app's data component, not from the instance given to the
        // constructor.
        BriteDatabase db = BrivivanApp.getDataComponent().provideDB();
        CallPersistenceModel model = new CallPersistenceModel(calls);
        model.with(db);
        model.saveAsync();
    }

    private String createCallHash(String number, long date) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            // Number and date are joined as text in the platform default charset. For example,
            // "5550100" and 1700000000000 become "55501001700000000000". A null number turns into
            // the text "null".
            digester.update((number + date).getBytes());
            byte[] hash = digester.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aHash : hash) {
                // Masking with 0xFF stops sign extension, so byte -1 gives "ff", not "ffffffff".
                // Byte 10 gives "a", which the loop pads to "0a". The 16 MD5 bytes become 32 hex
                // characters.
                StringBuilder hex = new StringBuilder(Integer.toHexString(0xFF & aHash));
                while (hex.length() < 2)
                    hex.insert(0, "0");
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null is returned only when MD5 is not available.
        return null;
    }
}
