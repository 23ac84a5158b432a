// Stand-in for Firebase Instance ID (not served here): only the members this app calls.
package com.google.firebase.iid;

/** The instance token. */
public interface InstanceIdResult {
    String getToken();
}
