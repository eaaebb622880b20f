/*
 * Persists Call objects in the phone_call table and maps its rows back to Calls. save writes the
 * whole list inside one transaction, updating rows whose hash_id already exists and inserting the
 * rest, so hash_id acts as the key. Reading relies on the base class, which turns a cursor over
 * phone_call columns into Calls through objectFromCursor.
 */
package io.lorravan.model.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.squareup.sqlbrite.BriteDatabase;

import io.brivivan.utils.FirebaseHelper;
import io.lorravan.model.entities.Call;
import io.lorravan.model.persistence.valuesprovider.CallValuesProvider;

import java.util.Collections;
import java.util.List;

public class CallPersistenceModel extends BritePersistenceModel<Call> {

    public CallPersistenceModel(Call call) {
        super(Collections.singletonList(call));
    }

    public CallPersistenceModel(List<Call> calls) {
        super(calls);
    }

    public CallPersistenceModel() {

    }

    @Override
    public void save() {
        BriteDatabase.Transaction t = null;
        try {
            t = db.newTransaction();
            for (Call call : list) {

                ContentValues values = new CallValuesProvider().toContentValues(call);
                boolean recordExists;
                // Looks up the row by hash_id first; the cursor is closed before the write.
                try (Cursor cursor = db.query("SELECT hash_id FROM phone_call WHERE hash_id=?", call.getHashId())) {
                    recordExists = cursor != null && cursor.getCount() > 0;
                }

                if (recordExists) {
                    db.update("phone_call", values,
                            "hash_id=?", call.getHashId());

                } else {
                    // With CONFLICT_IGNORE, an insert that hits a constraint conflict is skipped
                    // instead of aborting the transaction.
                    db.insert("phone_call", values, SQLiteDatabase.CONFLICT_IGNORE);

                }
            }

            // Reached only if every call was written. On any throwable this step is skipped, so
            // end() rolls back the whole batch, and the error is recorded but not rethrown.
            t.markSuccessful();
        } catch (Throwable throwable) {
            FirebaseHelper.recordException(throwable);
        } finally {
            // t is null if newTransaction itself threw.
            if (t != null) t.end();
        }
    }

    @Override
    public Call objectFromCursor(Cursor rawData) {
        Call call = new Call();
        // Columns are looked up by name in the cursor's result set.
        call.setId(rawData.getInt(rawData.getColumnIndex("call_id")));
        call.setHashId(rawData.getString(rawData.getColumnIndex("hash_id")));
        call.setDate(rawData.getLong(rawData.getColumnIndex("call_date")));
        call.setDuration(rawData.getLong(rawData.getColumnIndex("call_length")));
        call.setName(rawData.getString(rawData.getColumnIndex("name")));
        call.setNumber(rawData.getString(rawData.getColumnIndex("phone_number")));
        call.setPhotoUri(rawData.getString(rawData.getColumnIndex("avatar")));
        call.setType(rawData.getInt(rawData.getColumnIndex("call_type")));
        // Flags are stored as integers: 1 reads as true, and any other value, such as 0, reads as
        // false.
        call.setRegistered(rawData.getInt(rawData.getColumnIndex("call_registered")) == 1);
        call.setSynchronized(rawData.getInt(rawData.getColumnIndex("synchronized")) == 1);

        return call;
    }
}
