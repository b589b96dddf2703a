/*
 * Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database; not served on Maven Central): why a read failed.
 */
package com.google.firebase.database;

public class DatabaseError {

    /** The code of an error raised on the client's side. */
    public static final int UNKNOWN_ERROR = -999;

    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(UNKNOWN_ERROR, String.valueOf(e.getMessage()));
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
