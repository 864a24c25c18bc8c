// Stand-in for Firebase's DatabaseReference (not served): a path into the in-memory tree of
// FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    /** Named by GeoFire's setLocation and removeLocation, which the app does not call. */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long pushCount;

    private final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Keys are not checked for the characters Firebase forbids.
     */
    public DatabaseReference child(String childPath) {
        List<String> childKeys = new ArrayList<>(path);
        childKeys.addAll(FirebaseDatabase.split(childPath));
        return new DatabaseReference(database, childKeys);
    }

    /**
     * A new child whose key sorts after every key pushed before: eight characters of the time,
     * then twelve of a process-wide counter.
     */
    public DatabaseReference push() {
        long count;
        synchronized (DatabaseReference.class) {
            count = ++pushCount;
        }
        StringBuilder key = new StringBuilder();
        long time = System.currentTimeMillis();
        for (int i = 7; i >= 0; i--) key.append(PUSH_CHARS.charAt((int) (time >>> (6 * i)) & 63));
        for (int i = 11; i >= 0; i--) key.append(PUSH_CHARS.charAt((int) (count >>> (6 * i)) & 63));
        return child(key.toString());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Returns no Task, unlike Firebase, and a plain Java object is rejected with
     * IllegalArgumentException instead of being mapped by its properties.
     */
    public void setValue(Object value) {
        Map<List<String>, Object> updates = new LinkedHashMap<>();
        updates.put(path, value);
        database.write(updates);
    }

    /**
     * Overlapping paths are applied in map order here, where Firebase rejects them.
     */
    public void updateChildren(Map<String, Object> children) {
        Map<List<String>, Object> updates = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            updates.put(child(entry.getKey()).path, entry.getValue());
        }
        database.write(updates);
    }

    public void removeValue() {
        setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
