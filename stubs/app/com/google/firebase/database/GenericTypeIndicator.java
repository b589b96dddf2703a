/*
 * Stand-in for com.google.firebase.database.GenericTypeIndicator (Firebase Realtime Database; not served on Maven Central): an anonymous subclass
 * captures, as its superclass's type argument, the generic type that DataSnapshot.getValue maps
 * to.
 */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
