/*
 * Converts a Call into ContentValues keyed by column name, so each set field becomes one column of
 * a row. Id, hash id, avatar, date, length, type, name and number are copied only when set, and
 * the registered and synchronized flags are always written.
 */
package io.lorravan.model.persistence.valuesprovider;

import android.content.ContentValues;

import io.lorravan.model.entities.Call;

public class CallValuesProvider implements ValuesProvider<Call> {

    @Override
    public ContentValues toContentValues(Call call) {
        ContentValues values = new ContentValues();
        // Zero or negative ids, dates, lengths and types count as unset and are left out of the
        // row, as are null strings.
        if (call.getId() > 0) {
            values.put("call_id", call.getId());
        }
        if (call.getHashId() != null) {
            values.put("hash_id", call.getHashId());
        }
        if (call.getPhotoUri() != null) {
            values.put("avatar", call.getPhotoUri());
        }
        if (call.getDate() > 0) {
            values.put("call_date", call.getDate());
        }
        if (call.getDuration() > 0) {
            values.put("call_length", call.getDuration());
        }
        if (call.getType() > 0) {
            values.put("call_type", call.getType());
        }
        if (call.getName() != null) {
            values.put("name", call.getName());
        }
        if (call.getNumber() != null) {
            values.put("phone_number", call.getNumber());
        }

        values.put("call_registered", call.isRegistered());
        // synchronized is stored as 1 or 0, while call_registered is put as a boolean.
        values.put("synchronized", call.isSynchronized() ? 1 : 0);

        return values;
    }
}
