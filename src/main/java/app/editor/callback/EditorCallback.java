package app.editor.callback;

import ja.burhanrashid52.photoeditor.PhotoFilter;

/**
 * Implemented by code that applies the photo filter picked in the filter list.
 */
public interface EditorCallback {
    void onFilterSelected(PhotoFilter photoFilter);
}
