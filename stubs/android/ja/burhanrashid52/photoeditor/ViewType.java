// Stand-in for the PhotoEditor library (not served here): only the members this app calls.
package ja.burhanrashid52.photoeditor;

/** Kind of item placed on the editor, as reported to OnPhotoEditorListener. */
public enum ViewType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI
}
