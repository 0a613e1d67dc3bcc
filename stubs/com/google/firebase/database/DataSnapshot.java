// Stand-in for a Firebase Realtime Database snapshot: a deep copy of part of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map)
            for (Object child : ((Map<String, Object>) node).values()) children.add(new DataSnapshot(child));
        return children;
    }

    // String, Long, Double, Boolean, Map or List, as Firebase gives them.
    public Object getValue() {
        return FirebaseDatabase.plain(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.toJson(node), valueType);
    }
}
