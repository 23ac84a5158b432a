// Stand-in for AdMob (not served here): only the members this app calls. No ads are served.
package com.google.android.gms.ads;

/** Told whether an AdView's ad loaded; here it is always onAdFailedToLoad. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
