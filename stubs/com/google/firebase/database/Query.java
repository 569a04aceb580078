// Part of the in-memory replacement for the Firebase Realtime Database (see FirebaseDatabase):
// the data at a path, or those of its children whose child orderBy equals a number.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final Double equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderBy, Double equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String name) {
        return new Query(database, path, name, null);
    }

    public Query equalTo(double value) {
        return new Query(database, path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.stopListening(path, listener);
    }

    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object value = database.read(path);
        // Filtering happens only when both orderByChild and equalTo are set, so equalTo alone
        // returns the whole node in this stub, unlike Firebase, which then matches children by
        // priority.
        if (orderBy != null && equalTo != null && value instanceof Map) {
            Map<String, Object> matching = new TreeMap<>();
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                Object field = child.getValue() instanceof Map ?
                        ((Map<String, Object>) child.getValue()).get(orderBy) : null;
                if (field instanceof Number && ((Number) field).doubleValue() == equalTo) {
                    matching.put(child.getKey(), child.getValue());
                }
            }
            value = matching.isEmpty() ? null : matching;
        }
        return new DataSnapshot(new DatabaseReference(database, path), value);
    }
}
