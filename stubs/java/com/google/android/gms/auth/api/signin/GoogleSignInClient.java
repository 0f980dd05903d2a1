// A stand-in for Google sign-in (play-services-auth), which is not rebuilt here.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Android's own account chooser, limited to Google accounts, with the signed-in account (or
     * the options' account) preselected. It returns RESULT_OK with AccountManager.KEY_ACCOUNT_NAME;
     * GoogleSignIn.getSignedInAccountFromIntent reads that.
     */
    public Intent getSignInIntent() {
        Account selected = options == null ? null : options.getAccount();
        String name = GoogleSignIn.prefs(context).getString(GoogleSignIn.KEY_ACCOUNT_NAME, null);
        if (selected == null && name != null) {
            selected = new Account(name, GoogleSignIn.ACCOUNT_TYPE);
        }
        return AccountManager.newChooseAccountIntent(selected, null,
                new String[]{GoogleSignIn.ACCOUNT_TYPE}, null, null, null, null);
    }

    /** Forgets the signed-in account. */
    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().remove(GoogleSignIn.KEY_ACCOUNT_NAME).commit();
        return Tasks.forResult(null);
    }
}
