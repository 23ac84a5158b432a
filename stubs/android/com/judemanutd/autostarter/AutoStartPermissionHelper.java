// Stand-in for the AutoStarter library (not served here): only the members this app calls.
// It knows no vendor auto-start screen, so it never opens one.
package com.judemanutd.autostarter;

import android.content.Context;

public class AutoStartPermissionHelper {

    private static final AutoStartPermissionHelper INSTANCE = new AutoStartPermissionHelper();

    private AutoStartPermissionHelper() {
    }

    public static AutoStartPermissionHelper getInstance() {
        return INSTANCE;
    }

    /** Would open the vendor's auto-start settings; returns false: no such screen is known. */
    public boolean getAutoStartPermission(Context context) {
        return false;
    }
}
