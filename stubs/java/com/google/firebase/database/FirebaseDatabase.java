/*
 * Stand-in for the Firebase Realtime Database client (not served by any registry here): the
 * database's whole tree is read from a JSON file, see DatabaseReference. Only the members the app
 * calls are present.
 */
package com.google.firebase.database;

import java.util.Collections;

/** Entry point: the one database instance, whose root reference the app asks for. */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The reference to the root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }
}
