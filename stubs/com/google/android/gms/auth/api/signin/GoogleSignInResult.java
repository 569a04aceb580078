// Stand-in for Google sign-in's GoogleSignInResult (a sign-in service, not to be had here): read
// from the Intent that Google's account screen returned. An account with an id succeeds and
// becomes the last signed-in one; no data or no id fails.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(Intent data) {
        String id = data != null ? data.getStringExtra(GoogleSignInAccount.EXTRA_ID) : null;
        account = id == null ? null : new GoogleSignInAccount(id,
                data.getStringExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME),
                data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignInAccount.EXTRA_PHOTO_URL));
        if (account != null) {
            GoogleSignIn.setLastSignedInAccount(account);
        }
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
