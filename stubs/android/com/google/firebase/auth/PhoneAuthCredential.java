// Stand-in for Firebase Authentication (not served here): only the members this app calls.
package com.google.firebase.auth;

/** A verification id with the one-time code the user entered (or the SMS carried). */
public class PhoneAuthCredential {

    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    String getVerificationId() {
        return verificationId;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
