/*
 * ButterKnife binding for VideoDisplayGolbal: the constructor fills the activity's player view and
 * spinner fields from the inflated layout and fails if either view is missing or of the wrong
 * type; unbind clears both fields.
 */
package com.brideto.brideto.StaggerdGlobalFeed;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.brideto.brideto.R;

public class VideoDisplayGolbal_ViewBinding implements Unbinder {
  private VideoDisplayGolbal target;

  public VideoDisplayGolbal_ViewBinding(VideoDisplayGolbal target, View source) {
    this.target = target;
    target.videoFullScreenPlayer = Utils.findRequiredViewAsType(source, R.id.videoFullScreenPlayer, "field 'videoFullScreenPlayer'", PlayerView .class);
    target.spinnerVideoDetails = Utils.findRequiredViewAsType(source, R.id.spinnerVideoDetails, "field 'spinnerVideoDetails'", ProgressBar .class);
  }

  @Override
  public void unbind() {
    // Clearing the fields drops the activity's references to the views.
    target.videoFullScreenPlayer = null;
    target.spinnerVideoDetails = null;
  }
}
