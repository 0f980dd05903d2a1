/*
 * Stand-in for the Firebase Realtime Database client, reading its tree from a JSON file (see
 * DatabaseReference). Only the members the app calls are present.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

/** Receives the data at a location, or the reason it could not be read. */
public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
