// Stand-in for Firebase's DataSnapshot (not served): an immutable value read from the tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    /** Objects come back as maps, objects with keys 0..n-1 as lists, whole numbers as Long. */
    public Object getValue() {
        return export(value);
    }

    /**
     * Only casts, with no conversion to the indicated type as Firebase does, so a wrong type fails
     * later with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> type) {
        return (T) getValue();
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : FirebaseDatabase.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object key : ((Map<?, ?>) value).keySet()) {
                children.add(child((String) key));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    private static Object export(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        boolean isList = true;
        int index = 0;
        for (Object key : map.keySet()) {
            isList &= String.valueOf(index++).equals(key);
        }
        // Firebase also makes a list from sparse index keys, filling gaps with null; here any gap
        // keeps a map.
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (Object child : map.values()) list.add(export(child));
            return list;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put((String) entry.getKey(), export(entry.getValue()));
        }
        return result;
    }
}
