/*
 * Stand-in for Google Sign-In, a sign-in service that is not rebuilt: the stand-in device has one
 * account signed in, whose token is made once and kept in the app's preferences.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GoogleSignIn {

    /**
     * Always an account; Google Sign-In may give null.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("GoogleSignIn", Context.MODE_PRIVATE);
        if (!preferences.contains("idToken")) {
            preferences.edit().putString("idToken", UUID.randomUUID().toString()).apply();
        }
        return new GoogleSignInAccount(preferences.getString("idToken", null));
    }
}
