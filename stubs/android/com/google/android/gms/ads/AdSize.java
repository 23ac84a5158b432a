// Stand-in for AdMob (not served here): only the members this app calls. No ads are served.
package com.google.android.gms.ads;

import android.content.Context;

/** Size of a banner, in dp. */
public class AdSize {

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as asked (dp) with the usual anchored-banner height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is fixed at 50 here; AdMob works it out from the device.
        return new AdSize(width, 50);
    }

    @Override
    public String toString() {
        return width + "x" + height + "_as";
    }
}
