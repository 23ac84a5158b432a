package app.editor.callback;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

/**
 * Implemented by code that needs the photo editor once it is ready.
 */
public interface EditorCallback {
    void onEditorReady(PhotoEditorView photoEditor);
}
