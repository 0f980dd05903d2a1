// A stand-in for Google sign-in (play-services-auth), which is not rebuilt here.
// GoogleSignInOptions and GoogleSignInAccount are the served ones from play-services-base; this
// adds only the entry points the app calls. "Signing in" picks a Google account that is on the
// device (Android's AccountManager, accounts of type "com.google"); no one is asked for a password.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public final class GoogleSignIn {

    /** SharedPreferences file of the stand-in; holds the name of the signed-in account. */
    static final String PREFS_NAME = "google_sign_in_standin";
    static final String KEY_ACCOUNT_NAME = "account_name";
    static final String ACCOUNT_TYPE = "com.google";
    /** GoogleSignInStatusCodes.SIGN_IN_FAILED of the real library. */
    static final int SIGN_IN_FAILED = 12500;

    /** Set by getClient, which the app always calls before it starts the sign-in intent. */
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    /**
     * Reads the result of the sign-in intent (Android's account chooser). The account named by
     * its AccountManager.KEY_ACCOUNT_NAME extra is used; without that extra, the first Google
     * account on the device. Fails with an ApiException when there is no such account. On success
     * the account name is remembered until GoogleSignInClient.signOut().
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Context context = appContext;
        if (data == null || context == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_FAILED, "no sign-in result")));
        }
        String wanted = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        Account account = null;
        for (Account a : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (wanted == null || a.name.equals(wanted)) {
                account = a;
                break;
            }
        }
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_FAILED, "no Google account on the device")));
        }
        prefs(context).edit().putString(KEY_ACCOUNT_NAME, account.name).commit();
        return Tasks.forResult(toSignInAccount(account.name));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds the served GoogleSignInAccount through its package-private constructor (this class
     * shares its package): id, e-mail and obfuscated id are the account name, the display name is
     * the part before '@'. getAccount() then gives Account(name, "com.google").
     */
    private static GoogleSignInAccount toSignInAccount(String email) {
        int at = email.indexOf('@');
        String displayName = at > 0 ? email.substring(0, at) : email;
        long expirySeconds = System.currentTimeMillis() / 1000 + 3600;
        return new GoogleSignInAccount(3, email, null, email, displayName, null, null,
                expirySeconds, email, new ArrayList<Scope>(), displayName, null);
    }
}
