// Stand-in for Firebase Authentication (not served here): only the members this app calls.
// No SMS service is reachable here: verifyPhoneNumber issues a verification id and a six-digit
// one-time code, logs the code as the SMS would carry it, and hands the id to onCodeSent.
package com.google.firebase.auth;

import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthProvider";
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One-time code issued for each verification id of this process. */
    private static final Map<String, String> ISSUED_CODES = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /** Pairs a verification id with the code the user typed. */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * Issues a code for phoneNumber and reports the verification id through callbacks.onCodeSent
     * on executor. A number without digits fails with FirebaseAuthInvalidCredentialsException.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        // Any string with a digit passes here; Firebase rejects numbers that are not in a valid
        // format.
        if (!phoneNumber.matches(".*\\d.*")) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "ERROR_INVALID_PHONE_NUMBER", "The phone number is not valid."));
                }
            });
            return;
        }
        // timeout and unit are ignored here; Firebase waits that long for the code to be read
        // automatically.
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        ISSUED_CODES.put(verificationId, code);
        Log.i(TAG, "SMS to " + phoneNumber + ": " + code + " is your verification code.");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    /** True when code is the one issued for verificationId. */
    static boolean matches(String verificationId, String code) {
        return code.equals(ISSUED_CODES.get(verificationId));
    }

    /** Lets a later request ask for the code to be sent again. */
    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    /** Progress of verifyPhoneNumber. */
    public abstract static class OnVerificationStateChangedCallbacks {

        /** The code was read without the user typing it (not done by this stand-in). */
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        /** The code went out; verificationId is needed for getCredential. */
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
