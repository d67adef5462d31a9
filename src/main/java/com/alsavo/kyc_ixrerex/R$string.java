/*
 * Maps each string entry's name to a fixed int identifier, so other code can refer to an entry by
 * field name instead of by number. Most fields are initialized where they are declared, which
 * makes them compile-time constants. The rest are blank finals that receive their numbers in the
 * static block near the end, so their values exist only once the class has been initialized. No
 * field changes after initialization, and the private constructor means the values are only ever
 * read statically.
 */
package com.alsavo.kyc_ixrerex;

/**
 * Declared final with only a private constructor, so it cannot be subclassed or instantiated from
 * outside. Its only content is the static fields. In the listed entries, the numbers rise as the
 * names rise in code-point order. For example, app_icon_warning is 0x7f10010c and app_name is
 * 0x7f10010d. When adding an entry, keep it in name order and give it a number that no other field
 * in this class uses.
 */
public final class R$string {
  /**
   * Because this field is initialized at its declaration, it is a constant variable. The compiler
   * copies 0x7f100014 into every class that reads it. Changing the number here has no effect on
   * those classes until they are recompiled too.
   */
  public static final int abc_action_bar_home_description = 0x7f100014;
  public static final int abc_action_bar_up_description = 0x7f100015;
  public static final int abc_action_menu_overflow_description = 0x7f100016;
  public static final int abc_action_mode_done = 0x7f100017;
  public static final int abc_activity_chooser_view_see_all = 0x7f100018;
  public static final int abc_activitychooserview_choose_application = 0x7f100019;
  public static final int abc_capital_off = 0x7f10001a;
  public static final int abc_capital_on = 0x7f10001b;
  public static final int abc_menu_alt_shortcut_label = 0x7f10001c;
  public static final int abc_menu_ctrl_shortcut_label = 0x7f10001d;
  public static final int abc_menu_delete_shortcut_label = 0x7f10001e;
  public static final int abc_menu_enter_shortcut_label = 0x7f10001f;
  public static final int abc_menu_function_shortcut_label = 0x7f100020;
  public static final int abc_menu_meta_shortcut_label = 0x7f100021;
  public static final int abc_menu_shift_shortcut_label = 0x7f100022;
  public static final int abc_menu_space_shortcut_label = 0x7f100023;
  public static final int abc_menu_sym_shortcut_label = 0x7f100024;
  public static final int abc_prepend_shortcut_label = 0x7f100025;
  public static final int abc_search_hint = 0x7f100026;
  public static final int abc_searchview_description_clear = 0x7f100027;
  public static final int abc_searchview_description_query = 0x7f100028;
  public static final int abc_searchview_description_search = 0x7f100029;
  public static final int abc_searchview_description_submit = 0x7f10002a;
  public static final int abc_searchview_description_voice = 0x7f10002b;
  public static final int abc_shareactionprovider_share_with = 0x7f10002c;
  public static final int abc_shareactionprovider_share_with_application = 0x7f10002d;
  public static final int abc_toolbar_collapse_description = 0x7f10002e;
  /**
   * The numbering jumps here, from 0x7f10002e on the previous line to 0x7f100091, a difference of
   * 0x63. The numbers in between belong to no field in this class. Code should only rely on values
   * that are actually declared, never on a value being next to another.
   */
  public static final int account_icon_alert = 0x7f100091;
  public static final int account_icon_contact = 0x7f100092;
  public static final int account_icon_deposit = 0x7f100093;
  public static final int account_icon_faceid = 0x7f100094;
  public static final int account_icon_fingerprint = 0x7f100095;
  public static final int account_icon_invitefriends = 0x7f100096;
  public static final int account_icon_message = 0x7f100097;
  public static final int account_icon_moon = 0x7f100098;
  public static final int account_icon_payfees = 0x7f100099;
  public static final int account_icon_security = 0x7f10009a;
  public static final int account_icon_setting = 0x7f10009b;
  public static final int account_icon_sun = 0x7f10009c;
  public static final int account_icon_tradehistory = 0x7f10009d;
  public static final int account_icon_verification = 0x7f10009e;
  public static final int account_icon_withdraw = 0x7f10009f;
  /**
   * This prefix group runs without gaps from 0x7f1000f1 to 0x7f10010c, in the same order as the
   * names. That adjacency holds only within the listed group and is not a rule the class enforces.
   */
  public static final int app_icon_announcement = 0x7f1000f1;
  public static final int app_icon_arrow_down = 0x7f1000f2;
  public static final int app_icon_arrow_left = 0x7f1000f3;
  public static final int app_icon_arrow_right = 0x7f1000f4;
  public static final int app_icon_arrow_up = 0x7f1000f5;
  public static final int app_icon_check = 0x7f1000f6;
  public static final int app_icon_checkbox_off = 0x7f1000f7;
  public static final int app_icon_checkbox_on = 0x7f1000f8;
  public static final int app_icon_close = 0x7f1000f9;
  public static final int app_icon_contract_checked = 0x7f1000fa;
  public static final int app_icon_contract_uncheck = 0x7f1000fb;
  public static final int app_icon_down = 0x7f1000fc;
  public static final int app_icon_download = 0x7f1000fd;
  public static final int app_icon_download_arrow = 0x7f1000fe;
  public static final int app_icon_download_cloud = 0x7f1000ff;
  public static final int app_icon_failed = 0x7f100100;
  public static final int app_icon_file = 0x7f100101;
  public static final int app_icon_head = 0x7f100102;
  public static final int app_icon_home = 0x7f100103;
  public static final int app_icon_more = 0x7f100104;
  public static final int app_icon_next = 0x7f100105;
  public static final int app_icon_prompt = 0x7f100106;
  public static final int app_icon_search = 0x7f100107;
  public static final int app_icon_success = 0x7f100108;
  public static final int app_icon_transfer_switch = 0x7f100109;
  public static final int app_icon_up = 0x7f10010a;
  public static final int app_icon_user = 0x7f10010b;
  public static final int app_icon_warning = 0x7f10010c;
  /**
   * The next field is 0x7f10010f, so 0x7f10010e is skipped between app_name and app_pic_loading.
   * The skipped number has no field in this class, so nothing here resolves to it.
   */
  public static final int app_name = 0x7f10010d;
  public static final int app_pic_loading = 0x7f10010f;
  public static final int app_pic_network = 0x7f100110;
  public static final int app_pic_nodata = 0x7f100111;
  public static final int app_radio_checked = 0x7f100112;
  public static final int app_radio_normal = 0x7f100113;
  /**
   * The stored value is an int like the others. Whatever text the name suggests is held outside
   * this class, and only the number 0x7f100114 is kept here.
   */
  public static final int appbar_scrolling_view_behavior = 0x7f100114;
  public static final int assets_icon_address = 0x7f10011e;
  public static final int assets_icon_currency_default = 0x7f10011f;
  public static final int assets_icon_doubt = 0x7f100120;
  public static final int assets_icon_eye = 0x7f100121;
  public static final int assets_icon_eye_off = 0x7f100122;
  public static final int assets_icon_scan = 0x7f100123;
  public static final int assets_icon_trash = 0x7f100124;
  /**
   * The numbering jumps again, from 0x7f100124 to 0x7f100142. The names sort the same way as the
   * numbers, with "assets" before "bottom".
   */
  public static final int bottom_sheet_behavior = 0x7f100142;
  public static final int bottomsheet_action_expand_halfway = 0x7f100143;
  public static final int camera_icon_album = 0x7f100149;
  public static final int camera_icon_flash = 0x7f10014a;
  public static final int camera_icon_flash_auto = 0x7f10014b;
  public static final int camera_icon_flash_close = 0x7f10014c;
  public static final int camera_icon_photo = 0x7f10014d;
  public static final int camera_icon_reverse = 0x7f10014e;
  /**
   * The name stands as written. It sorts between camera_icon_reverse and
   * character_counter_content_description because "cc" comes before "ch" in code-point order. Its
   * number, 0x7f100157, lies between theirs, which matches the name order.
   */
  public static final int ccontact_img_telegram = 0x7f100157;
  public static final int character_counter_content_description = 0x7f100160;
  public static final int character_counter_overflowed_content_description = 0x7f100161;
  public static final int character_counter_pattern = 0x7f100162;
  public static final int chip_text = 0x7f100166;
  public static final int clear_text_end_icon_content_description = 0x7f10016b;
  /**
   * This prefix group runs from 0x7f10017b to 0x7f100192, with a gap at 0x7f10018a between
   * loginview_logged_in_using_facebook and send_button_text.
   */
  public static final int com_facebook_device_auth_instructions = 0x7f10017b;
  public static final int com_facebook_image_download_unknown_error = 0x7f10017c;
  public static final int com_facebook_internet_permission_error_message = 0x7f10017d;
  public static final int com_facebook_internet_permission_error_title = 0x7f10017e;
  public static final int com_facebook_like_button_liked = 0x7f10017f;
  public static final int com_facebook_like_button_not_liked = 0x7f100180;
  public static final int com_facebook_loading = 0x7f100181;
  public static final int com_facebook_loginview_cancel_action = 0x7f100182;
  public static final int com_facebook_loginview_log_in_button = 0x7f100183;
  public static final int com_facebook_loginview_log_in_button_continue = 0x7f100184;
  public static final int com_facebook_loginview_log_in_button_long = 0x7f100185;
  public static final int com_facebook_loginview_log_out_action = 0x7f100186;
  public static final int com_facebook_loginview_log_out_button = 0x7f100187;
  public static final int com_facebook_loginview_logged_in_as = 0x7f100188;
  public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f100189;
  public static final int com_facebook_send_button_text = 0x7f10018b;
  public static final int com_facebook_share_button_text = 0x7f10018c;
  public static final int com_facebook_smart_device_instructions = 0x7f10018d;
  public static final int com_facebook_smart_device_instructions_or = 0x7f10018e;
  public static final int com_facebook_smart_login_confirmation_cancel = 0x7f10018f;
  public static final int com_facebook_smart_login_confirmation_continue_as = 0x7f100190;
  public static final int com_facebook_smart_login_confirmation_title = 0x7f100191;
  public static final int com_facebook_tooltip_default = 0x7f100192;
  /**
   * This is a single entry with its own prefix. It is followed by a jump to 0x7f1001a6, so the
   * numbers between 0x7f100196 and 0x7f1001a6 have no field here.
   */
  public static final int common_google_play_services_unknown_issue = 0x7f100196;
  public static final int contact_icon_customerservice = 0x7f1001a6;
  public static final int contact_img_email = 0x7f1001a7;
  public static final int contact_img_facebook = 0x7f1001a8;
  public static final int contact_img_moments = 0x7f1001a9;
  public static final int contact_img_more = 0x7f1001aa;
  public static final int contact_img_saveimg = 0x7f1001ab;
  public static final int contact_img_twitter = 0x7f1001ac;
  public static final int contact_img_wechat = 0x7f1001ad;
  public static final int contact_img_weibo = 0x7f1001ae;
  public static final int copy_toast_msg = 0x7f1001b2;
  public static final int core_no_data = 0x7f1001b4;
  /**
   * The numbers jump from 0x7f1001b4 to 0x7f100239 between core_no_data and this field. That jump
   * is the largest one so far among the listed fields.
   */
  public static final int error_icon_content_description = 0x7f100239;
  public static final int exposed_dropdown_menu_content_description = 0x7f10023e;
  public static final int fab_transformation_scrim_behavior = 0x7f10023f;
  public static final int fab_transformation_sheet_behavior = 0x7f100240;
  public static final int face_helpview_landscape_description = 0x7f100241;
  public static final int face_helpview_landscape_header = 0x7f100242;
  public static final int face_helpview_title_problems = 0x7f100243;
  public static final int face_helpview_upfront_title = 0x7f100244;
  public static final int fallback_menu_item_copy_link = 0x7f100246;
  public static final int fallback_menu_item_open_in_browser = 0x7f100247;
  public static final int fallback_menu_item_share_link = 0x7f100248;
  public static final int fcm_fallback_notification_channel_label = 0x7f100249;
  public static final int hide_bottom_view_on_scroll_behavior = 0x7f100281;
  public static final int icon_content_description = 0x7f10028a;
  public static final int icon_logo = 0x7f10028b;
  public static final int icon_trade_cny = 0x7f10028c;
  public static final int icon_trade_help = 0x7f10028d;
  public static final int icon_trade_usd = 0x7f10028e;
  /**
   * Names that use a double underscore after the prefix sort before the single-underscore names
   * further down. This is because '_' (0x5F) is lower than 'e' (0x65). For example,
   * iproov__prompt_yaw_too_low is 0x7f1002ed and iproov_error_generic is 0x7f1002ee.
   */
  public static final int iproov__authenticate = 0x7f1002b6;
  public static final int iproov__debug_text_default = 0x7f1002b7;
  public static final int iproov__enrol = 0x7f1002b8;
  public static final int iproov__error_camera = 0x7f1002b9;
  public static final int iproov__error_camera_permission_denied = 0x7f1002ba;
  public static final int iproov__error_camera_permission_denied_message = 0x7f1002bb;
  public static final int iproov__error_capture_already_active = 0x7f1002bc;
  public static final int iproov__error_device_not_supported = 0x7f1002bd;
  public static final int iproov__error_encoder = 0x7f1002be;
  public static final int iproov__error_face_detector = 0x7f1002bf;
  public static final int iproov__error_invalid_options_error = 0x7f1002c0;
  public static final int iproov__error_keystore_manager_exception = 0x7f1002c1;
  public static final int iproov__error_lighting_model = 0x7f1002c2;
  public static final int iproov__error_multi_window_mode_unsupported = 0x7f1002c3;
  public static final int iproov__error_network = 0x7f1002c4;
  public static final int iproov__error_no_listener_exception = 0x7f1002c5;
  public static final int iproov__error_server = 0x7f1002c6;
  public static final int iproov__failure_ambiguous_outcome = 0x7f1002c7;
  public static final int iproov__failure_generic_angle = 0x7f1002c8;
  public static final int iproov__failure_generic_light = 0x7f1002c9;
  public static final int iproov__failure_lighting_backlit = 0x7f1002ca;
  public static final int iproov__failure_lighting_face_too_bright = 0x7f1002cb;
  public static final int iproov__failure_lighting_flash_reflection_too_low = 0x7f1002cc;
  public static final int iproov__failure_lighting_too_dark = 0x7f1002cd;
  public static final int iproov__failure_motion_too_much_mouth_movement = 0x7f1002ce;
  public static final int iproov__failure_motion_too_much_movement = 0x7f1002cf;
  public static final int iproov__failure_user_timeout = 0x7f1002d0;
  /**
   * This is an int identifier like its neighbours. Whatever content the entry holds is not kept in
   * this class.
   */
  public static final int iproov__language_file = 0x7f1002d1;
  public static final int iproov__message_format = 0x7f1002d2;
  public static final int iproov__message_format_with_username = 0x7f1002d3;
  public static final int iproov__progress_assessing_genuine_presence = 0x7f1002d4;
  public static final int iproov__progress_assessing_liveness = 0x7f1002d5;
  public static final int iproov__progress_confirming_identity = 0x7f1002d6;
  public static final int iproov__progress_creating_identity = 0x7f1002d7;
  public static final int iproov__progress_finding_face = 0x7f1002d8;
  public static final int iproov__progress_identifying_face = 0x7f1002d9;
  public static final int iproov__progress_loading = 0x7f1002da;
  public static final int iproov__progress_streaming = 0x7f1002db;
  public static final int iproov__progress_streaming_slow = 0x7f1002dc;
  public static final int iproov__prompt_connecting = 0x7f1002dd;
  public static final int iproov__prompt_genuine_presence_align_face = 0x7f1002de;
  public static final int iproov__prompt_get_ready = 0x7f1002df;
  public static final int iproov__prompt_liveness_align_face = 0x7f1002e0;
  public static final int iproov__prompt_liveness_no_target = 0x7f1002e1;
  public static final int iproov__prompt_liveness_scan_completed = 0x7f1002e2;
  public static final int iproov__prompt_pitch_too_high = 0x7f1002e3;
  public static final int iproov__prompt_pitch_too_low = 0x7f1002e4;
  public static final int iproov__prompt_roll_too_high = 0x7f1002e5;
  public static final int iproov__prompt_roll_too_low = 0x7f1002e6;
  public static final int iproov__prompt_scanning = 0x7f1002e7;
  public static final int iproov__prompt_tap_to_begin = 0x7f1002e8;
  public static final int iproov__prompt_too_bright = 0x7f1002e9;
  public static final int iproov__prompt_too_close = 0x7f1002ea;
  public static final int iproov__prompt_too_far = 0x7f1002eb;
  public static final int iproov__prompt_yaw_too_high = 0x7f1002ec;
  public static final int iproov__prompt_yaw_too_low = 0x7f1002ed;
  /**
   * This is the first single-underscore entry of the group. It directly follows the last
   * double-underscore one, 0x7f1002ed, in both name order and number order.
   */
  public static final int iproov_error_generic = 0x7f1002ee;
  public static final int iproov_failure_generic_title = 0x7f1002ef;
  public static final int iproov_intro_gpa = 0x7f1002f0;
  public static final int iproov_intro_la = 0x7f1002f1;
  public static final int item_view_role_description = 0x7f1002f4;
  /**
   * This prefix group runs without gaps from 0x7f1002f5 to 0x7f100308. It starts after
   * item_view_role_description at 0x7f1002f4.
   */
  public static final int ixrerex_accessibility_camera_switch_to_back = 0x7f1002f5;
  public static final int ixrerex_accessibility_camera_switch_to_front = 0x7f1002f6;
  public static final int ixrerex_accessibility_flash_activate = 0x7f1002f7;
  public static final int ixrerex_accessibility_flash_deactivate = 0x7f1002f8;
  public static final int ixrerex_accessibility_loading = 0x7f1002f9;
  public static final int ixrerex_accessibility_quit_scan = 0x7f1002fa;
  public static final int ixrerex_button_cancel = 0x7f1002fb;
  public static final int ixrerex_button_continue = 0x7f1002fc;
  public static final int ixrerex_button_retry = 0x7f1002fd;
  public static final int ixrerex_button_try_again = 0x7f1002fe;
  public static final int ixrerex_error_auth_failed = 0x7f1002ff;
  public static final int ixrerex_error_cancelled_by_user = 0x7f100300;
  public static final int ixrerex_error_certificate_not_valid_anymore = 0x7f100301;
  public static final int ixrerex_error_device_is_offline = 0x7f100302;
  public static final int ixrerex_error_dialog_title = 0x7f100303;
  public static final int ixrerex_error_network_problems = 0x7f100304;
  public static final int ixrerex_error_no_camera_connection = 0x7f100305;
  public static final int ixrerex_error_startup_error = 0x7f100306;
  public static final int ixrerex_error_transaction_already_finished = 0x7f100307;
  public static final int ixrerex_scanview_refocus = 0x7f100308;
  /**
   * The next block of names runs from 0x7f10030c to 0x7f10031c. After it, the numbering skips to
   * 0x7f10031f, which is assigned to kycj_K_401 in the static block.
   */
  public static final int kyc_icon_add = 0x7f10030c;
  public static final int kyc_icon_alert = 0x7f10030d;
  public static final int kyc_icon_circle = 0x7f10030e;
  public static final int kyc_icon_failed = 0x7f10030f;
  public static final int kyc_icon_security = 0x7f100310;
  public static final int kyc_icon_success = 0x7f100311;
  public static final int kyc_icon_v1 = 0x7f100312;
  public static final int kyc_icon_v2 = 0x7f100313;
  public static final int kyc_icon_v3 = 0x7f100314;
  public static final int kyc_pic_google_failed = 0x7f100315;
  public static final int kyc_pic_google_success = 0x7f100316;
  public static final int kyc_pic_message_failed = 0x7f100317;
  public static final int kyc_pic_message_success = 0x7f100318;
  public static final int kyc_pic_mobiel_failed = 0x7f100319;
  public static final int kyc_pic_mobiel_success = 0x7f10031a;
  public static final int kyc_pic_verification_failed = 0x7f10031b;
  public static final int kyc_pic_verification_success = 0x7f10031c;
  /**
   * This field has no initializer, so it is a blank final. The static block must assign it exactly
   * once, or the class does not compile. Because it is not a constant variable, it cannot be used
   * as a switch case label or an annotation value. Reading it from another class first triggers
   * initialization of this class.
   */
  public static final int kycj_K_401;
  public static final int kycj_K_4011;
  public static final int kycj_K_4012;
  public static final int kycj_K_4013;
  public static final int kycj_K_402;
  public static final int kycj_K_4021;
  public static final int kycj_K_4022;
  public static final int kycj_K_4023;
  public static final int kycj_K_403;
  public static final int kycj_K_404;
  public static final int kycj_K_405;
  public static final int kycj_K_406;
  public static final int kycj_K_407;
  public static final int kycj_K_408;
  /**
   * Unlike its neighbours, this field is initialized here, so it is a compile-time constant.
   * Reading it does not trigger class initialization, and its value is copied into the classes
   * that use it. Its number, 0x7f10032d, sits between kycj_K_408 (0x7f10032c) and kycj_K_4091
   * (0x7f10032e), which are both assigned in the static block.
   */
  public static final int kycj_K_409 = 0x7f10032d;
  /**
   * This is a blank final. It sorts after kycj_K_409 because the shorter name comes first when one
   * name is a prefix of the other. In the same way, kycj_K_401 comes before kycj_K_4011.
   */
  public static final int kycj_K_4091;
  public static final int kycj_K_410;
  public static final int kycj_K_411;
  public static final int kycj_K_4111;
  public static final int kycj_K_4112;
  public static final int kycj_K_4113;
  public static final int kycj_K_412;
  public static final int kycj_K_413;
  /**
   * This is assigned 0x7f100336 in the static block, between kycj_K_413 (0x7f100335) and
   * kycj_K_414 (0x7f100337). The numbers follow the names because the names first differ at '3'
   * versus '4'.
   */
  public static final int kycj_K_413_more;
  public static final int kycj_K_414;
  public static final int kycj_K_415;
  public static final int kycj_K_416;
  public static final int kycj_K_417;
  /**
   * The uppercase K names all sort before this lowercase name, since 'K' (0x4B) is lower than 'c'
   * (0x63). That is why kycj_K_417 ends at 0x7f10033a and this field takes 0x7f10033b.
   */
  public static final int kycj_continue = 0x7f10033b;
  public static final int kycj_current_level = 0x7f10033c;
  public static final int kycj_id_verification_step1_desc = 0x7f10033d;
  public static final int kycj_id_verification_step2_desc = 0x7f10033e;
  public static final int kycj_id_verification_step3_desc = 0x7f10033f;
  public static final int kycj_identity_verification = 0x7f100340;
  public static final int kycj_identity_verification_desc = 0x7f100341;
  public static final int kycj_kyc_verified = 0x7f100342;
  /**
   * This is a blank final that sits between two constants. The static block gives it 0x7f100343,
   * one above kycj_kyc_verified (0x7f100342) and one below kycj_level_0_desc (0x7f100344). Unlike
   * those two, it is read from the class after initialization rather than copied into callers.
   */
  public static final int kycj_kyc_verifying;
  public static final int kycj_level_0_desc = 0x7f100344;
  public static final int kycj_level_0_title = 0x7f100345;
  public static final int kycj_level_1_desc = 0x7f100346;
  public static final int kycj_level_1_title = 0x7f100347;
  /**
   * This is a blank final. Like kycj_verify_now, it is assigned in the static block and continues
   * the run after kycj_level_1_title (0x7f100347).
   */
  public static final int kycj_level_format;
  public static final int kycj_verify_now;
  /**
   * The numbering resumes at 0x7f100358 after kycj_verify_now at 0x7f100349. The numbers in
   * between have no field here.
   */
  public static final int load_failure = 0x7f100358;
  /**
   * This prefix group runs without gaps from 0x7f1003b4 to 0x7f1003c7. It is followed by a related
   * prefix group starting at 0x7f1003d2.
   */
  public static final int material_clock_display_divider = 0x7f1003b4;
  public static final int material_clock_toggle_content_description = 0x7f1003b5;
  public static final int material_hour_selection = 0x7f1003b6;
  public static final int material_hour_suffix = 0x7f1003b7;
  public static final int material_minute_selection = 0x7f1003b8;
  public static final int material_minute_suffix = 0x7f1003b9;
  public static final int material_motion_easing_accelerated = 0x7f1003ba;
  public static final int material_motion_easing_decelerated = 0x7f1003bb;
  public static final int material_motion_easing_emphasized = 0x7f1003bc;
  public static final int material_motion_easing_linear = 0x7f1003bd;
  public static final int material_motion_easing_standard = 0x7f1003be;
  public static final int material_slider_range_end = 0x7f1003bf;
  public static final int material_slider_range_start = 0x7f1003c0;
  public static final int material_timepicker_am = 0x7f1003c1;
  public static final int material_timepicker_clock_mode_description = 0x7f1003c2;
  public static final int material_timepicker_hour = 0x7f1003c3;
  public static final int material_timepicker_minute = 0x7f1003c4;
  public static final int material_timepicker_pm = 0x7f1003c5;
  public static final int material_timepicker_select_time = 0x7f1003c6;
  public static final int material_timepicker_text_input_mode_description = 0x7f1003c7;
  /**
   * This prefix group runs without gaps from 0x7f1003d2 to 0x7f1003f4, with the names in order.
   */
  public static final int mtrl_badge_numberless_content_description = 0x7f1003d2;
  public static final int mtrl_chip_close_icon_content_description = 0x7f1003d3;
  public static final int mtrl_exceed_max_badge_number_content_description = 0x7f1003d4;
  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1003d5;
  public static final int mtrl_picker_a11y_next_month = 0x7f1003d6;
  public static final int mtrl_picker_a11y_prev_month = 0x7f1003d7;
  public static final int mtrl_picker_announce_current_selection = 0x7f1003d8;
  public static final int mtrl_picker_cancel = 0x7f1003d9;
  public static final int mtrl_picker_confirm = 0x7f1003da;
  public static final int mtrl_picker_date_header_selected = 0x7f1003db;
  public static final int mtrl_picker_date_header_title = 0x7f1003dc;
  public static final int mtrl_picker_date_header_unselected = 0x7f1003dd;
  public static final int mtrl_picker_day_of_week_column_header = 0x7f1003de;
  public static final int mtrl_picker_invalid_format = 0x7f1003df;
  public static final int mtrl_picker_invalid_format_example = 0x7f1003e0;
  public static final int mtrl_picker_invalid_format_use = 0x7f1003e1;
  public static final int mtrl_picker_invalid_range = 0x7f1003e2;
  public static final int mtrl_picker_navigate_to_year_description = 0x7f1003e3;
  public static final int mtrl_picker_out_of_range = 0x7f1003e4;
  public static final int mtrl_picker_range_header_only_end_selected = 0x7f1003e5;
  public static final int mtrl_picker_range_header_only_start_selected = 0x7f1003e6;
  public static final int mtrl_picker_range_header_selected = 0x7f1003e7;
  public static final int mtrl_picker_range_header_title = 0x7f1003e8;
  public static final int mtrl_picker_range_header_unselected = 0x7f1003e9;
  public static final int mtrl_picker_save = 0x7f1003ea;
  public static final int mtrl_picker_text_input_date_hint = 0x7f1003eb;
  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1003ec;
  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1003ed;
  public static final int mtrl_picker_text_input_day_abbr = 0x7f1003ee;
  public static final int mtrl_picker_text_input_month_abbr = 0x7f1003ef;
  public static final int mtrl_picker_text_input_year_abbr = 0x7f1003f0;
  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1003f1;
  public static final int mtrl_picker_toggle_to_day_selection = 0x7f1003f2;
  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1003f3;
  public static final int mtrl_picker_toggle_to_year_selection = 0x7f1003f4;
  /**
   * This field, at 0x7f1003fd, is followed directly by the next prefix group starting at
   * 0x7f1003fe.
   */
  public static final int net_error = 0x7f1003fd;
  /**
   * This is the longest unbroken run in the class, from 0x7f1003fe to 0x7f100449. The
   * "accessibility" name comes before "automation" because 'c' sorts before 'u'.
   */
  public static final int netverify_accessibility_nfc_description_start = 0x7f1003fe;
  public static final int netverify_automation_confirmation = 0x7f1003ff;
  public static final int netverify_automation_country_list = 0x7f100400;
  public static final int netverify_automation_error = 0x7f100401;
  public static final int netverify_automation_help = 0x7f100402;
  public static final int netverify_automation_help_face = 0x7f100403;
  public static final int netverify_automation_scan = 0x7f100404;
  public static final int netverify_automation_scan_nfc = 0x7f100405;
  public static final int netverify_automation_scan_options = 0x7f100406;
  public static final int netverify_automation_submission = 0x7f100407;
  public static final int netverify_automation_success = 0x7f100408;
  public static final int netverify_back = 0x7f100409;
  public static final int netverify_countrylist_empty = 0x7f10040a;
  public static final int netverify_countrylist_title = 0x7f10040b;
  public static final int netverify_document_variant_other = 0x7f10040c;
  public static final int netverify_document_variant_plastic = 0x7f10040d;
  public static final int netverify_documenttype_driverlicense = 0x7f10040e;
  public static final int netverify_documenttype_idcard = 0x7f10040f;
  public static final int netverify_documenttype_passport = 0x7f100410;
  public static final int netverify_documenttype_visa = 0x7f100411;
  public static final int netverify_front = 0x7f100412;
  public static final int netverify_helpview_description_usdl_fallback = 0x7f100413;
  public static final int netverify_helpview_fallback = 0x7f100414;
  public static final int netverify_helpview_fallback_barcode = 0x7f100415;
  public static final int netverify_helpview_full_description = 0x7f100416;
  public static final int netverify_helpview_full_description_barcode = 0x7f100417;
  public static final int netverify_helpview_full_description_card = 0x7f100418;
  public static final int netverify_helpview_full_description_template = 0x7f100419;
  public static final int netverify_helpview_progress_text = 0x7f10041a;
  public static final int netverify_helpview_small_description = 0x7f10041b;
  public static final int netverify_helpview_small_description_barcode = 0x7f10041c;
  public static final int netverify_helpview_small_description_card = 0x7f10041d;
  public static final int netverify_helpview_small_description_template = 0x7f10041e;
  public static final int netverify_helpview_small_title_capture = 0x7f10041f;
  public static final int netverify_helpview_small_title_scan = 0x7f100420;
  public static final int netverify_helpview_usdl_fallback_continue = 0x7f100421;
  public static final int netverify_inside = 0x7f100422;
  public static final int netverify_nfc_description_extracting = 0x7f100423;
  public static final int netverify_nfc_description_start_other = 0x7f100424;
  public static final int netverify_nfc_description_start_us = 0x7f100425;
  public static final int netverify_nfc_enable_dialog_text = 0x7f100426;
  public static final int netverify_nfc_enable_dialog_title = 0x7f100427;
  public static final int netverify_nfc_general_error_dialog_text = 0x7f100428;
  public static final int netverify_nfc_general_error_dialog_title = 0x7f100429;
  public static final int netverify_nfc_header_extracting = 0x7f10042a;
  public static final int netverify_nfc_header_finish = 0x7f10042b;
  public static final int netverify_nfc_header_start = 0x7f10042c;
  public static final int netverify_nfc_requestview_button_text = 0x7f10042d;
  public static final int netverify_nfc_tag_lost_dialog_text = 0x7f10042e;
  public static final int netverify_nfc_view_title = 0x7f10042f;
  public static final int netverify_outside = 0x7f100430;
  public static final int netverify_scan_options_country_selection = 0x7f100431;
  public static final int netverify_scan_options_country_selection_lock = 0x7f100432;
  public static final int netverify_scan_options_select_country = 0x7f100433;
  public static final int netverify_scan_options_subtitle_type = 0x7f100434;
  public static final int netverify_scanview_analyzing_biometrics = 0x7f100435;
  public static final int netverify_scanview_legal_hint_deu_id_paper = 0x7f100436;
  public static final int netverify_scanview_legal_hint_deu_id_plastic = 0x7f100437;
  public static final int netverify_scanview_legal_hint_deu_passport = 0x7f100438;
  public static final int netverify_scanview_legal_hint_kor = 0x7f100439;
  public static final int netverify_scanview_legal_hint_nld = 0x7f10043a;
  public static final int netverify_scanview_retake = 0x7f10043b;
  public static final int netverify_scanview_snackbar_check = 0x7f10043c;
  public static final int netverify_scanview_snackbar_check_confirmation = 0x7f10043d;
  public static final int netverify_scanview_snackbar_check_face_on_back = 0x7f10043e;
  public static final int netverify_scanview_snackbar_check_process_error = 0x7f10043f;
  public static final int netverify_scanview_snackbar_progress = 0x7f100440;
  public static final int netverify_scanview_title = 0x7f100441;
  public static final int netverify_scanview_title_check = 0x7f100442;
  public static final int netverify_scanview_title_face = 0x7f100443;
  public static final int netverify_upload_error = 0x7f100444;
  public static final int netverify_upload_progress = 0x7f100445;
  public static final int netverify_upload_progress_description = 0x7f100446;
  public static final int netverify_upload_successful = 0x7f100447;
  public static final int netverify_use_back_side_of_card = 0x7f100448;
  public static final int netverify_use_front_side_of_card = 0x7f100449;
  /**
   * The numbers jump from 0x7f100449 to 0x7f10044f between the previous group and this field.
   */
  public static final int no_more_data = 0x7f10044f;
  public static final int password_toggle_content_description = 0x7f100469;
  /**
   * These four path_ names run without gaps from 0x7f10046b to 0x7f10046e, after
   * password_toggle_content_description at 0x7f100469.
   */
  public static final int path_password_eye = 0x7f10046b;
  public static final int path_password_eye_mask_strike_through = 0x7f10046c;
  public static final int path_password_eye_mask_visible = 0x7f10046d;
  public static final int path_password_strike_through = 0x7f10046e;
  /**
   * This is a single entry at 0x7f1004ae. The next listed number, for search_menu_title, is
   * 0x7f1004b6.
   */
  public static final int scan_icon_angle = 0x7f1004ae;
  public static final int search_menu_title = 0x7f1004b6;
  public static final int status_bar_notification_info_overflow = 0x7f100501;
  /**
   * The selected and unselected pairs alternate in name order, from 0x7f100506 to 0x7f10050d. Each
   * unselected id is one above its selected partner. For example, tab_icon_home_selected is
   * 0x7f100508 and tab_icon_home_unselected is 0x7f100509.
   */
  public static final int tab_icon_balance_selected = 0x7f100506;
  public static final int tab_icon_balance_unselected = 0x7f100507;
  public static final int tab_icon_home_selected = 0x7f100508;
  public static final int tab_icon_home_unselected = 0x7f100509;
  public static final int tab_icon_market_selected = 0x7f10050a;
  public static final int tab_icon_market_unselected = 0x7f10050b;
  public static final int tab_icon_trade_selected = 0x7f10050c;
  public static final int tab_icon_trade_unselected = 0x7f10050d;
  /**
   * This prefix group runs without gaps from 0x7f100529 to 0x7f100532.
   */
  public static final int trade_icon_favorite = 0x7f100529;
  public static final int trade_icon_favorite_selected = 0x7f10052a;
  public static final int trade_icon_filter = 0x7f10052b;
  public static final int trade_icon_kline = 0x7f10052c;
  public static final int trade_icon_maximize = 0x7f10052d;
  public static final int trade_icon_minimize = 0x7f10052e;
  public static final int trade_icon_minus = 0x7f10052f;
  public static final int trade_icon_plus = 0x7f100530;
  public static final int trade_icon_share = 0x7f100531;
  public static final int trade_icon_triangle = 0x7f100532;
  /**
   * The last prefix group starts at 0x7f1005d5, well above trade_icon_triangle at 0x7f100532.
   */
  public static final int zxing_app_name = 0x7f1005d5;
  public static final int zxing_button_ok = 0x7f1005d6;
  public static final int zxing_msg_camera_framework_bug = 0x7f1005d7;
  /**
   * 0x7f1005d8 is the highest number declared in this class.
   */
  public static final int zxing_msg_default_status = 0x7f1005d8;

