// A stand-in for Google sign-in (play-services-auth), which is not rebuilt here.
// Only what GoogleAccountCredential (google-api-client-android) calls: getToken and clearToken.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /**
     * No real authorization: the token is made from the account name. Fails like the real one
     * when no Google account of that name is on the device.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (accountName != null) {
            for (Account a : AccountManager.get(context).getAccountsByType("com.google")) {
                if (a.name.equals(accountName)) {
                    return "standin-token-" + accountName;
                }
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    /** Nothing is cached, so there is nothing to clear. */
    public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
    }
}
