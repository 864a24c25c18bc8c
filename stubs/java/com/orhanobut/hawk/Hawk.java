// Stand-in for Hawk 1.x (only 2.x is served, with another API): typed key-value settings kept in
// the storage the builder is given. Values are stored unencrypted as JSON with their class name.
package com.orhanobut.hawk;

import android.content.Context;

import com.google.gson.Gson;

public class Hawk {
    private static HawkBuilder.SqliteStorage storage;

    /**
     * The context is ignored in this stub; Hawk 1.x keeps it.
     */
    public static HawkBuilder init(Context context) {
        return new HawkBuilder();
    }

    static void build(HawkBuilder.SqliteStorage sqliteStorage) {
        storage = sqliteStorage;
    }

    public static boolean isBuilt() {
        return storage != null;
    }

    /** A null value removes the key. */
    public static <T> boolean put(String key, T value) {
        if (value == null) {
            storage.remove(key);
        } else {
            storage.put(key, value.getClass().getName(), new Gson().toJson(value));
        }
        return true;
    }

    /** The stored value, or null when the key is missing. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        String[] entry = storage.get(key);
        if (entry == null) {
            return null;
        }
        try {
            return (T) new Gson().fromJson(entry[1], Class.forName(entry[0]));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