  // These ids are assigned at class initialization, so they are not compile-time constants.
  static {
    // Every field without an initializer must be assigned here exactly once. A missing or repeated
    // assignment stops compilation. Each right-hand side is a plain literal, so the order of the
    // lines has no effect on the values. The JVM runs this block once, the first time a
    // non-constant field of the class is read, and finishes it before any of these values can be
    // seen by other code.
    kycj_K_401 = 0x7f10031f;
    kycj_K_4011 = 0x7f100320;
    kycj_K_4012 = 0x7f100321;
    kycj_K_4013 = 0x7f100322;
    kycj_K_402 = 0x7f100323;
    kycj_K_4021 = 0x7f100324;
    kycj_K_4022 = 0x7f100325;
    kycj_K_4023 = 0x7f100326;
    kycj_K_403 = 0x7f100327;
    kycj_K_404 = 0x7f100328;
    kycj_K_405 = 0x7f100329;
    kycj_K_406 = 0x7f10032a;
    kycj_K_407 = 0x7f10032b;
    kycj_K_408 = 0x7f10032c;
    // kycj_K_409 is not assigned here, because its declaration already gives it a value, and a
    // final field cannot be assigned twice. This field therefore follows it at 0x7f10032e.
    kycj_K_4091 = 0x7f10032e;
    kycj_K_410 = 0x7f10032f;
    kycj_K_411 = 0x7f100330;
    kycj_K_4111 = 0x7f100331;
    kycj_K_4112 = 0x7f100332;
    kycj_K_4113 = 0x7f100333;
    kycj_K_412 = 0x7f100334;
    kycj_K_413 = 0x7f100335;
    // 0x7f100336 fits between the values assigned to kycj_K_413 and kycj_K_414. This keeps the
    // name order and number order matching, as they do across the kycj_K fields.
    kycj_K_413_more = 0x7f100336;
    kycj_K_414 = 0x7f100337;
    kycj_K_415 = 0x7f100338;
    kycj_K_416 = 0x7f100339;
    kycj_K_417 = 0x7f10033a;
    // These last three assignments fill the gaps left among the kycj_ constants: 0x7f100343, then
    // 0x7f100348 and 0x7f100349. They sit next to 0x7f100342, 0x7f100344 and 0x7f100347 above.
    kycj_kyc_verifying = 0x7f100343;
    kycj_level_format = 0x7f100348;
    kycj_verify_now = 0x7f100349;
  }

  /**
   * Being private, this constructor can only be called from inside this class, and the shown code
   * never calls it. As a result, the fields are only ever reached through the class itself.
   */
  private R$string() {
  }
}
