/*
 * RxJava Function that turns each SqlBrite query emission into a list. It runs the query, hands
 * the cursor to the model and returns the model's mapped list. The cursor is closed when apply
 * returns, after the model has read it.
 */
package io.lorravan.model.persistence;

import android.database.Cursor;

import com.squareup.sqlbrite.SqlBrite;

import io.reactivex.functions.Function;

import java.util.List;

public class CursorListMapper<T> implements Function<SqlBrite.Query, List<T>> {

    private PersistenceModel<T> model;

    public CursorListMapper(PersistenceModel<T> model) {
        this.model = model;
    }

    @Override
    public List<T>  apply(SqlBrite.Query query) {
        try (Cursor cursor = query.run()) {
            model.setCursor(cursor);
            return model.getList();
        }
    }
}
