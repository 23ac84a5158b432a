// Stand-in for Firebase Authentication (not served here): only the members this app calls.
// A phone credential signs in when its code is the one PhoneAuthProvider issued for its id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** A completed task: success when the code matches, else FirebaseAuthInvalidCredentialsException. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        // The task is already complete here, unlike Firebase, whose sign-in finishes later.
        if (PhoneAuthProvider.matches(credential.getVerificationId(), credential.getSmsCode())) {
            return Tasks.<AuthResult>forResult(new AuthResult() {
            });
        }
        return Tasks.<AuthResult>forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                "The verification code does not match the one sent for this verification id."));
    }
}
