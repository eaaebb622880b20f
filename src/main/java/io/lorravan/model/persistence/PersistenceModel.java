/*
 * Base for models that save, delete and read objects of type T. Reads go through a cursor that
 * same-package code sets with setCursor. The base getList and getItem only check that a cursor is
 * set and then return null, leaving the mapping to subclasses.
 */
package io.lorravan.model.persistence;

import android.database.Cursor;

import java.util.List;

public abstract class PersistenceModel<T> {

    Cursor cursor;
    protected List<T> list;

    PersistenceModel(List<T> list) {
        this.list = list;
    }

    PersistenceModel(T item) {
    }

    PersistenceModel() {
    }

    void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public List<T> getList() {
        // Subclasses call this before reading, so a missing cursor fails at once.
        if (cursor == null) throw new IllegalStateException("");
        return null;
    }

    public T getItem() {
        if (cursor == null) throw new IllegalStateException("");
        return null;
    }

    public abstract void saveAsync();

    public abstract void deleteAsync();

    public abstract void save();

    public abstract void delete();

}
