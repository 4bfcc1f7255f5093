/*
 * Stand-in for Firebase Realtime Database (firebase-database is not served and its server can't be
 * had here): one in-memory tree of values for the whole app, nothing persisted or sent anywhere.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    /** Children by key, in key order as the real database sorts them; leaves are plain values. */
    final Map<String, Object> root = new TreeMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }
}
