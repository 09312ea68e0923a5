/*
 * Holds a flat table of named integer drawable identifiers that other code passes wherever an int
 * drawable id is expected; there are no methods and no state that changes at run time. Every field
 * is a public static final int with a literal initializer, so each is a compile-time constant that
 * the compiler copies into any class that reads it. Names are listed in ascending character-code
 * order, and each value is one above the one before, so a name's position and its value rise
 * together from 2131165226 to 2131165913.
 */
package com.evlerel.wormobile;

/**
 * The name matches the binary name javac gives a nested class drawable inside a class R in this
 * package; because it is declared top-level here, Java source that names it directly must spell it
 * with the dollar sign. Being final, it cannot be subclassed.
 */
public final class R$drawable {

    /**
     * Private and empty, so no code outside this class can create an instance; every member is
     * static, so an instance would have nothing of its own to hold, and the private constructor
     * also rules out any subclass.
     */
    private R$drawable() {
    }

    /**
     * Lowest value in the table. A class compiled against this constant stores 2131165226 itself,
     * not a field reference, so changing the number here without recompiling that class leaves the
     * old value inside it. The abc_ names run from here to abc_vector_test at 2131165304:
     * 2131165304 - 2131165226 + 1 = 79 entries, each one above the last.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165226;
    public static final int abc_action_bar_item_background_material = 2131165227;
    public static final int abc_btn_borderless_material = 2131165228;
    /**
     * abc_btn_check_material and abc_btn_check_material_anim are two names with two values,
     * 2131165229 and 2131165230. The run neither repeats nor skips a number, so no two names in
     * the table share an id and a caller picking one never gets the other.
     */
    public static final int abc_btn_check_material = 2131165229;
    public static final int abc_btn_check_material_anim = 2131165230;
    /**
     * The numbered suffixes _000 and _015 are plain text to the sort, which is why they sit next
     * to each other at 2131165231 and 2131165232; the numbers in the names play no part in the
     * values.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165231;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165232;
    public static final int abc_btn_colored_material = 2131165233;
    public static final int abc_btn_default_mtrl_shape = 2131165234;
    public static final int abc_btn_radio_material = 2131165235;
    public static final int abc_btn_radio_material_anim = 2131165236;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165237;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165238;
    /**
     * The switch pair ends in _00001 and _00012 and sorts the same way, taking 2131165239 and
     * 2131165240 before abc_cab_background_internal_bg continues at 2131165241.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165239;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165240;
    public static final int abc_cab_background_internal_bg = 2131165241;
    public static final int abc_cab_background_top_material = 2131165242;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165243;
    public static final int abc_control_background_material = 2131165244;
    public static final int abc_dialog_material_background = 2131165245;
    public static final int abc_edit_text_material = 2131165246;
    /**
     * The abc_ic_ names sort by character code: abc_ic_ab_back_material comes before
     * abc_ic_arrow_drop_right_black_24dp because the letter after "a" is "b" in the first and "r"
     * in the second.
     */
    public static final int abc_ic_ab_back_material = 2131165247;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165248;
    public static final int abc_ic_clear_material = 2131165249;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165250;
    public static final int abc_ic_go_search_api_material = 2131165251;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165252;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165253;
    public static final int abc_ic_menu_overflow_material = 2131165254;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165255;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165256;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165257;
    public static final int abc_ic_search_api_material = 2131165258;
    public static final int abc_ic_voice_search_api_material = 2131165259;
    /**
     * The dark and light variants sit at consecutive values, 2131165260 and 2131165261, only
     * because "dark" sorts before "light"; nothing in the class ties the two together beyond that
     * ordering.
     */
    public static final int abc_item_background_holo_dark = 2131165260;
    public static final int abc_item_background_holo_light = 2131165261;
    public static final int abc_list_divider_material = 2131165262;
    public static final int abc_list_divider_mtrl_alpha = 2131165263;
    public static final int abc_list_focused_holo = 2131165264;
    public static final int abc_list_longpressed_holo = 2131165265;
    public static final int abc_list_pressed_holo_dark = 2131165266;
    public static final int abc_list_pressed_holo_light = 2131165267;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165268;
    public static final int abc_list_selector_background_transition_holo_light = 2131165269;
    public static final int abc_list_selector_disabled_holo_dark = 2131165270;
    public static final int abc_list_selector_disabled_holo_light = 2131165271;
    public static final int abc_list_selector_holo_dark = 2131165272;
    public static final int abc_list_selector_holo_light = 2131165273;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165274;
    public static final int abc_popup_background_mtrl_mult = 2131165275;
    /**
     * The three abc_ratingbar_ names, indicator, material and small, take 2131165276 to 2131165278
     * in that alphabetical order.
     */
    public static final int abc_ratingbar_indicator_material = 2131165276;
    public static final int abc_ratingbar_material = 2131165277;
    public static final int abc_ratingbar_small_material = 2131165278;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165279;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165280;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165281;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165282;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165283;
    public static final int abc_seekbar_thumb_material = 2131165284;
    public static final int abc_seekbar_tick_mark_material = 2131165285;
    public static final int abc_seekbar_track_material = 2131165286;
    public static final int abc_spinner_mtrl_am_alpha = 2131165287;
    public static final int abc_spinner_textfield_background_material = 2131165288;
    public static final int abc_star_black_48dp = 2131165289;
    public static final int abc_star_half_black_48dp = 2131165290;
    public static final int abc_switch_thumb_material = 2131165291;
    public static final int abc_switch_track_mtrl_alpha = 2131165292;
    public static final int abc_tab_indicator_material = 2131165293;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165294;
    /**
     * abc_text_cursor_material comes before every abc_textfield_ entry because "_" has a lower
     * character code than "f", so the five abc_text_ names end at 2131165298 before the
     * abc_textfield_ names begin at 2131165299.
     */
    public static final int abc_text_cursor_material = 2131165295;
    public static final int abc_text_select_handle_left_mtrl = 2131165296;
    public static final int abc_text_select_handle_middle_mtrl = 2131165297;
    public static final int abc_text_select_handle_right_mtrl = 2131165298;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165299;
    public static final int abc_textfield_default_mtrl_alpha = 2131165300;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165301;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165302;
    public static final int abc_textfield_search_material = 2131165303;
    /**
     * Last abc_ entry. Inserting a new abc_ name above it in sort order while keeping the unbroken
     * run would mean raising this value and every later one in the file by one.
     */
    public static final int abc_vector_test = 2131165304;

