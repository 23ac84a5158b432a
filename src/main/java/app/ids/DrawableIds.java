/*
 * Defines int identifier constants, one per name, with no behaviour of their own. Callers refer to
 * them by name. Each is a static final compile-time constant, so the compiler copies the number
 * into the calling class, and a changed value here reaches already-compiled callers only once they
 * are rebuilt. Values rise strictly in declaration order and never repeat within the class, so any
 * of them can sit together as distinct case labels in one switch.
 */
package app.ids;

/**
 * Final, so it cannot be subclassed, and every member is static, so callers read values as
 * DrawableIds.name without an instance.
 */
public final class DrawableIds {
    /**
     * The first 86 constants, down to abc_vector_test, run without a break from 2131230750 to
     * 2131230835 (2131230835 − 2131230750 + 1 = 86).
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230750;
    public static final int abc_action_bar_item_background_material = 2131230751;
    public static final int abc_btn_borderless_material = 2131230752;
    public static final int abc_btn_check_material = 2131230753;
    public static final int abc_btn_check_material_anim = 2131230754;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230755;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230756;
    public static final int abc_btn_colored_material = 2131230757;
    public static final int abc_btn_default_mtrl_shape = 2131230758;
    public static final int abc_btn_radio_material = 2131230759;
    public static final int abc_btn_radio_material_anim = 2131230760;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230761;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230762;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230763;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230764;
    public static final int abc_cab_background_internal_bg = 2131230765;
    public static final int abc_cab_background_top_material = 2131230766;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230767;
    public static final int abc_control_background_material = 2131230768;
    public static final int abc_dialog_material_background = 2131230769;
    public static final int abc_edit_text_material = 2131230770;
    public static final int abc_ic_ab_back_material = 2131230771;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230772;
    public static final int abc_ic_clear_material = 2131230773;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230774;
    public static final int abc_ic_go_search_api_material = 2131230775;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230776;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230777;
    public static final int abc_ic_menu_overflow_material = 2131230778;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230779;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230780;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230781;
    public static final int abc_ic_search_api_material = 2131230782;
    public static final int abc_ic_star_black_16dp = 2131230783;
    public static final int abc_ic_star_black_36dp = 2131230784;
    public static final int abc_ic_star_black_48dp = 2131230785;
    public static final int abc_ic_star_half_black_16dp = 2131230786;
    public static final int abc_ic_star_half_black_36dp = 2131230787;
    public static final int abc_ic_star_half_black_48dp = 2131230788;
    public static final int abc_ic_voice_search_api_material = 2131230789;
    public static final int abc_item_background_holo_dark = 2131230790;
    public static final int abc_item_background_holo_light = 2131230791;
    public static final int abc_list_divider_material = 2131230792;
    public static final int abc_list_divider_mtrl_alpha = 2131230793;
    public static final int abc_list_focused_holo = 2131230794;
    public static final int abc_list_longpressed_holo = 2131230795;
    public static final int abc_list_pressed_holo_dark = 2131230796;
    public static final int abc_list_pressed_holo_light = 2131230797;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230798;
    public static final int abc_list_selector_background_transition_holo_light = 2131230799;
    public static final int abc_list_selector_disabled_holo_dark = 2131230800;
    public static final int abc_list_selector_disabled_holo_light = 2131230801;
    public static final int abc_list_selector_holo_dark = 2131230802;
    public static final int abc_list_selector_holo_light = 2131230803;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230804;
    public static final int abc_popup_background_mtrl_mult = 2131230805;
    public static final int abc_ratingbar_indicator_material = 2131230806;
    public static final int abc_ratingbar_material = 2131230807;
    public static final int abc_ratingbar_small_material = 2131230808;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230809;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230810;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230811;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230812;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230813;
    public static final int abc_seekbar_thumb_material = 2131230814;
    public static final int abc_seekbar_tick_mark_material = 2131230815;
    public static final int abc_seekbar_track_material = 2131230816;
    public static final int abc_spinner_mtrl_am_alpha = 2131230817;
    public static final int abc_spinner_textfield_background_material = 2131230818;
    public static final int abc_switch_thumb_material = 2131230819;
    public static final int abc_switch_track_mtrl_alpha = 2131230820;
    public static final int abc_tab_indicator_material = 2131230821;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230822;
    public static final int abc_text_cursor_material = 2131230823;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230824;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230825;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230826;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230827;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230828;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230829;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230830;
    public static final int abc_textfield_default_mtrl_alpha = 2131230831;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230832;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230833;
    public static final int abc_textfield_search_material = 2131230834;
    public static final int abc_vector_test = 2131230835;
    /**
     * After abc_vector_test the sequence skips 2131230836 and 2131230837 and resumes at
     * 2131230838.
     */
    public static final int amu_bubble_mask = 2131230838;
    public static final int amu_bubble_shadow = 2131230839;
    /**
     * Five values, 2131230840 through 2131230844, are skipped between amu_bubble_shadow and this
     * constant.
     */
    public static final int avd_hide_password = 2131230845;
    public static final int avd_show_password = 2131230846;
    /**
     * Three values are skipped here (2131230847 to 2131230849), and bg_button_round stands alone
     * between two gaps.
     */
    public static final int bg_button_round = 2131230850;
    /**
     * The next twenty values (2131230851 to 2131230870) are skipped. The eight constants from here
     * to btn_radio_on_to_off_mtrl_animation then run contiguously from 2131230871 to 2131230878.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230871;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230872;
    public static final int btn_checkbox_unchecked_mtrl = 2131230873;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230874;
    public static final int btn_radio_off_mtrl = 2131230875;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230876;
    public static final int btn_radio_on_mtrl = 2131230877;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230878;
    /**
     * A gap of 53 values (2131230879 to 2131230931) comes first. The 19 constants from here
     * through common_google_signin_btn_text_light_normal_background are consecutive, 2131230932 to
     * 2131230950.
     */
    public static final int common_full_open_on_phone = 2131230932;
    public static final int common_google_signin_btn_icon_dark = 2131230933;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230934;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230935;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230936;
    public static final int common_google_signin_btn_icon_disabled = 2131230937;
    public static final int common_google_signin_btn_icon_light = 2131230938;
    public static final int common_google_signin_btn_icon_light_focused = 2131230939;
    public static final int common_google_signin_btn_icon_light_normal = 2131230940;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230941;
    public static final int common_google_signin_btn_text_dark = 2131230942;
    public static final int common_google_signin_btn_text_dark_focused = 2131230943;
    public static final int common_google_signin_btn_text_dark_normal = 2131230944;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230945;
    public static final int common_google_signin_btn_text_disabled = 2131230946;
    public static final int common_google_signin_btn_text_light = 2131230947;
    public static final int common_google_signin_btn_text_light_focused = 2131230948;
    public static final int common_google_signin_btn_text_light_normal = 2131230949;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230950;
    /**
     * Six values are skipped (2131230951 to 2131230956). The six constants down to
     * design_snackbar_background take 2131230957 through 2131230962.
     */
    public static final int design_bottom_navigation_item_background = 2131230957;
    public static final int design_fab_background = 2131230958;
    public static final int design_ic_visibility = 2131230959;
    public static final int design_ic_visibility_off = 2131230960;
    public static final int design_password_eye = 2131230961;
    public static final int design_snackbar_background = 2131230962;
    /**
     * The widest gap in the class: the value jumps from 2131230962 to 2131232920, leaving 1,957
     * numbers with no constant here.
     */
    public static final int googleg_disabled_color_18 = 2131232920;
    public static final int googleg_standard_color_18 = 2131232921;
    /**
     * Six values (2131232922 to 2131232927) are skipped after googleg_standard_color_18.
     */
    public static final int green_lightgrey_drawable = 2131232928;
    /**
     * From 2131232928 the value jumps to 2131233016, skipping 87 numbers.
     */
    public static final int ic_arrow_back_black_24dp = 2131233016;
    /**
     * A further 42 values, 2131233017 to 2131233058, are skipped before this constant.
     */
    public static final int ic_close_black_24dp = 2131233059;
    /**
     * Only three values, 2131233060 to 2131233062, separate this constant from the previous one.
     */
    public static final int ic_crosshairs_gps_black_24dp = 2131233063;
    /**
     * 38 values are skipped (2131233064 to 2131233101), and this constant and the next take the
     * adjacent values 2131233102 and 2131233103.
     */
    public static final int ic_magnify_black_24dp = 2131233102;
    public static final int ic_magnify_toolbar_menu_24dp = 2131233103;
    /**
     * A single value, 2131233104, is skipped. The four constants down to
     * ic_map_marker_solid_red_32dp are consecutive, 2131233105 to 2131233108.
     */
    public static final int ic_map_marker_black_24dp = 2131233105;
    public static final int ic_map_marker_radius_black_24dp = 2131233106;
    public static final int ic_map_marker_select_red_48dp = 2131233107;
    public static final int ic_map_marker_solid_red_32dp = 2131233108;
    /**
     * Fifteen values (2131233109 to 2131233123) are skipped. The four constants down to
     * ic_mtrl_chip_close_circle take 2131233124 through 2131233127.
     */
    public static final int ic_mtrl_checked_circle = 2131233124;
    public static final int ic_mtrl_chip_checked_black = 2131233125;
    public static final int ic_mtrl_chip_checked_circle = 2131233126;
    public static final int ic_mtrl_chip_close_circle = 2131233127;
    /**
     * After a gap of 22 values, the 94 constants from here through ic_places_zoo form one unbroken
     * run, 2131233150 to 2131233243 (2131233243 − 2131233150 + 1 = 94).
     */
    public static final int ic_places_accounting = 2131233150;
    public static final int ic_places_airport = 2131233151;
    public static final int ic_places_amusement_park = 2131233152;
    public static final int ic_places_aquarium = 2131233153;
    public static final int ic_places_art_gallery = 2131233154;
    public static final int ic_places_atm = 2131233155;
    public static final int ic_places_bakery = 2131233156;
    public static final int ic_places_bank = 2131233157;
    public static final int ic_places_bar = 2131233158;
    public static final int ic_places_beauty_salon = 2131233159;
    public static final int ic_places_bicycle_store = 2131233160;
    public static final int ic_places_book_store = 2131233161;
    public static final int ic_places_bowling_alley = 2131233162;
    public static final int ic_places_bus_station = 2131233163;
    public static final int ic_places_cafe = 2131233164;
    public static final int ic_places_campground = 2131233165;
    public static final int ic_places_car_dealer = 2131233166;
    public static final int ic_places_car_rental = 2131233167;
    public static final int ic_places_car_repair = 2131233168;
    public static final int ic_places_car_wash = 2131233169;
    public static final int ic_places_casino = 2131233170;
    public static final int ic_places_cemetery = 2131233171;
    public static final int ic_places_church = 2131233172;
    public static final int ic_places_city_hall = 2131233173;
    public static final int ic_places_clothing_store = 2131233174;
    public static final int ic_places_convenience_store = 2131233175;
    public static final int ic_places_courthouse = 2131233176;
    public static final int ic_places_dentist = 2131233177;
    public static final int ic_places_department_store = 2131233178;
    public static final int ic_places_doctor = 2131233179;
    public static final int ic_places_electrician = 2131233180;
    public static final int ic_places_electronics_store = 2131233181;
    public static final int ic_places_embassy = 2131233182;
    public static final int ic_places_establishment = 2131233183;
    public static final int ic_places_finance = 2131233184;
    public static final int ic_places_fire_station = 2131233185;
    public static final int ic_places_florist = 2131233186;
    public static final int ic_places_food = 2131233187;
    public static final int ic_places_funeral_home = 2131233188;
    public static final int ic_places_furniture_store = 2131233189;
    public static final int ic_places_gas_station = 2131233190;
    public static final int ic_places_gym = 2131233191;
    public static final int ic_places_hair_care = 2131233192;
    public static final int ic_places_hardware_store = 2131233193;
    public static final int ic_places_health = 2131233194;
    public static final int ic_places_hindu_temple = 2131233195;
    public static final int ic_places_home_goods_store = 2131233196;
    public static final int ic_places_hospital = 2131233197;
    public static final int ic_places_insurance_agency = 2131233198;
    public static final int ic_places_jewelry_store = 2131233199;
    public static final int ic_places_laundry = 2131233200;
    public static final int ic_places_lawyer = 2131233201;
    public static final int ic_places_library = 2131233202;
    public static final int ic_places_liquor_store = 2131233203;
    public static final int ic_places_local_government_office = 2131233204;
    public static final int ic_places_locksmith = 2131233205;
    public static final int ic_places_lodging = 2131233206;
    public static final int ic_places_meal_takeaway = 2131233207;
    public static final int ic_places_mosque = 2131233208;
    public static final int ic_places_movie_rental = 2131233209;
    public static final int ic_places_movie_theater = 2131233210;
    public static final int ic_places_moving_company = 2131233211;
    public static final int ic_places_museum = 2131233212;
    public static final int ic_places_night_club = 2131233213;
    public static final int ic_places_painter = 2131233214;
    public static final int ic_places_park = 2131233215;
    public static final int ic_places_parking = 2131233216;
    public static final int ic_places_pet_store = 2131233217;
    public static final int ic_places_pharmacy = 2131233218;
    public static final int ic_places_physiotherapist = 2131233219;
    public static final int ic_places_place_of_worship = 2131233220;
    public static final int ic_places_plumber = 2131233221;
    public static final int ic_places_police = 2131233222;
    public static final int ic_places_post_office = 2131233223;
    public static final int ic_places_real_estate_agency = 2131233224;
    public static final int ic_places_restaurant = 2131233225;
    public static final int ic_places_roofing_contractor = 2131233226;
    public static final int ic_places_rv_park = 2131233227;
    public static final int ic_places_school = 2131233228;
    public static final int ic_places_shoe_store = 2131233229;
    public static final int ic_places_shopping_mall = 2131233230;
    public static final int ic_places_spa = 2131233231;
    public static final int ic_places_stadium = 2131233232;
    public static final int ic_places_storage = 2131233233;
    public static final int ic_places_store = 2131233234;
    public static final int ic_places_subway_station = 2131233235;
    public static final int ic_places_supermarket = 2131233236;
    public static final int ic_places_synagogue = 2131233237;
    public static final int ic_places_taxi_stand = 2131233238;
    public static final int ic_places_train_station = 2131233239;
    public static final int ic_places_transit_station = 2131233240;
    public static final int ic_places_travel_agency = 2131233241;
    public static final int ic_places_veterinary_care = 2131233242;
    public static final int ic_places_zoo = 2131233243;
    /**
     * Nine values (2131233244 to 2131233252) are skipped after ic_places_zoo, and this constant
     * stands alone.
     */
    public static final int ic_refresh_black_24dp = 2131233253;
    /**
     * 59 values are skipped (2131233254 to 2131233312). The seven constants down to
     * material_ic_menu_arrow_up_black_24dp are consecutive, 2131233313 to 2131233319.
     */
    public static final int material_ic_calendar_black_24dp = 2131233313;
    public static final int material_ic_clear_black_24dp = 2131233314;
    public static final int material_ic_edit_black_24dp = 2131233315;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131233316;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131233317;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131233318;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131233319;
    /**
     * Thirteen values (2131233320 to 2131233332) are skipped. The ten constants from here through
     * navigation_empty_icon then run from 2131233333 to 2131233342.
     */
    public static final int mtrl_dialog_background = 2131233333;
    public static final int mtrl_dropdown_arrow = 2131233334;
    public static final int mtrl_ic_arrow_drop_down = 2131233335;
    public static final int mtrl_ic_arrow_drop_up = 2131233336;
    public static final int mtrl_ic_cancel = 2131233337;
    public static final int mtrl_ic_error = 2131233338;
    public static final int mtrl_popupmenu_background = 2131233339;
    public static final int mtrl_popupmenu_background_dark = 2131233340;
    public static final int mtrl_tabs_default_indicator = 2131233341;
    public static final int navigation_empty_icon = 2131233342;
    /**
     * Only 2131233343 is skipped. The twelve constants down to notify_panel_notification_icon_bg
     * take 2131233344 through 2131233355.
     */
    public static final int notification_action_background = 2131233344;
    public static final int notification_bg = 2131233345;
    public static final int notification_bg_low = 2131233346;
    public static final int notification_bg_low_normal = 2131233347;
    public static final int notification_bg_low_pressed = 2131233348;
    public static final int notification_bg_normal = 2131233349;
    public static final int notification_bg_normal_pressed = 2131233350;
    public static final int notification_icon_background = 2131233351;
    public static final int notification_template_icon_bg = 2131233352;
    public static final int notification_template_icon_low_bg = 2131233353;
    public static final int notification_tile_bg = 2131233354;
    public static final int notify_panel_notification_icon_bg = 2131233355;
    /**
     * 55 values are skipped (2131233356 to 2131233410), followed by a run of three, 2131233411 to
     * 2131233413.
     */
    public static final int places_autocomplete_toolbar_shadow = 2131233411;
    public static final int places_powered_by_google_dark = 2131233412;
    public static final int places_powered_by_google_light = 2131233413;
    /**
     * Ten values are skipped (2131233414 to 2131233423). The four constants down to
     * quantum_ic_search_grey600_24 are consecutive, 2131233424 to 2131233427.
     */
    public static final int quantum_ic_arrow_back_grey600_24 = 2131233424;
    public static final int quantum_ic_clear_grey600_24 = 2131233425;
    public static final int quantum_ic_cloud_off_vd_theme_24 = 2131233426;
    public static final int quantum_ic_search_grey600_24 = 2131233427;
    /**
     * 60 values (2131233428 to 2131233487) are skipped, and this constant stands alone.
     */
    public static final int test_custom_background = 2131233488;
    /**
     * Six values are skipped (2131233489 to 2131233494). This constant and the next take the
     * adjacent values 2131233495 and 2131233496.
     */
    public static final int tooltip_frame_dark = 2131233495;
    public static final int tooltip_frame_light = 2131233496;
    /**
     * The last and highest value in the class comes after 25 skipped numbers (2131233497 to
     * 2131233521).
     */
    public static final int wrapper_places_powered_by_google = 2131233522;
}
