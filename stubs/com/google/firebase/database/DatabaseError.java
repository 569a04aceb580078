// Part of the in-memory replacement for the Firebase Realtime Database (see FirebaseDatabase):
// an in-memory tree never refuses a listener, so no error is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
