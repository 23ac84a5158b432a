/*
 * Names the editing tools; ToolsAdapter shows one row for each constant.
 */
package app.editor.tools;

public enum ToolType {
    BRUSH,
    TEXT,
    ERASER,
    FILTER,
    EMOJI,
    STICKER
}
