/*
 * Defines the schema of the local phone_call table: its name, the column names and the statement
 * that creates it. CREATE_SQL is built from the Cols constants, so renaming a constant changes
 * both the table definition and every query that uses it. IF NOT EXISTS lets the statement run
 * again on a database that already has the table.
 */
package io.lorravan.db;

public class DbContract {

    public static class PhoneCall {
        public static final String TABLE_NAME = "phone_call";

        /**
         * synchronized defaults to 0, so every newly inserted row counts as unsynced until it is
         * updated; AUTOINCREMENT on _id keeps ids of deleted rows from being reused.
         */
        public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                Cols.LOCAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Cols.CALL_ID + " INTEGER," +
                Cols.HASH_ID + " TEXT," +
                Cols.NAME + " TEXT," +
                Cols.AVATAR + " TEXT," +
                Cols.URL + " TEXT," +
                Cols.PHONE_NUMBER + " TEXT," +
                Cols.CALL_DATE + " INTEGER," +
                Cols.CALL_TYPE + " INTEGER," +
                Cols.CALL_LENGTH + " INTEGER," +
                Cols.CALL_REGISTERED + " INTEGER," +
                Cols.SYNCHRONIZED + " INTEGER DEFAULT 0" +
                ");";

        public static class Cols {
            /**
             * _id is the row-id column name that Android cursor adapters require.
             */
            public static final String LOCAL_ID = "_id";
            public static final String CALL_ID = "call_id";
            public static final String HASH_ID = "hash_id";
            public static final String NAME = "name";
            public static final String AVATAR = "avatar";
            public static final String URL = "url";
            public static final String PHONE_NUMBER = "phone_number";
            public static final String CALL_DATE = "call_date";
            public static final String CALL_TYPE = "call_type";
            public static final String CALL_LENGTH = "call_length";
            public static final String CALL_REGISTERED = "call_registered";
            public static final String SYNCHRONIZED = "synchronized";
        }
    }
}
