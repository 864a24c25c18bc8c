// Stand-in for Hawk 1.x's builder (only 2.x is served, with another API), with its SQLite storage:
// one table of key, value class and value, every value bound as a parameter.
package com.orhanobut.hawk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Hands the chosen storage to Hawk on build(); unlike Hawk's builder, it ignores the log level.
 */
public class HawkBuilder {
    public enum EncryptionMethod { MEDIUM }

    private SqliteStorage storage;

    /**
     * The method is ignored, so values stay plain JSON, while Hawk's MEDIUM method encrypts them.
     */
    public HawkBuilder setEncryptionMethod(EncryptionMethod method) {
        return this;
    }

    public HawkBuilder setStorage(SqliteStorage storage) {
        this.storage = storage;
        return this;
    }

    public HawkBuilder setLogLevel(LogLevel logLevel) {
        return this;
    }

    public void build() {
        Hawk.build(storage);
    }

    public static SqliteStorage newSqliteStorage(Context context) {
        return new SqliteStorage(context);
    }

    public static class SqliteStorage extends SQLiteOpenHelper {
        SqliteStorage(Context context) {
            super(context, "Hawk", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE hawk (hawk_key TEXT PRIMARY KEY, value_class TEXT, value TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        synchronized void put(String key, String valueClass, String value) {
            ContentValues values = new ContentValues();
            values.put("hawk_key", key);
            values.put("value_class", valueClass);
            values.put("value", value);
            getWritableDatabase().insertWithOnConflict("hawk", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        synchronized void remove(String key) {
            getWritableDatabase().delete("hawk", "hawk_key = ?", new String[]{key});
        }

        /** The value's class name and JSON, or null. */
        synchronized String[] get(String key) {
            try (Cursor cursor = getReadableDatabase().query("hawk", new String[]{"value_class", "value"},
                    "hawk_key = ?", new String[]{key}, null, null, null)) {
                return cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1)} : null;
            }
        }
    }
}
