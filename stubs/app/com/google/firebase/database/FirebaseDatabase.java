/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database; not served on Maven Central). The database is the JSON file
 * that the system property "firebase.database.json" names.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** The database's root. */
    public DatabaseReference getReference() {
        return new DatabaseReference(System.getProperty("firebase.database.json"));
    }
}
