// Stand-in for Firebase Authentication (not served here): only the members this app calls.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** A sign-in or verification failed because a code or phone number was not valid. */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        // errorCode is dropped here; Firebase keeps it for getErrorCode.
        super(detailMessage);
    }
}
