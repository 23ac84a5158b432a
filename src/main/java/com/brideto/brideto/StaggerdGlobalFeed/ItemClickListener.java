/*
 * Callback for a tap or long press on a feed item's position.
 */
package com.brideto.brideto.StaggerdGlobalFeed;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int pos, boolean isLongClick);
}
