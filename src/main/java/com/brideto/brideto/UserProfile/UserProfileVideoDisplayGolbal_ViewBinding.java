/*
 * Connects the video screen to its layout: the constructor finds the player view and the loading
 * spinner and assigns them to the activity's fields, failing with an error that names the field if
 * either is missing or of the wrong type. unbind sets both fields back to null.
 */
package com.brideto.brideto.UserProfile;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.brideto.brideto.R;

public class UserProfileVideoDisplayGolbal_ViewBinding implements Unbinder {
    private UserProfileVideoDisplayGolbal target;

    public UserProfileVideoDisplayGolbal_ViewBinding(UserProfileVideoDisplayGolbal target, View view) {
        this.target = target;
        target.videoFullScreenPlayer = Utils.findRequiredViewAsType(view, R.id.videoFullScreenPlayer, "field 'videoFullScreenPlayer'", PlayerView.class);
        target.spinnerVideoDetails = Utils.findRequiredViewAsType(view, R.id.spinnerVideoDetails, "field 'spinnerVideoDetails'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        target.videoFullScreenPlayer = null;
        target.spinnerVideoDetails = null;
    }
}
