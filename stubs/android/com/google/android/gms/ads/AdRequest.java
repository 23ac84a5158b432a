// Stand-in for AdMob (not served here): only the members this app calls. No ads are served.
package com.google.android.gms.ads;

/** A request for an ad; it carries nothing here. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
