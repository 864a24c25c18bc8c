// Stand-in for the Firebase Realtime Database client (not served): one in-memory JSON tree for the
// process. Objects are kept as sorted maps, lists as maps with index keys, whole numbers as Long.
// Value listeners get the value once when attached and again after each write that changes it,
// always on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Firebase's key order: 32-bit integer keys first, by value, then the others as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The tree lives in memory for the process; there is nothing to persist. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<String>()).child(path);
    }

    static Integer asInt(String key) {
        try {
            return key.matches("-?[0-9]+") ? Integer.valueOf(key) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /**
     * Replaces the value at each path (null removes it), then tells every listener whose value
     * changed.
     */
    synchronized void write(Map<List<String>, Object> updates) {
        List<Object> before = new ArrayList<>();
        for (Registration registration : registrations) {
            before.add(read(registration.path));
        }
        for (Map.Entry<List<String>, Object> update : updates.entrySet()) {
            root = put(root, update.getKey(), 0, normalise(update.getValue()));
        }
        for (int i = 0; i < registrations.size(); i++) {
            Registration registration = registrations.get(i);
            Object after = read(registration.path);
            if (!Objects.equals(before.get(i), after)) {
                deliver(registration, after);
            }
        }
    }

    synchronized void addListener(DatabaseReference ref, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(ref, listener, once);
        if (!once) {
            registrations.add(registration);
        }
        deliver(registration, read(ref.path));
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.path.equals(path)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    /**
     * Only onDataChange is ever delivered; Firebase also calls onCancelled when a read is refused.
     */
    private void deliver(final Registration registration, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(registration.ref, value);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (registration.active) {
                    registration.active = !registration.once;
                    registration.listener.onDataChange(snapshot);
                }
            }
        });
    }

    /** Returns node with the value at path[index..] replaced; empty objects become null. */
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                map.put((String) entry.getKey(), entry.getValue());
            }
        }
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            map.remove(path.get(index));
        } else {
            map.put(path.get(index), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Turns a value the app writes into the tree's form. */
    private static Object normalise(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Double || value instanceof Float) {
                return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        if (value instanceof List) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalise(list.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Map) {
            Map<?, ?> source = (Map<?, ?>) value;
            if (source.equals(ServerValue.TIMESTAMP)) return System.currentTimeMillis();
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : source.entrySet()) {
                Object child = normalise(entry.getValue());
                if (child != null) map.put((String) entry.getKey(), child);
            }
            return map.isEmpty() ? null : map;
        }
        // Firebase maps other objects through their getters and fields; here any such object is
        // refused.
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass());
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : Arrays.asList(path.split("/"))) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    private static class Registration {
        final DatabaseReference ref;
        final List<String> path;
        final ValueEventListener listener;
        final boolean once;
        volatile boolean active = true;

        Registration(DatabaseReference ref, ValueEventListener listener, boolean once) {
            this.ref = ref;
            this.path = ref.path;
            this.listener = listener;
            this.once = once;
        }
    }
}
