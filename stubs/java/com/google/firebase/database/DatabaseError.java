/*
 * Stand-in for the Firebase Realtime Database client, reading its tree from a JSON file (see
 * DatabaseReference). Only the members the app calls are present.
 */
package com.google.firebase.database;

/** Passed to ValueEventListener.onCancelled when the tree cannot be read (database unreachable). */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
