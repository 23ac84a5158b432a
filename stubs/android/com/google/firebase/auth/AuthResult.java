// Stand-in for Firebase Authentication (not served here): only the members this app calls.
package com.google.firebase.auth;

/** Outcome of a successful sign-in. */
public interface AuthResult {
}