    /**
     * The aihelp_ block starts one above abc_vector_test: 2131165304 + 1 = 2131165305. It runs to
     * aihelp_svg_star_unselected at 2131165381, so 2131165381 - 2131165305 + 1 = 77 entries. The
     * blank line above does not mark a gap in the numbers.
     */
    public static final int aihelp_bg_advice_dialog = 2131165305;
    public static final int aihelp_bg_advice_dialog_input = 2131165306;
    public static final int aihelp_bg_bill_list_selector = 2131165307;
    public static final int aihelp_bg_bottom_sheet = 2131165308;
    public static final int aihelp_bg_faq_content_advice = 2131165309;
    public static final int aihelp_bg_faq_feedback = 2131165310;
    public static final int aihelp_bg_finish_button_green = 2131165311;
    public static final int aihelp_bg_finish_button_white = 2131165312;
    public static final int aihelp_bg_finish_conversation_dialog = 2131165313;
    public static final int aihelp_bg_finish_evaluate_button = 2131165314;
    public static final int aihelp_bg_go_rate_app_button = 2131165315;
    /**
     * Each _ar variant sorts directly after its base name, since the base name is a prefix of it,
     * so aihelp_bg_msg_agent and aihelp_bg_msg_agent_ar take 2131165316 and 2131165317.
     */
    public static final int aihelp_bg_msg_agent = 2131165316;
    public static final int aihelp_bg_msg_agent_ar = 2131165317;
    public static final int aihelp_bg_msg_faq_feedback = 2131165318;
    public static final int aihelp_bg_msg_input = 2131165319;
    public static final int aihelp_bg_msg_input_area = 2131165320;
    public static final int aihelp_bg_msg_retry = 2131165321;
    public static final int aihelp_bg_msg_unread = 2131165322;
    /**
     * The user message names come in the order base, _ar, _sending, _sending_ar, taking 2131165323
     * to 2131165326, because "_a" sorts before "_s" and each name sorts right after any name that
     * is its prefix.
     */
    public static final int aihelp_bg_msg_user = 2131165323;
    public static final int aihelp_bg_msg_user_ar = 2131165324;
    public static final int aihelp_bg_msg_user_sending = 2131165325;
    public static final int aihelp_bg_msg_user_sending_ar = 2131165326;
    public static final int aihelp_bg_network_toast = 2131165327;
    public static final int aihelp_bg_rate_bottom = 2131165328;
    public static final int aihelp_bg_rate_dissatisfy_item = 2131165329;
    public static final int aihelp_bg_rate_dissatisfy_item_selected = 2131165330;
    public static final int aihelp_bg_rate_request_button = 2131165331;
    public static final int aihelp_bg_search_cancel = 2131165332;
    public static final int aihelp_bg_search_input = 2131165333;
    public static final int aihelp_bg_send_bill = 2131165334;
    public static final int aihelp_bg_suggestion_input = 2131165335;
    public static final int aihelp_bg_suggestion_selected = 2131165336;
    public static final int aihelp_bg_tab_indicator = 2131165337;
    public static final int aihelp_bg_title = 2131165338;
    public static final int aihelp_bg_toast_view = 2131165339;
    public static final int aihelp_bg_uploading_mask = 2131165340;
    public static final int aihelp_design_snackbar_background = 2131165341;
    public static final int aihelp_layer_progress_bar = 2131165342;
    public static final int aihelp_logo_placeholder = 2131165343;
    /**
     * The aihelp_svg_ subgroup starts here at 2131165344 and runs to the end of the aihelp_ block.
     * It follows aihelp_logo_placeholder because "s" sorts after "l".
     */
    public static final int aihelp_svg_bg_finish_button = 2131165344;
    public static final int aihelp_svg_ic_arrow_right = 2131165345;
    public static final int aihelp_svg_ic_attach = 2131165346;
    public static final int aihelp_svg_ic_back = 2131165347;
    public static final int aihelp_svg_ic_bill_checked = 2131165348;
    public static final int aihelp_svg_ic_bill_unchecked = 2131165349;
    public static final int aihelp_svg_ic_box_checked = 2131165350;
    public static final int aihelp_svg_ic_box_unchecked = 2131165351;
    public static final int aihelp_svg_ic_calendar = 2131165352;
    public static final int aihelp_svg_ic_check = 2131165353;
    public static final int aihelp_svg_ic_check_green = 2131165354;
    public static final int aihelp_svg_ic_check_grey = 2131165355;
    public static final int aihelp_svg_ic_check_white = 2131165356;
    public static final int aihelp_svg_ic_close_dialog = 2131165357;
    public static final int aihelp_svg_ic_empty = 2131165358;
    public static final int aihelp_svg_ic_faq = 2131165359;
    public static final int aihelp_svg_ic_helpful = 2131165360;
    public static final int aihelp_svg_ic_loading = 2131165361;
    public static final int aihelp_svg_ic_msg_read = 2131165362;
    public static final int aihelp_svg_ic_net_checking = 2131165363;
    public static final int aihelp_svg_ic_network_check_slow = 2131165364;
    public static final int aihelp_svg_ic_network_fine = 2131165365;
    public static final int aihelp_svg_ic_notification = 2131165366;
    public static final int aihelp_svg_ic_placeholder = 2131165367;
    public static final int aihelp_svg_ic_play = 2131165368;
    public static final int aihelp_svg_ic_search = 2131165369;
    public static final int aihelp_svg_ic_search_grey = 2131165370;
    public static final int aihelp_svg_ic_send_msg = 2131165371;
    public static final int aihelp_svg_ic_show_heart = 2131165372;
    public static final int aihelp_svg_ic_translate = 2131165373;
    public static final int aihelp_svg_ic_un_helpful = 2131165374;
    public static final int aihelp_svg_iv_msg_failed = 2131165375;
    public static final int aihelp_svg_iv_msg_retry = 2131165376;
    public static final int aihelp_svg_portrait_agent = 2131165377;
    public static final int aihelp_svg_portrait_robot = 2131165378;
    public static final int aihelp_svg_portrait_user = 2131165379;
    public static final int aihelp_svg_star_selected = 2131165380;
    /**
     * Last aihelp_ value, 2131165381. Anything that stores these ids across builds, for example in
     * a file, would have to keep this exact number to match; the table itself fixes nothing but
     * the name-to-number pairs shown here.
     */
    public static final int aihelp_svg_star_unselected = 2131165381;


