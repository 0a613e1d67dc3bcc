// Stand-in for a Firebase Realtime Database query: a path of the in-memory tree, optionally ordered
// by a child's value and limited to children whose value there lies in [startAt, endAt].
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final String path;
    private final String orderBy, start, end;

    Query(String path, String orderBy, String start, String end) {
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String child) {
        return new Query(path, FirebaseDatabase.join("", child), start, end);
    }

    public Query startAt(String value) {
        return new Query(path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(path, orderBy, start, value);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(listener);
    }

    // The snapshot this query gives of node (a copy of the tree at path).
    @SuppressWarnings("unchecked")
    DataSnapshot snapshot(Object node) {
        if (orderBy == null || !(node instanceof Map)) return new DataSnapshot(node);
        List<Map.Entry<String, Object>> kids = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            Object v = FirebaseDatabase.get(e.getValue(), orderBy);
            if ((start == null || FirebaseDatabase.compareValues(v, start) >= 0)
                    && (end == null || FirebaseDatabase.compareValues(v, end) <= 0)) kids.add(e);
        }
        // Stable sort of children already in key order, so equal values keep their key order.
        Collections.sort(kids, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                return FirebaseDatabase.compareValues(FirebaseDatabase.get(a.getValue(), orderBy), FirebaseDatabase.get(b.getValue(), orderBy));
            }
        });
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kids) map.put(e.getKey(), e.getValue());
        return new DataSnapshot(map.isEmpty() ? null : map);
    }
}
