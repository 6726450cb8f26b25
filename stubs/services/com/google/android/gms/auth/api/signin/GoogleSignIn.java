// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignIn: the account comes from the sign-in result intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** Action of the intent getSignInIntent returns. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED in the real library. */
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getPackageName(), options);
    }

    /**
     * Builds the account from the result intent's extras "displayName" and "idToken". No intent, or
     * one without an ID token, is a cancelled sign-in.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Bundle extras = data != null ? data.getExtras() : null;
        String idToken = extras != null ? extras.getString("idToken") : null;
        // A missing ID token counts as cancelled here even when none was requested, unlike the
        // real library.
        if (idToken == null || idToken.isEmpty()) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in action cancelled"));
        }
        return Task.forResult(new GoogleSignInAccount(extras.getString("displayName"), idToken));
    }
}