    /**
     * The two blank lines above are layout only: avd_hide_password is 2131165382, one above
     * aihelp_svg_star_unselected, and avd_show_password follows at 2131165383.
     */
    public static final int avd_hide_password = 2131165382;
    public static final int avd_show_password = 2131165383;
    /**
     * btn_checkbox_ and btn_radio_ names alternate between steady-state and _to_ transition
     * entries purely by spelling, taking 2131165384 to 2131165391.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165384;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165385;
    public static final int btn_checkbox_unchecked_mtrl = 2131165386;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165387;
    public static final int btn_radio_off_mtrl = 2131165388;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165389;
    public static final int btn_radio_on_mtrl = 2131165390;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165391;
    /**
     * The com_facebook_ names run from 2131165392 here to com_facebook_tooltip_blue_xout at
     * 2131165414: 2131165414 - 2131165392 + 1 = 23 entries. They sort before the common_ names
     * because "_" has a lower character code than "m".
     */
    public static final int com_facebook_auth_dialog_background = 2131165392;
    public static final int com_facebook_auth_dialog_cancel_background = 2131165393;
    public static final int com_facebook_auth_dialog_header_background = 2131165394;
    public static final int com_facebook_button_background = 2131165395;
    public static final int com_facebook_button_icon = 2131165396;
    public static final int com_facebook_button_like_background = 2131165397;
    public static final int com_facebook_button_like_icon_selected = 2131165398;
    public static final int com_facebook_button_send_background = 2131165399;
    public static final int com_facebook_button_send_icon_blue = 2131165400;
    public static final int com_facebook_button_send_icon_white = 2131165401;
    public static final int com_facebook_close = 2131165402;
    public static final int com_facebook_favicon_blue = 2131165403;
    public static final int com_facebook_profile_picture_blank_portrait = 2131165404;
    public static final int com_facebook_profile_picture_blank_square = 2131165405;
    public static final int com_facebook_send_button_icon = 2131165406;
    /**
     * The tooltip names come in black and blue sets of four, background, bottomnub, topnub and
     * xout, and the black set takes the lower values, 2131165407 to 2131165410, because "bla"
     * sorts before "blu".
     */
    public static final int com_facebook_tooltip_black_background = 2131165407;
    public static final int com_facebook_tooltip_black_bottomnub = 2131165408;
    public static final int com_facebook_tooltip_black_topnub = 2131165409;
    public static final int com_facebook_tooltip_black_xout = 2131165410;
    public static final int com_facebook_tooltip_blue_background = 2131165411;
    public static final int com_facebook_tooltip_blue_bottomnub = 2131165412;
    public static final int com_facebook_tooltip_blue_topnub = 2131165413;
    public static final int com_facebook_tooltip_blue_xout = 2131165414;
    /**
     * The common_ names run from 2131165415 here to
     * common_google_signin_btn_text_light_normal_background at 2131165433, 19 entries; each
     * _focused, _normal and _normal_background name sorts directly after its shorter prefix.
     */
    public static final int common_full_open_on_phone = 2131165415;
    public static final int common_google_signin_btn_icon_dark = 2131165416;
    public static final int common_google_signin_btn_icon_dark_focused = 2131165417;
    public static final int common_google_signin_btn_icon_dark_normal = 2131165418;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131165419;
    public static final int common_google_signin_btn_icon_disabled = 2131165420;
    public static final int common_google_signin_btn_icon_light = 2131165421;
    public static final int common_google_signin_btn_icon_light_focused = 2131165422;
    public static final int common_google_signin_btn_icon_light_normal = 2131165423;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131165424;
    public static final int common_google_signin_btn_text_dark = 2131165425;
    public static final int common_google_signin_btn_text_dark_focused = 2131165426;
    public static final int common_google_signin_btn_text_dark_normal = 2131165427;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131165428;
    public static final int common_google_signin_btn_text_disabled = 2131165429;
    public static final int common_google_signin_btn_text_light = 2131165430;
    public static final int common_google_signin_btn_text_light_focused = 2131165431;
    public static final int common_google_signin_btn_text_light_normal = 2131165432;
    public static final int common_google_signin_btn_text_light_normal_background = 2131165433;
    /**
     * The design_ names take 2131165434 to 2131165438. design_password_eye and m3_password_eye are
     * separate names with separate values, 2131165437 and 2131165499.
     */
    public static final int design_fab_background = 2131165434;
    public static final int design_ic_visibility = 2131165435;
    public static final int design_ic_visibility_off = 2131165436;
    public static final int design_password_eye = 2131165437;
    public static final int design_snackbar_background = 2131165438;
    /**
     * The didomi_ names run from 2131165439 here to didomi_tv_shadow at 2131165467: 2131165467 -
     * 2131165439 + 1 = 29 entries, with the didomi_tv_ names last because "t" sorts after the
     * other letters that follow didomi_ in this block.
     */
    public static final int didomi_bg_bottom_sheet_dialog = 2131165439;
    public static final int didomi_bg_scroll_indicator = 2131165440;
    public static final int didomi_bg_switch = 2131165441;
    public static final int didomi_bullet_point = 2131165442;
    public static final int didomi_button_toggle_switch = 2131165443;
    public static final int didomi_checkbox = 2131165444;
    public static final int didomi_checkbox_checked = 2131165445;
    public static final int didomi_checkbox_unchecked = 2131165446;
    public static final int didomi_ic_external_link = 2131165447;
    public static final int didomi_ic_round_close_24px = 2131165448;
    public static final int didomi_ic_small_arrow = 2131165449;
    public static final int didomi_ic_toggle_check = 2131165450;
    public static final int didomi_ic_toggle_cross = 2131165451;
    public static final int didomi_ic_tv_arrow_right = 2131165452;
    public static final int didomi_ic_user_info = 2131165453;
    public static final int didomi_ic_user_info_copy = 2131165454;
    public static final int didomi_se_ctv_arrow = 2131165455;
    public static final int didomi_tv_bg_button = 2131165456;
    public static final int didomi_tv_bg_recycle_view = 2131165457;
    /**
     * didomi_tv_checkbox, _checked and _unchecked repeat the pattern of the three didomi_checkbox
     * names, but with their own values, 2131165458 to 2131165460, distinct from 2131165444 to
     * 2131165446.
     */
    public static final int didomi_tv_checkbox = 2131165458;
    public static final int didomi_tv_checkbox_checked = 2131165459;
    public static final int didomi_tv_checkbox_unchecked = 2131165460;
    public static final int didomi_tv_ic_chevron_left = 2131165461;
    public static final int didomi_tv_ic_chevron_right = 2131165462;
    public static final int didomi_tv_logo = 2131165463;
    public static final int didomi_tv_preferences_tab = 2131165464;
    public static final int didomi_tv_purposes_gradient_bottom = 2131165465;
    public static final int didomi_tv_purposes_gradient_top = 2131165466;
    public static final int didomi_tv_shadow = 2131165467;
    public static final int googleg_disabled_color_18 = 2131165468;
    public static final int googleg_standard_color_18 = 2131165469;
    /**
     * The ic_ names run from 2131165470 here to ic_search_black_24 at 2131165492, 23 entries. icon
     * comes right after them because "ic_" sorts before "ico".
     */
    public static final int ic_arrow_back_black_24 = 2131165470;
    public static final int ic_arrow_down_24dp = 2131165471;
    /**
     * Each ic_call_ name is followed by its _low variant, so the six call names take 2131165472 to
     * 2131165477 in pairs.
     */
    public static final int ic_call_answer = 2131165472;
    public static final int ic_call_answer_low = 2131165473;
    public static final int ic_call_answer_video = 2131165474;
    public static final int ic_call_answer_video_low = 2131165475;
    public static final int ic_call_decline = 2131165476;
    public static final int ic_call_decline_low = 2131165477;
    public static final int ic_clear_black_24 = 2131165478;
    public static final int ic_clock_black_24dp = 2131165479;
    public static final int ic_keyboard_black_24dp = 2131165480;
    /**
     * ic_launcher sits between ic_keyboard_black_24dp and ic_login_facebook by spelling alone, at
     * 2131165481.
     */
    public static final int ic_launcher = 2131165481;
    public static final int ic_login_facebook = 2131165482;
    public static final int ic_login_google = 2131165483;
    public static final int ic_login_guest = 2131165484;
    public static final int ic_m3_chip_check = 2131165485;
    public static final int ic_m3_chip_checked_circle = 2131165486;
    public static final int ic_m3_chip_close = 2131165487;
    public static final int ic_mtrl_checked_circle = 2131165488;
    public static final int ic_mtrl_chip_checked_black = 2131165489;
    public static final int ic_mtrl_chip_checked_circle = 2131165490;
    public static final int ic_mtrl_chip_close_circle = 2131165491;
    public static final int ic_search_black_24 = 2131165492;
    public static final int icon = 2131165493;
    public static final int indeterminate_static = 2131165494;
    public static final int loading_bg = 2131165495;
    /**
     * The m3_ names run from 2131165496 here to m3_tabs_transparent_background at 2131165506, 11
     * entries, and come before material_ because the digit "3" has a lower character code than
     * "a".
     */
    public static final int m3_avd_hide_password = 2131165496;
    public static final int m3_avd_show_password = 2131165497;
    public static final int m3_bottom_sheet_drag_handle = 2131165498;
    public static final int m3_password_eye = 2131165499;
    public static final int m3_popupmenu_background_overlay = 2131165500;
    public static final int m3_radiobutton_ripple = 2131165501;
    public static final int m3_selection_control_ripple = 2131165502;
    public static final int m3_tabs_background = 2131165503;
    public static final int m3_tabs_line_indicator = 2131165504;
    public static final int m3_tabs_rounded_line_indicator = 2131165505;
    public static final int m3_tabs_transparent_background = 2131165506;
    /**
     * The material_ names take 2131165507 to 2131165516, ten entries, followed by the nine
     * messenger_ names at 2131165517 to 2131165525.
     */
    public static final int material_cursor_drawable = 2131165507;
    public static final int material_ic_calendar_black_24dp = 2131165508;
    public static final int material_ic_clear_black_24dp = 2131165509;
    public static final int material_ic_edit_black_24dp = 2131165510;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165511;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131165512;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131165513;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165514;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131165515;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131165516;
    public static final int messenger_bubble_large_blue = 2131165517;
    public static final int messenger_bubble_large_white = 2131165518;
    public static final int messenger_bubble_small_blue = 2131165519;
    public static final int messenger_bubble_small_white = 2131165520;
    public static final int messenger_button_blue_bg_round = 2131165521;
    public static final int messenger_button_blue_bg_selector = 2131165522;
    public static final int messenger_button_send_round_shadow = 2131165523;
    public static final int messenger_button_white_bg_round = 2131165524;
    public static final int messenger_button_white_bg_selector = 2131165525;
    /**
     * The mtrl_ names run from 2131165526 here to mtrl_tabs_default_indicator at 2131165562:
     * 2131165562 - 2131165526 + 1 = 37 entries, the largest block before the wa_ names.
     */
    public static final int mtrl_bottomsheet_drag_handle = 2131165526;
    /**
     * The checkbox names grow by suffix: the bare mtrl_checkbox_button comes first, then
     * _checked_unchecked, then _icon and its _icon_ variants, and _unchecked_checked last at
     * 2131165536, since "_u" sorts after "_i".
     */
    public static final int mtrl_checkbox_button = 2131165527;
    public static final int mtrl_checkbox_button_checked_unchecked = 2131165528;
    public static final int mtrl_checkbox_button_icon = 2131165529;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131165530;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131165531;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131165532;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131165533;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131165534;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131165535;
    public static final int mtrl_checkbox_button_unchecked_checked = 2131165536;
    public static final int mtrl_dialog_background = 2131165537;
    public static final int mtrl_dropdown_arrow = 2131165538;
    public static final int mtrl_ic_arrow_drop_down = 2131165539;
    public static final int mtrl_ic_arrow_drop_up = 2131165540;
    public static final int mtrl_ic_cancel = 2131165541;
    public static final int mtrl_ic_check_mark = 2131165542;
    public static final int mtrl_ic_checkbox_checked = 2131165543;
    public static final int mtrl_ic_checkbox_unchecked = 2131165544;
    public static final int mtrl_ic_error = 2131165545;
    public static final int mtrl_ic_indeterminate = 2131165546;
    public static final int mtrl_navigation_bar_item_background = 2131165547;
    public static final int mtrl_popupmenu_background = 2131165548;
    public static final int mtrl_popupmenu_background_overlay = 2131165549;
    /**
     * The ten mtrl_switch_thumb names take 2131165550 to 2131165559.
     * mtrl_switch_thumb_checked_pressed and mtrl_switch_thumb_pressed_checked are distinct names
     * with values 2131165552 and 2131165555, so swapping the word order in a name selects a
     * different id.
     */
    public static final int mtrl_switch_thumb = 2131165550;
    public static final int mtrl_switch_thumb_checked = 2131165551;
    public static final int mtrl_switch_thumb_checked_pressed = 2131165552;
    public static final int mtrl_switch_thumb_checked_unchecked = 2131165553;
    public static final int mtrl_switch_thumb_pressed = 2131165554;
    public static final int mtrl_switch_thumb_pressed_checked = 2131165555;
    public static final int mtrl_switch_thumb_pressed_unchecked = 2131165556;
    public static final int mtrl_switch_thumb_unchecked = 2131165557;
    public static final int mtrl_switch_thumb_unchecked_checked = 2131165558;
    public static final int mtrl_switch_thumb_unchecked_pressed = 2131165559;
    /**
     * mtrl_switch_track and mtrl_switch_track_decoration follow all thumb names, at 2131165560 and
     * 2131165561, because "tr" sorts after "th".
     */
    public static final int mtrl_switch_track = 2131165560;
    public static final int mtrl_switch_track_decoration = 2131165561;
    public static final int mtrl_tabs_default_indicator = 2131165562;
    public static final int navigation_empty_icon = 2131165563;
    /**
     * The notification_ names run from 2131165564 here to notification_tile_bg at 2131165575,
     * twelve entries; notify_panel_notification_icon_bg comes next at 2131165576 because "notifi"
     * sorts before "notify".
     */
    public static final int notification_action_background = 2131165564;
    public static final int notification_bg = 2131165565;
    public static final int notification_bg_low = 2131165566;
    public static final int notification_bg_low_normal = 2131165567;
    public static final int notification_bg_low_pressed = 2131165568;
    public static final int notification_bg_normal = 2131165569;
    public static final int notification_bg_normal_pressed = 2131165570;
    public static final int notification_icon_background = 2131165571;
    public static final int notification_oversize_large_icon_bg = 2131165572;
    public static final int notification_template_icon_bg = 2131165573;
    public static final int notification_template_icon_low_bg = 2131165574;
    public static final int notification_tile_bg = 2131165575;
    public static final int notify_panel_notification_icon_bg = 2131165576;
    public static final int preference_list_divider_material = 2131165577;
    /**
     * test and test_level_drawable are separate entries, 2131165578 and 2131165579; the shorter
     * name sorts first because it is a prefix of the longer one.
     */
    public static final int test = 2131165578;
    public static final int test_level_drawable = 2131165579;
    public static final int tooltip_frame_dark = 2131165580;
    /**
     * Highest value before the wa_ names, 2131165581. The //wa_flag comment and the tab-indented
     * wa_flag_ac that follow do not break the run: wa_flag_ac is 2131165581 + 1 = 2131165582.
     */
    public static final int tooltip_frame_light = 2131165581;

