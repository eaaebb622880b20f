/*
 * Contract for turning one item of type T into ContentValues for a database write.
 */
package io.lorravan.model.persistence.valuesprovider;

import android.content.ContentValues;

public interface ValuesProvider<T> {
    ContentValues toContentValues(T item);
}
