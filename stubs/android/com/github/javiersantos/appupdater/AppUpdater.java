// Stand-in for the AppUpdater library (not served here): only the members this app calls.
// No update source is reachable here, so start() finds no update and shows nothing; the texts,
// icon and source set before it are not used.
package com.github.javiersantos.appupdater;

import android.content.Context;

import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {

    public AppUpdater(Context context) {
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdater setTitleOnUpdateAvailable(String title) {
        return this;
    }

    public AppUpdater setContentOnUpdateAvailable(String content) {
        return this;
    }

    public AppUpdater setContentOnUpdateNotAvailable(String content) {
        return this;
    }

    public AppUpdater setButtonUpdate(String text) {
        return this;
    }

    public AppUpdater setButtonDismiss(String text) {
        return this;
    }

    public AppUpdater setIcon(int iconRes) {
        return this;
    }

    public AppUpdater setCancelable(Boolean isCancelable) {
        return this;
    }

    /** Checks for an update: none can be found here, so no dialog is shown. */
    public void start() {
    }
}
