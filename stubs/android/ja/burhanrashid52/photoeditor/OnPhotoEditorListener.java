// Stand-in for the PhotoEditor library (not served here): only the members this app calls.
package ja.burhanrashid52.photoeditor;

import android.view.View;

/** Callbacks of PhotoEditor about the items placed on the picture. */
public interface OnPhotoEditorListener {

    /** A text item was tapped: the app may offer to edit it (then calls PhotoEditor.editText). */
    void onEditTextChangeListener(View rootView, String text, int colorCode);

    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(ViewType viewType, int numberOfAddedViews);

    /** An item or a brush stroke started to move or be drawn. */
    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);
}
