// Stand-in for FirebaseAuth (a sign-in service, not to be had here): the app keeps no Firebase
// session of its own, so signing out has nothing to end.
package com.google.firebase.auth;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
    }
}
