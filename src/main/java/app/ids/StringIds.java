package app.ids;

/**
 * These are inlined compile-time constants. Both share the prefix 0x7F11, and 2131820548 is
 * 0x7F110004.
 */
public final class StringIds {
    public static final int maps_night_style = 2131820548;
    public static final int places_keep = 2131820549;
}
