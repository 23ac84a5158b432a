// Stand-in for AdMob (not served here): only the members this app calls. No ads are served.
package com.google.android.gms.ads;

/** Why an ad did not load. */
public class LoadAdError {

    private final int code;
    private final String message;
    private final String domain;

    LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "{ Code: " + code + ", Message: " + message + ", Domain: " + domain + " }";
    }
}
