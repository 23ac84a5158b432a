package app.ids;

/**
 * These are inlined compile-time constants. maps_night_style and places_keep share the prefix
 * 0x7F11, the permission ones 0x7F12, and 2131820548 is 0x7F110004.
 */
public final class StringIds {
    public static final int maps_night_style = 2131820548;
    public static final int permission_fine_location_message = 2131886280;
    public static final int permission_fine_location_title = 2131886281;
    public static final int places_keep = 2131820549;
}
