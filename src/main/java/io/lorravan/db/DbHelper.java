/*
 * Opens the app's SQLite database through one process-wide helper built on the application
 * context, and creates the phone-call table when the database file is first made.
 */
package io.lorravan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "lorravan.db";
    private static final int DB_VERSION = 1;

    /**
     * Created lazily; getInstance is synchronized, so two threads cannot build two helpers.
     */
    private static DbHelper instance;

    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, not the caller's, so an activity passed in is not
            // held for the life of the process.
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; an existing file keeps its tables.
        db.execSQL(DbContract.PhoneCall.CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
