// A stand-in for Google sign-in (play-services-auth), which is not rebuilt here.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