    //wa_flag
	public static final int wa_flag_ac = 2131165582;
    /**
     * wa_flag_ac, on the line above, takes 2131165582, so this entry takes 2131165583. The
     * wa_flag_ block has 262 entries, each a two-letter suffix listed once and in alphabetical
     * order, ending at wa_flag_zw = 2131165843: 2131165843 - 2131165582 + 1 = 262.
     */
    public static final int wa_flag_ad = 2131165583;
    public static final int wa_flag_ae = 2131165584;
    public static final int wa_flag_af = 2131165585;
    public static final int wa_flag_ag = 2131165586;
    public static final int wa_flag_ai = 2131165587;
    public static final int wa_flag_al = 2131165588;
    public static final int wa_flag_am = 2131165589;
    public static final int wa_flag_ao = 2131165590;
    public static final int wa_flag_aq = 2131165591;
    public static final int wa_flag_ar = 2131165592;
    public static final int wa_flag_as = 2131165593;
    public static final int wa_flag_at = 2131165594;
    public static final int wa_flag_au = 2131165595;
    public static final int wa_flag_aw = 2131165596;
    public static final int wa_flag_ax = 2131165597;
    public static final int wa_flag_az = 2131165598;
    /**
     * A suffix's value is 2131165582 plus its position counted from zero in the block. For
     * wa_flag_ba: ac is 0, and counting ad, ae, af, ag, ai, al, am, ao, aq, ar, as, at, au, aw,
     * ax, az brings ba to position 17, so 2131165582 + 17 = 2131165599, the value shown.
     */
    public static final int wa_flag_ba = 2131165599;
    public static final int wa_flag_bb = 2131165600;
    public static final int wa_flag_bd = 2131165601;
    public static final int wa_flag_be = 2131165602;
    public static final int wa_flag_bf = 2131165603;
    public static final int wa_flag_bg = 2131165604;
    public static final int wa_flag_bh = 2131165605;
    public static final int wa_flag_bi = 2131165606;
    public static final int wa_flag_bj = 2131165607;
    public static final int wa_flag_bl = 2131165608;
    public static final int wa_flag_bm = 2131165609;
    public static final int wa_flag_bn = 2131165610;
    public static final int wa_flag_bo = 2131165611;
    public static final int wa_flag_bq = 2131165612;
    public static final int wa_flag_br = 2131165613;
    public static final int wa_flag_bs = 2131165614;
    public static final int wa_flag_bt = 2131165615;
    public static final int wa_flag_bv = 2131165616;
    public static final int wa_flag_bw = 2131165617;
    public static final int wa_flag_by = 2131165618;
    public static final int wa_flag_bz = 2131165619;
    /**
     * Suffixes are skipped wherever a letter pair has no entry: wa_flag_bz at 2131165619 is
     * followed directly by wa_flag_ca at 2131165620, so the ids count entries that exist, not all
     * possible letter pairs.
     */
    public static final int wa_flag_ca = 2131165620;
    public static final int wa_flag_cc = 2131165621;
    public static final int wa_flag_cd = 2131165622;
    public static final int wa_flag_cf = 2131165623;
    public static final int wa_flag_cg = 2131165624;
    public static final int wa_flag_ch = 2131165625;
    public static final int wa_flag_ci = 2131165626;
    public static final int wa_flag_ck = 2131165627;
    public static final int wa_flag_cl = 2131165628;
    public static final int wa_flag_cm = 2131165629;
    public static final int wa_flag_cn = 2131165630;
    public static final int wa_flag_co = 2131165631;
    public static final int wa_flag_cp = 2131165632;
    public static final int wa_flag_cq = 2131165633;
    public static final int wa_flag_cr = 2131165634;
    public static final int wa_flag_cu = 2131165635;
    public static final int wa_flag_cv = 2131165636;
    public static final int wa_flag_cw = 2131165637;
    public static final int wa_flag_cx = 2131165638;
    public static final int wa_flag_cy = 2131165639;
    public static final int wa_flag_cz = 2131165640;
    /**
     * The same rule holds at each letter boundary: wa_flag_cz is 2131165640 and wa_flag_de, the
     * first d entry, is 2131165641.
     */
    public static final int wa_flag_de = 2131165641;
    public static final int wa_flag_dg = 2131165642;
    public static final int wa_flag_dj = 2131165643;
    public static final int wa_flag_dk = 2131165644;
    public static final int wa_flag_dm = 2131165645;
    public static final int wa_flag_do = 2131165646;
    public static final int wa_flag_dz = 2131165647;
    public static final int wa_flag_ea = 2131165648;
    public static final int wa_flag_ec = 2131165649;
    public static final int wa_flag_ee = 2131165650;
    public static final int wa_flag_eg = 2131165651;
    public static final int wa_flag_eh = 2131165652;
    public static final int wa_flag_er = 2131165653;
    public static final int wa_flag_es = 2131165654;
    public static final int wa_flag_et = 2131165655;
    public static final int wa_flag_eu = 2131165656;
    public static final int wa_flag_ez = 2131165657;
    public static final int wa_flag_fi = 2131165658;
    public static final int wa_flag_fj = 2131165659;
    public static final int wa_flag_fk = 2131165660;
    public static final int wa_flag_fm = 2131165661;
    public static final int wa_flag_fo = 2131165662;
    public static final int wa_flag_fr = 2131165663;
    public static final int wa_flag_fx = 2131165664;
    public static final int wa_flag_ga = 2131165665;
    public static final int wa_flag_gb = 2131165666;
    public static final int wa_flag_gd = 2131165667;
    public static final int wa_flag_ge = 2131165668;
    public static final int wa_flag_gf = 2131165669;
    public static final int wa_flag_gg = 2131165670;
    public static final int wa_flag_gh = 2131165671;
    public static final int wa_flag_gi = 2131165672;
    public static final int wa_flag_gl = 2131165673;
    public static final int wa_flag_gm = 2131165674;
    public static final int wa_flag_gn = 2131165675;
    public static final int wa_flag_gp = 2131165676;
    public static final int wa_flag_gq = 2131165677;
    public static final int wa_flag_gr = 2131165678;
    public static final int wa_flag_gs = 2131165679;
    public static final int wa_flag_gt = 2131165680;
    public static final int wa_flag_gu = 2131165681;
    public static final int wa_flag_gw = 2131165682;
    public static final int wa_flag_gy = 2131165683;
    /**
     * wa_flag_hk starts the h entries at 2131165684, one above wa_flag_gy at 2131165683; no suffix
     * in this block begins with an uppercase letter, so plain character-code order and
     * alphabetical order agree here.
     */
    public static final int wa_flag_hk = 2131165684;
    public static final int wa_flag_hm = 2131165685;
    public static final int wa_flag_hn = 2131165686;
    public static final int wa_flag_hr = 2131165687;
    public static final int wa_flag_ht = 2131165688;
    public static final int wa_flag_hu = 2131165689;
    public static final int wa_flag_ic = 2131165690;
    public static final int wa_flag_id = 2131165691;
    public static final int wa_flag_ie = 2131165692;
    public static final int wa_flag_il = 2131165693;
    public static final int wa_flag_im = 2131165694;
    public static final int wa_flag_in = 2131165695;
    public static final int wa_flag_io = 2131165696;
    public static final int wa_flag_iq = 2131165697;
    public static final int wa_flag_ir = 2131165698;
    public static final int wa_flag_is = 2131165699;
    public static final int wa_flag_it = 2131165700;
    public static final int wa_flag_je = 2131165701;
    public static final int wa_flag_jm = 2131165702;
    public static final int wa_flag_jo = 2131165703;
    public static final int wa_flag_jp = 2131165704;
    public static final int wa_flag_ke = 2131165705;
    public static final int wa_flag_kg = 2131165706;
    public static final int wa_flag_kh = 2131165707;
    public static final int wa_flag_ki = 2131165708;
    public static final int wa_flag_km = 2131165709;
    public static final int wa_flag_kp = 2131165710;
    public static final int wa_flag_kr = 2131165711;
    /**
     * Midpoint check: wa_flag_kw at 2131165712 lies 2131165712 - 2131165582 = 130 places after
     * wa_flag_ac, matching its position in the list.
     */
    public static final int wa_flag_kw = 2131165712;
    public static final int wa_flag_ky = 2131165713;
    public static final int wa_flag_kz = 2131165714;
    public static final int wa_flag_la = 2131165715;
    public static final int wa_flag_lb = 2131165716;
    public static final int wa_flag_lc = 2131165717;
    public static final int wa_flag_li = 2131165718;
    public static final int wa_flag_lk = 2131165719;
    public static final int wa_flag_lr = 2131165720;
    public static final int wa_flag_ls = 2131165721;
    public static final int wa_flag_lt = 2131165722;
    public static final int wa_flag_lu = 2131165723;
    public static final int wa_flag_lv = 2131165724;
    public static final int wa_flag_ly = 2131165725;
    public static final int wa_flag_ma = 2131165726;
    public static final int wa_flag_mc = 2131165727;
    public static final int wa_flag_md = 2131165728;
    public static final int wa_flag_me = 2131165729;
    public static final int wa_flag_mf = 2131165730;
    public static final int wa_flag_mg = 2131165731;
    public static final int wa_flag_mh = 2131165732;
    public static final int wa_flag_mk = 2131165733;
    public static final int wa_flag_ml = 2131165734;
    public static final int wa_flag_mm = 2131165735;
    public static final int wa_flag_mn = 2131165736;
    public static final int wa_flag_mo = 2131165737;
    public static final int wa_flag_mp = 2131165738;
    public static final int wa_flag_mq = 2131165739;
    public static final int wa_flag_mr = 2131165740;
    public static final int wa_flag_ms = 2131165741;
    public static final int wa_flag_mt = 2131165742;
    public static final int wa_flag_mu = 2131165743;
    public static final int wa_flag_mv = 2131165744;
    public static final int wa_flag_mw = 2131165745;
    public static final int wa_flag_mx = 2131165746;
    public static final int wa_flag_my = 2131165747;
    public static final int wa_flag_mz = 2131165748;
    public static final int wa_flag_na = 2131165749;
    public static final int wa_flag_nc = 2131165750;
    public static final int wa_flag_ne = 2131165751;
    public static final int wa_flag_nf = 2131165752;
    public static final int wa_flag_ng = 2131165753;
    public static final int wa_flag_ni = 2131165754;
    public static final int wa_flag_nl = 2131165755;
    public static final int wa_flag_no = 2131165756;
    public static final int wa_flag_np = 2131165757;
    public static final int wa_flag_nr = 2131165758;
    public static final int wa_flag_nu = 2131165759;
    public static final int wa_flag_nz = 2131165760;
    public static final int wa_flag_om = 2131165761;
    /**
     * wa_flag_pa at 2131165762 follows wa_flag_om at 2131165761; no suffix here begins with "o"
     * other than om, so the o entries take a single value.
     */
    public static final int wa_flag_pa = 2131165762;
    public static final int wa_flag_pe = 2131165763;
    public static final int wa_flag_pf = 2131165764;
    public static final int wa_flag_pg = 2131165765;
    public static final int wa_flag_ph = 2131165766;
    public static final int wa_flag_pk = 2131165767;
    public static final int wa_flag_pl = 2131165768;
    public static final int wa_flag_pm = 2131165769;
    public static final int wa_flag_pn = 2131165770;
    public static final int wa_flag_pr = 2131165771;
    public static final int wa_flag_ps = 2131165772;
    public static final int wa_flag_pt = 2131165773;
    public static final int wa_flag_pw = 2131165774;
    public static final int wa_flag_py = 2131165775;
    public static final int wa_flag_qa = 2131165776;
    public static final int wa_flag_re = 2131165777;
    public static final int wa_flag_ro = 2131165778;
    public static final int wa_flag_rs = 2131165779;
    public static final int wa_flag_ru = 2131165780;
    public static final int wa_flag_rw = 2131165781;
    public static final int wa_flag_sa = 2131165782;
    public static final int wa_flag_sb = 2131165783;
    public static final int wa_flag_sc = 2131165784;
    public static final int wa_flag_sd = 2131165785;
    public static final int wa_flag_se = 2131165786;
    public static final int wa_flag_sg = 2131165787;
    public static final int wa_flag_sh = 2131165788;
    public static final int wa_flag_si = 2131165789;
    public static final int wa_flag_sj = 2131165790;
    public static final int wa_flag_sk = 2131165791;
    public static final int wa_flag_sl = 2131165792;
    public static final int wa_flag_sm = 2131165793;
    public static final int wa_flag_sn = 2131165794;
    public static final int wa_flag_so = 2131165795;
    public static final int wa_flag_sr = 2131165796;
    public static final int wa_flag_ss = 2131165797;
    public static final int wa_flag_st = 2131165798;
    public static final int wa_flag_su = 2131165799;
    public static final int wa_flag_sv = 2131165800;
    public static final int wa_flag_sx = 2131165801;
    public static final int wa_flag_sy = 2131165802;
    public static final int wa_flag_sz = 2131165803;
    public static final int wa_flag_ta = 2131165804;
    public static final int wa_flag_tc = 2131165805;
    public static final int wa_flag_td = 2131165806;
    public static final int wa_flag_tf = 2131165807;
    public static final int wa_flag_tg = 2131165808;
    public static final int wa_flag_th = 2131165809;
    public static final int wa_flag_tj = 2131165810;
    public static final int wa_flag_tk = 2131165811;
    /**
     * wa_flag_tl at 2131165812 sits between wa_flag_tk and wa_flag_tm; removing any one entry from
     * this block while keeping the run unbroken would mean lowering every later value in the file
     * by one.
     */
    public static final int wa_flag_tl = 2131165812;
    public static final int wa_flag_tm = 2131165813;
    public static final int wa_flag_tn = 2131165814;
    public static final int wa_flag_to = 2131165815;
    public static final int wa_flag_tr = 2131165816;
    public static final int wa_flag_tt = 2131165817;
    public static final int wa_flag_tv = 2131165818;
    public static final int wa_flag_tw = 2131165819;
    public static final int wa_flag_tz = 2131165820;
    public static final int wa_flag_ua = 2131165821;
    public static final int wa_flag_ug = 2131165822;
    public static final int wa_flag_uk = 2131165823;
    public static final int wa_flag_um = 2131165824;
    public static final int wa_flag_un = 2131165825;
    public static final int wa_flag_us = 2131165826;
    public static final int wa_flag_uy = 2131165827;
    public static final int wa_flag_uz = 2131165828;
    public static final int wa_flag_va = 2131165829;
    public static final int wa_flag_vc = 2131165830;
    public static final int wa_flag_ve = 2131165831;
    public static final int wa_flag_vg = 2131165832;
    public static final int wa_flag_vi = 2131165833;
    public static final int wa_flag_vn = 2131165834;
    public static final int wa_flag_vu = 2131165835;
    public static final int wa_flag_wf = 2131165836;
    public static final int wa_flag_ws = 2131165837;
    public static final int wa_flag_xk = 2131165838;
    public static final int wa_flag_ye = 2131165839;
    public static final int wa_flag_yt = 2131165840;
    public static final int wa_flag_za = 2131165841;
    public static final int wa_flag_zm = 2131165842;
    /**
     * Last of the 262 wa_flag_ entries, 2131165843. The //push_ic comment and
     * wa_push_ic_notification, which take the next value, 2131165844, follow, and wa_push_ sorts
     * after wa_flag_ because "p" follows "f".
     */
    public static final int wa_flag_zw = 2131165843;

