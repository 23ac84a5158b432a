/*
 * Holds nine int identifier constants and no logic; each is a static final compile-time constant,
 * so code that reads one gets the number copied in when it is compiled.
 */
package app.ids;

public final class BoolIds {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int auto_center_on_marker_click = 2131034115;
    public static final int enable_nearby_search = 2131034116;
    /**
     * The values jump from 2131034116 to 2131034119, so no constant in this class holds 2131034117
     * or 2131034118.
     */
    public static final int mtrl_btn_textappearance_all_caps = 2131034119;
    public static final int show_card_search = 2131034120;
    public static final int show_confirmation_map = 2131034121;
    public static final int show_confirmation_photo = 2131034122;
}
