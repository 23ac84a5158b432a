// Stand-in for the PhotoView library (not served here): only the members this app calls.
package com.github.chrisbanes.photoview;

import android.view.View;

/** Told about a single tap on a PhotoView, with the tap position in view pixels. */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
