/*
 * Stores a mapping from a key string to an image address under the root of the Firebase Realtime
 * Database. init must run first, because it sets the shared static reference that put and get both
 * use. get reads the value once and calls the receiver back. The receiver gets null when init
 * never ran, when the read is cancelled or when nothing is stored under the key.
 */
package biz.renretec.vilagnap;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ImageCache {

    private static DatabaseReference DB;

    private static final String TAG = "ImageCache";

    public static void init(Context context) {
        FirebaseApp.initializeApp(context);
        DB = FirebaseDatabase.getInstance().getReference();
    }

    public static void put(String url, String imageUrl) {
        // Requires init to have run, since there is no null check here. The key is used as a child
        // path: slashes in it create nested nodes, and characters the database forbids in paths
        // make child throw.
        DB.child(url).setValue(imageUrl);
    }

    public interface ImageReceiver {
        void receive(String url);
    }

    public static void get(String url, ImageReceiver receiver) {
        if (DB == null) {
            receiver.receive(null);
            return;
        }
        DatabaseReference ref = DB.child(url);
        // A single-value listener reads once and then detaches, so each get calls the receiver
        // exactly once.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // getValue returns null when the node does not exist.
                String value = snapshot.getValue(String.class);
                receiver.receive(value);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, databaseError.toString());
                receiver.receive(null);
            }
        });
    }
}
