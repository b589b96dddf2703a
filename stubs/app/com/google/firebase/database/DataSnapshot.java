/*
 * Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database; not served on Maven Central): the JSON read from the database,
 * mapped to Java types by Gson.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class DataSnapshot {

    private final JsonElement json;

    DataSnapshot(JsonElement json) {
        this.json = json;
    }

    /** Maps the data to the type that t's subclass names, for example List<MoreApp>; null when there is none. */
    public <T> T getValue(GenericTypeIndicator<T> t) {
        Type type = ((ParameterizedType) t.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(json, type);
    }
}