    //push_ic
    public static final int wa_push_ic_notification = 2131165844;

	//sdk
	public static final int wa_sdk_back = 2131165845;
    /**
     * wa_push_ic_notification holds 2131165844 and wa_sdk_back, the tab-indented line above, holds
     * 2131165845, so this entry is 2131165846. The //sdk comment labels the group but does not
     * interrupt the count.
     */
    public static final int wa_sdk_customer_service = 2131165846;
    public static final int wa_sdk_detail_dialog_bg = 2131165847;
    public static final int wa_sdk_drawable_dialog_game_review_bg = 2131165848;
    /**
     * The seven wa_sdk_ic_cn_ names, anonymous through wechat, take 2131165849 to 2131165855 and
     * sort before wa_sdk_ic_facebook because "c" precedes "f".
     */
    public static final int wa_sdk_ic_cn_anonymous = 2131165849;
    public static final int wa_sdk_ic_cn_binded = 2131165850;
    public static final int wa_sdk_ic_cn_logo = 2131165851;
    public static final int wa_sdk_ic_cn_notbind = 2131165852;
    public static final int wa_sdk_ic_cn_phone = 2131165853;
    public static final int wa_sdk_ic_cn_qq = 2131165854;
    public static final int wa_sdk_ic_cn_wechat = 2131165855;
    public static final int wa_sdk_ic_facebook = 2131165856;
    /**
     * wa_sdk_ic_floating and wa_sdk_ic_floating_translucent are distinct ids, 2131165857 and
     * 2131165858; the longer name sorts after the shorter one because the shorter is its prefix.
     */
    public static final int wa_sdk_ic_floating = 2131165857;
    public static final int wa_sdk_ic_floating_translucent = 2131165858;
    public static final int wa_sdk_ic_google_plus = 2131165859;
    public static final int wa_sdk_ic_guest = 2131165860;
    public static final int wa_sdk_ic_label_email = 2131165861;
    public static final int wa_sdk_ic_label_password = 2131165862;
    public static final int wa_sdk_ic_label_verification_code = 2131165863;
    public static final int wa_sdk_ic_next_page_indicator = 2131165864;
    public static final int wa_sdk_ic_progress_inverse = 2131165865;
    public static final int wa_sdk_ic_reset_password_success = 2131165866;
    public static final int wa_sdk_ic_search = 2131165867;
    public static final int wa_sdk_ic_title_back = 2131165868;
    public static final int wa_sdk_ic_triangle_purple = 2131165869;
    public static final int wa_sdk_ic_user_notice_close = 2131165870;
	/**
	 * The tab indentation on this line has no effect; its value, 2131165871, is one above
	 * wa_sdk_ic_user_notice_close, because "l" sorts after "i".
	 */
	public static final int wa_sdk_login_check_bg = 2131165871;
    public static final int wa_sdk_login_dialog_read_privacy = 2131165872;
    public static final int wa_sdk_logo_ghw = 2131165873;
    /**
     * The two wa_sdk_pay_logo_ names take 2131165874 and 2131165875, ordered by the text after
     * "logo_".
     */
    public static final int wa_sdk_pay_logo_boacompra = 2131165874;
    public static final int wa_sdk_pay_logo_google = 2131165875;
    public static final int wa_sdk_progress_indeterminate_inverse = 2131165876;
    /**
     * The eleven wa_sdk_ripple_ names run from 2131165877 here to
     * wa_sdk_ripple_login_dialog_btn_yellow at 2131165887: 2131165887 - 2131165877 + 1 = 11.
     */
    public static final int wa_sdk_ripple_btn_main = 2131165877;
    public static final int wa_sdk_ripple_btn_main_transparent = 2131165878;
    public static final int wa_sdk_ripple_btn_oval_yellow = 2131165879;
    public static final int wa_sdk_ripple_btn_third_login_way = 2131165880;
    public static final int wa_sdk_ripple_game_review_btn_1 = 2131165881;
    public static final int wa_sdk_ripple_game_review_btn_2 = 2131165882;
    public static final int wa_sdk_ripple_login_dialog_btn = 2131165883;
    public static final int wa_sdk_ripple_login_dialog_btn_more = 2131165884;
    public static final int wa_sdk_ripple_login_dialog_btn_privacy = 2131165885;
    public static final int wa_sdk_ripple_login_dialog_btn_purple = 2131165886;
    public static final int wa_sdk_ripple_login_dialog_btn_yellow = 2131165887;
    /**
     * The fourteen wa_sdk_selector_ names take 2131165888 to 2131165901;
     * wa_sdk_selector_btn_logcat and its _entry variant sit at 2131165890 and 2131165891.
     */
    public static final int wa_sdk_selector_arrow = 2131165888;
    public static final int wa_sdk_selector_btn_cn_user = 2131165889;
    public static final int wa_sdk_selector_btn_logcat = 2131165890;
    public static final int wa_sdk_selector_btn_logcat_entry = 2131165891;
    public static final int wa_sdk_selector_btn_phone_validate = 2131165892;
    public static final int wa_sdk_selector_button_account_binding = 2131165893;
    public static final int wa_sdk_selector_button_dialog_negative = 2131165894;
    public static final int wa_sdk_selector_button_dialog_positive = 2131165895;
    public static final int wa_sdk_selector_logcat_tab_bg = 2131165896;
    public static final int wa_sdk_selector_login_form_facebook_bg = 2131165897;
    public static final int wa_sdk_selector_login_form_google_bg = 2131165898;
    public static final int wa_sdk_selector_login_form_guest_bg = 2131165899;
    public static final int wa_sdk_selector_user_notice_copy_btn_bg = 2131165900;
    public static final int wa_sdk_selector_user_notice_edit_bg = 2131165901;
    /**
     * The eight wa_sdk_shape_ names take 2131165902 to 2131165909, and wa_sdk_user_border closes
     * the wa_sdk_ group at 2131165910 because "u" sorts after "s".
     */
    public static final int wa_sdk_shape_bg_bottom_line = 2131165902;
    public static final int wa_sdk_shape_bg_bound_account_item = 2131165903;
    public static final int wa_sdk_shape_bg_btn_third_login_way_text_bg = 2131165904;
    public static final int wa_sdk_shape_bg_custom_dialog = 2131165905;
    public static final int wa_sdk_shape_bg_edittext_stroke = 2131165906;
    public static final int wa_sdk_shape_bg_loading_dialog = 2131165907;
    public static final int wa_sdk_shape_default_login_bg = 2131165908;
    public static final int wa_sdk_shape_default_pay_bg = 2131165909;
    public static final int wa_sdk_user_border = 2131165910;
	/**
	 * The wa_web_pay_ names come after every wa_sdk_ name because "w" sorts after "s"; this
	 * tab-indented entry continues the run at 2131165910 + 1 = 2131165911.
	 */
	public static final int wa_web_pay_back = 2131165911;
    public static final int wa_web_pay_close = 2131165912;
    /**
     * Highest value in the table. From 2131165226 to here the class defines 2131165913 -
     * 2131165226 + 1 = 688 constants in one unbroken run, each name with its own value.
     */
    public static final int wa_web_pay_progress_bar_drawable = 2131165913;


}
