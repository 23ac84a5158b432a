/*
 * Callback for a tap or long press on a row at a given position.
 */
package app.ui.calls;

import android.view.View;

public interface ItemClickListener {
    void onItemAction(View itemView, int position, boolean longClick);
}
