/*
 * Holds one int identifier constant, which is inlined into callers at compile time.
 */
package app.ids;

public final class MenuIds {
    public static final int menu_place_picker = 2131623950;
}
