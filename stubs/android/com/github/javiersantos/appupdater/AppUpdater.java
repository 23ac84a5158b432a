// Stand-in for the AppUpdater library (not served here): only the members this app calls.
// No update source is reachable here, so start() finds no update and shows nothing.
package com.github.javiersantos.appupdater;

import android.content.Context;
import android.util.Log;

import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {

    private static final String TAG = "AppUpdater";

    private final Context context;
    private UpdateFrom updateFrom = UpdateFrom.GOOGLE_PLAY;
    private String titleUpdate;
    private String descriptionUpdate;
    private String descriptionNoUpdate;
    private String btnUpdate;
    private String btnDismiss;
    private int iconResId;
    private Boolean cancelable = true;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdater setTitleOnUpdateAvailable(String title) {
        titleUpdate = title;
        return this;
    }

    public AppUpdater setContentOnUpdateAvailable(String content) {
        descriptionUpdate = content;
        return this;
    }

    public AppUpdater setContentOnUpdateNotAvailable(String content) {
        descriptionNoUpdate = content;
        return this;
    }

    public AppUpdater setButtonUpdate(String text) {
        btnUpdate = text;
        return this;
    }

    public AppUpdater setButtonDismiss(String text) {
        btnDismiss = text;
        return this;
    }

    public AppUpdater setIcon(int iconRes) {
        iconResId = iconRes;
        return this;
    }

    public AppUpdater setCancelable(Boolean isCancelable) {
        cancelable = isCancelable;
        return this;
    }

    /** Checks for an update: none can be found here, so no dialog is shown. */
    public void start() {
        Log.i(TAG, "no update source reachable (" + updateFrom + ") for " + context.getPackageName()
                + "; no update shown");
    }
}
