// Stand-in for the PhotoEditor library (not served here): only the members this app calls.
// Each filter is a colour matrix or a mirror applied to the picture in PhotoEditorView.
package ja.burhanrashid52.photoeditor;

import android.graphics.ColorMatrix;

/** Picture effects for PhotoEditor.setFilterEffect. */
public enum PhotoFilter {
    NONE,
    BLACK_WHITE,
    BRIGHTNESS,
    CONTRAST,
    CROSS_PROCESS,
    DOCUMENTARY,
    DUE_TONE,
    FILL_LIGHT,
    FLIP_HORIZONTAL,
    FLIP_VERTICAL,
    GRAY_SCALE,
    LOMISH,
    NEGATIVE,
    SATURATE,
    SEPIA,
    TEMPERATURE,
    TINT;

    /** The colour transform of this filter, or null when it changes no colour. */
    ColorMatrix colorMatrix() {
        ColorMatrix m = new ColorMatrix();
        switch (this) {
            case BLACK_WHITE:
                // Grey, then a steep contrast around the middle.
                m.setSaturation(0f);
                m.postConcat(contrast(2.5f));
                return m;
            case BRIGHTNESS:
                return offset(40f, 40f, 40f);
            case CONTRAST:
                return contrast(1.5f);
            case CROSS_PROCESS:
                m.set(new float[]{
                        1.2f, 0, 0, 0, -10,
                        0, 1.1f, 0, 0, 0,
                        0, 0, 0.8f, 0, 30,
                        0, 0, 0, 1, 0});
                m.postConcat(contrast(1.2f));
                return m;
            case DOCUMENTARY:
                m.setSaturation(0.3f);
                m.postConcat(contrast(1.3f));
                return m;
            case DUE_TONE:
                // Grey level mapped between a dark blue and a warm yellow.
                m.setSaturation(0f);
                m.postConcat(new ColorMatrix(new float[]{
                        (250 - 20) / 255f, 0, 0, 0, 20,
                        0, (210 - 30) / 255f, 0, 0, 30,
                        0, 0, (120 - 90) / 255f, 0, 90,
                        0, 0, 0, 1, 0}));
                return m;
            case FILL_LIGHT:
                m.setScale(1.15f, 1.15f, 1.15f, 1f);
                m.postConcat(offset(20f, 20f, 20f));
                return m;
            case GRAY_SCALE:
                m.setSaturation(0f);
                return m;
            case LOMISH:
                m.setSaturation(1.4f);
                m.postConcat(contrast(1.4f));
                return m;
            case NEGATIVE:
                m.set(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
                return m;
            case SATURATE:
                m.setSaturation(1.8f);
                return m;
            case SEPIA:
                m.setSaturation(0f);
                ColorMatrix brown = new ColorMatrix();
                brown.setScale(1f, 0.95f, 0.82f, 1f);
                m.postConcat(brown);
                return m;
            case TEMPERATURE:
                return offset(25f, 5f, -25f);
            case TINT:
                return offset(15f, -10f, 25f);
            default:
                return null;
        }
    }

    private static ColorMatrix offset(float r, float g, float b) {
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, r,
                0, 1, 0, 0, g,
                0, 0, 1, 0, b,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrix contrast(float c) {
        float t = 128f * (1f - c);
        return new ColorMatrix(new float[]{
                c, 0, 0, 0, t,
                0, c, 0, 0, t,
                0, 0, c, 0, t,
                0, 0, 0, 1, 0});
    }
}
