// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient: makes the sign-in intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final String packageName;
    private final GoogleSignInOptions options;

    GoogleSignInClient(String packageName, GoogleSignInOptions options) {
        this.packageName = packageName;
        this.options = options;
    }

    /**
     * The intent names what is asked for; whoever answers it (the device) returns the account in
     * the result intent's extras "displayName" and "idToken".
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra("callingPackage", packageName);
        if (options.serverClientId != null) intent.putExtra("serverClientId", options.serverClientId);
        return intent;
    }
}
