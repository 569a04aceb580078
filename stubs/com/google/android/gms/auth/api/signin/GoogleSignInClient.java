// Stand-in for Google sign-in's GoogleSignInClient (a sign-in service, not to be had here).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return Auth.GoogleSignInApi.getSignInIntent(null);
    }

    /** Succeeds and forgets the signed-in account. */
    public Task<Void> signOut() {
        GoogleSignIn.setLastSignedInAccount(null);
        return Tasks.forResult(null);
    }
}
