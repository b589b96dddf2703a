/*
 * Stand-in for com.google.firebase.database.ValueEventListener (Firebase Realtime Database; not served on Maven Central): gets the data read, or why
 * it was not.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
