// Stand-in for the AppUpdater library (not served here): only the members this app calls.
package com.github.javiersantos.appupdater.enums;

/** Where AppUpdater would look for a newer version. */
public enum UpdateFrom {
    /**
     * Only GOOGLE_PLAY is defined here; AppUpdater also offers other sources.
     */
    GOOGLE_PLAY
}
