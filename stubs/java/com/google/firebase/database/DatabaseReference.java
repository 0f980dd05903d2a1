/*
 * Stand-in for the Firebase Realtime Database client, reading its tree from a JSON file. The file
 * is named by the Java system property "firebase.stub.data" (default "stubs/firebase-data.json",
 * relative to the working directory) and is read afresh for every query. A missing or unreadable
 * file means the database is unreachable: the listener's onCancelled is called. Only the members
 * the app calls are present.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A location in the tree, given by its path from the root. */
public class DatabaseReference {

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = Collections.unmodifiableList(path);
    }

    /** The location at a relative path below this one ("a" or "a/b"). */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(DataSnapshot.split(pathString));
        return new DatabaseReference(childPath);
    }

    /**
     * Reads the data at this location once. The tree is read now; the listener is called later,
     * on the main thread, through a Handler on the main Looper, as the real client delivers
     * its callbacks: onDataChange with the data (a snapshot that does not exist if nothing is
     * stored here), or onCancelled when the data file cannot be read.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        DataSnapshot snapshot = null;
        DatabaseError error = null;
        String file = System.getProperty("firebase.stub.data", "stubs/firebase-data.json");
        try {
            JSONObject root = new JSONObject(read(file));
            snapshot = new DataSnapshot(DataSnapshot.lookup(root, path));
        } catch (Exception e) {
            error = new DatabaseError("database unreachable: cannot read " + file + " (" + e + ")");
        }
        final DataSnapshot result = snapshot;
        final DatabaseError failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    listener.onCancelled(failure);
                } else {
                    listener.onDataChange(result);
                }
            }
        });
    }

    private static String read(String file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
