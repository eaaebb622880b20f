/*
 * Implements the read and async parts of PersistenceModel on top of a SqlBrite BriteDatabase.
 * with() attaches the database, saveAsync and deleteAsync hand save and delete to a shared pool,
 * and getList and getItem turn the cursor set by the caller into objects through objectFromCursor.
 * A cursor must be set before reading, and a database must be attached before saving.
 */
package io.lorravan.model.persistence;

import android.database.Cursor;

import com.squareup.sqlbrite.BriteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class BritePersistenceModel<T> extends PersistenceModel<T> {

    /**
     * Static, so every model of every subclass shares these five threads.
     */
    protected static final ThreadPoolExecutor britePool = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
    protected BriteDatabase db;

    public BritePersistenceModel() {
    }

    public BritePersistenceModel(List<T> list) {
        super(list);
    }

    public BritePersistenceModel(T item) {
        super(item);
    }

    public PersistenceModel with(BriteDatabase db) {
        this.db = db;
        return this;
    }

    @Override
    public void saveAsync() {
        britePool.submit(this::save);
    }

    @Override
    public void deleteAsync() {
        britePool.submit(this::delete);
    }

    @Override
    public List<T> getList() {
        // Called only for its check: it throws IllegalStateException when no cursor is set.
        super.getList();

        List<T> resultList = new ArrayList<>();
        try {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                resultList.add(objectFromCursor(cursor));
                cursor.moveToNext();
            }
        } finally {
            // The cursor is closed here, so each cursor can be read only once.
            cursor.close();
        }

        return resultList;
    }

    @Override
    public T getItem() {
        super.getItem();

        try {
            // An empty result yields null; the finally block still closes the cursor.
            if(cursor.getCount() <= 0) return null;
            cursor.moveToFirst();
            return objectFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    @Override
    public void delete() {
    }

    public abstract T objectFromCursor(Cursor rawData);
}
