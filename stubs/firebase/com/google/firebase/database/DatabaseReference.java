/*
 * Stand-in for Firebase Realtime Database: a path into FirebaseDatabase's in-memory tree.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String[] child = Arrays.copyOf(path, path.length + 1);
        // A slash stays inside one key here, while Firebase's child splits it into nested
        // children.
        child[path.length] = pathString;
        return new DatabaseReference(database, child);
    }

    /**
     * Writes the value at this path, creating the parents; null removes it.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        synchronized (database) {
            if (path.length == 0) {
                database.root.clear();
                if (value instanceof Map) {
                    database.root.putAll((Map<String, Object>) value);
                }
                return;
            }
            Map<String, Object> node = database.root;
            for (int i = 0; i < path.length - 1; i++) {
                Object next = node.get(path[i]);
                if (!(next instanceof Map)) {
                    if (value == null) {
                        return;
                    }
                    next = new TreeMap<String, Object>();
                    node.put(path[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (value == null) {
                node.remove(path[path.length - 1]);
            } else {
                // Stored as given, whereas Firebase converts objects into maps and plain values.
                node.put(path[path.length - 1], value);
            }
        }
    }

    /**
     * Answers once, on the main thread as the real client does, with what was set at this path.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // onCancelled is never called here, unlike Firebase, which calls it when a read is
                // denied.
                listener.onDataChange(new DataSnapshot(read()));
            }
        });
    }

    private Object read() {
        synchronized (database) {
            Object node = database.root;
            for (String key : path) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
            return node instanceof Map ? new TreeMap<>((Map<?, ?>) node) : node;
        }
    }
}
