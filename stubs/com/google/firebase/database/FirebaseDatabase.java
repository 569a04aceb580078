// A small working replacement for the Firebase Realtime Database (its server can't be had here):
// one tree of maps in memory for the life of the process. Beans are stored as trees and read
// back by Jackson, the way Firebase maps them (getX()/isX() give property x). Value listeners
// get the data at once and after every change at or under their path, on the main thread after
// the call that caused the change has returned.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final Map<String, Object> root = new TreeMap<>();
    private final List<Listening> listenings = new ArrayList<>();
    private long pushCount;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** A fresh key that sorts after every key pushed before it. */
    synchronized String nextPushKey() {
        // A zero-padded counter here; Firebase push keys are 20 characters built from the time
        // plus random characters.
        return String.format("-%019d", ++pushCount);
    }

    @SuppressWarnings("unchecked")
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String name : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(name);
        }
        return node;
    }

    /** Sets the node at path to value, or removes it for null, dropping parents left empty. */
    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            // Here a non-map value at the root leaves the tree empty; Firebase stores it.
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
        } else {
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = root;
            for (String name : path.subList(0, path.size() - 1)) {
                parents.add(node);
                Object child = node.get(name);
                if (!(child instanceof Map)) {
                    child = new TreeMap<String, Object>();
                    node.put(name, child);
                }
                node = (Map<String, Object>) child;
            }
            String last = path.get(path.size() - 1);
            if (value == null) {
                node.remove(last);
                for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    parents.get(i).remove(path.get(i));
                    node = parents.get(i);
                }
            } else {
                // An empty map is stored as is here; Firebase treats it as null and removes the
                // node.
                node.put(last, value);
            }
        }
        for (Listening listening : listenings) {
            if (startsWith(listening.query.path, path) || startsWith(path, listening.query.path)) {
                deliver(listening);
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener listener) {
        Listening listening = new Listening(query, listener);
        listenings.add(listening);
        deliver(listening);
    }

    /** Stops the listener wherever it listens at path, as the real client does for a reference. */
    synchronized void stopListening(List<String> path, ValueEventListener listener) {
        for (int i = listenings.size() - 1; i >= 0; i--) {
            Listening listening = listenings.get(i);
            if (listening.listener == listener && listening.query.path.equals(path)) {
                listenings.remove(i);
            }
        }
    }

    private void deliver(final Listening listening) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DataSnapshot snapshot;
                synchronized (FirebaseDatabase.this) {
                    if (!listenings.contains(listening)) {
                        return;
                    }
                    snapshot = listening.query.snapshot();
                }
                listening.listener.onDataChange(snapshot);
            }
        });
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static final class Listening {
        final Query query;
        final ValueEventListener listener;

        Listening(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
