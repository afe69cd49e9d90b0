/*
 * Stand-in for Firebase Realtime Database (a server that can't be had here): one store in this
 * process, keyed by path.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /**
     * Lost when the process ends, unlike the real server-held data.
     */
    private final Map<String, Object> store = new ConcurrentHashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(store, "");
    }
}
