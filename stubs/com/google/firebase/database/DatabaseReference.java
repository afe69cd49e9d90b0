/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (a server that can't be had here):
 * one path of the in-process store. Listeners are called on the main thread, as the real ones are.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class DatabaseReference {

    private final Map<String, Object> store;
    private final String path;

    DatabaseReference(Map<String, Object> store, String path) {
        this.store = store;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(store, path + "/" + pathString);
    }

    /**
     * A null value removes what the path holds.
     */
    public void setValue(Object value) {
        if (value == null) {
            store.remove(path);
        } else {
            store.put(path, value);
        }
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // Sees only a value set at this exact path; the real one also gathers values stored below
        // it.
        DataSnapshot snapshot = new DataSnapshot(store.get(path));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
