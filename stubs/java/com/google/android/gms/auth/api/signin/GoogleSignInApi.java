// Stands in for Google Play services (auth: Google sign-in, sign-out and revoke).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The sign-in screen belongs to the host: the activity started with getSignInIntent answers with
 * result data carrying the account as the string extras "id", "email" and "displayName" (no "id"
 * means the user cancelled). The signed-in account is remembered in the app's preferences until
 * signOut or revokeAccess, which is what silentSignIn answers from.
 */
public class GoogleSignInApi {
    private static final String PREFERENCES = "com.google.android.gms.signin";
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    /** Where the account of the sign-in in progress is remembered. */
    private Context signInContext;

    public Intent getSignInIntent(GoogleApiClient client) {
        signInContext = client.getContext().getApplicationContext();
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        if (signInContext != null) {
            preferences(signInContext).edit().putString("id", data.getStringExtra("id"))
                    .putString("email", data.getStringExtra("email"))
                    .putString("displayName", data.getStringExtra("displayName")).apply();
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("email"), data.getStringExtra("displayName")), new Status(0));
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        SharedPreferences account = preferences(client.getContext());
        if (account.getString("id", null) == null) {
            return new OptionalPendingResult<>(new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED)));
        }
        return new OptionalPendingResult<>(new GoogleSignInResult(new GoogleSignInAccount(account.getString("id", null),
                account.getString("email", null), account.getString("displayName", null)), new Status(0)));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        preferences(client.getContext()).edit().clear().apply();
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return signOut(client);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
