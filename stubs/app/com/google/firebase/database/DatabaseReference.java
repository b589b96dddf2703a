/*
 * Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database; not served on Maven Central): the root of the database,
 * read from a JSON file. The answer is posted to the main looper, as the SDK delivers it.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class DatabaseReference {

    private final String jsonPath;

    DatabaseReference(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Runnable answer;
        try (Reader reader = new InputStreamReader(new FileInputStream(jsonPath), "UTF-8")) {
            final JsonElement json = JsonParser.parseReader(reader);
            answer = new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(new DataSnapshot(json));
                }
            };
        } catch (final Exception e) {
            // No property, no file or no JSON: the read is cancelled.
            answer = new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(new DatabaseError(String.valueOf(e.getMessage())));
                }
            };
        }
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
