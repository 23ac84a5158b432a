package app.editor.callback;

import ja.burhanrashid52.photoeditor.m_2;

/**
 * Implemented by code that needs the photo editor once it is ready.
 */
public interface EditorCallback {
    void onEditorReady(m_2 photoEditor);
}
