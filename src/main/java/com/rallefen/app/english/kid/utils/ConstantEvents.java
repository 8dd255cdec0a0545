/*
 * Holds the string event names and parameter keys that other code reads and passes on, gathered as
 * public static fields on one class with no logic of its own. Only the value reaches whatever
 * receives it; the Java name does not, so renaming a field changes nothing downstream, while
 * editing a value does. None of the fields is final, so any class can reassign one at runtime, and
 * every later read anywhere then sees the new string. The file's own comments split the fields
 * into groups by screen or flow.
 */
package com.rallefen.app.english.kid.utils;

public class ConstantEvents {
    /**
     * These fields are not constant expressions because they are non-final, so a switch cannot use
     * them as case labels; compare them with equals instead.
     */
    public static  String UNIT_TYPE = "unit_type";
    /**
     * Most CLICK_ values start with "c_", as CLICK_LESSON_1 to CLICK_LESSON_3 do, and they differ
     * only in their final digit.
     */
    public static String CLICK_LESSON_1 = "c_bai_tap_1";
    public static String CLICK_LESSON_2 = "c_bai_tap_2";
    public static String CLICK_LESSON_3 = "c_bai_tap_3";
    public static String LESSON_SOURCE = "lesson_source";
    public static String LOGIN_STATUS = "dang_nhap";
    public static String RATE_APP = "rate_app";
    public static String ACTIVE_ACC_STATUS = "kich_hoat_tai_khoan";
    public static String CLICK_ACTIVE_ACC = "c_kich_hoat_tai_khoan";
    public static String SEND_PASS = "gui_mat_khau";
    public static String ACTIVE_CODE_STATUS = "ma_kich_hoat";
    public static String CLICK_CODE_ACTIVE = "c_ma_kich_hoat";
    public static String CLICK_VIDEO_CLOSE = "c_video_close";
    public static String CLICK_AVATAR = "c_icon_Avatar";
    public static String CLICK_MENU = "c_menu";
    public static String CLICK_HOME_NOTYFY = "c_notification";
    public static String CLICK_HOME_TOP_BANNER = "c_top_banner";
    public static String CLICK_TIEN_TRINH_HOC = "c_tien_trinh_hoc";
    public static String CLICK_KHOA_HOC = "c_khoa_hoc";
    public static String CLICK_LEARN_FW = "c_theo_doi_viec_hoc";
    public static String CLICK_CHAMPION_LEAGUE = "c_champion_league";
    public static String CLICK_BXH = "c_bang_xep_hang";
    public static String CLICK_DK_VIP = "c_dang_ky_VIP";
    public static String CLICK_VIP_1 = "c_goi_1_nam";
    public static String CLICK_VIP_2 = "c_goi_2_nam";
    public static String CLICK_VIP_3 = "c_goi_3_nam";
    public static String CLICK_FEEDBACK = "c_gop_y_Rallefen";
    public static String CLICK_CHANGE_INFO = "c_thay_doi_thong_tin";
    public static String CLICK_PLAY_VIDEO = "c_video_play";
    /**
     * Unlike its CLICK_ neighbours, this value is the bare word "lesson" with no "c_" prefix, so a
     * prefix match on "c_" does not catch it.
     */
    public static String CLICK_LESSON = "lesson";
    public static String CLICK_QUICK_LESSON = "c_quick_lesson";
    public static String CLICK_PRE_CONFIDENT = "c_tu_tin_thuyet_trinh";

    //event onboarding
    public static String ONBOARD_KICHHOAT = "onboarding_kichhoattaikhoan";
    /**
     * Every value in this group starts with "onboarding_" followed by a lower-case tail with no
     * further underscores.
     */
    public static String ONBOARD_DANGKY = "onboarding_dangky";
    public static String ONBOARD_DANGNHAP = "onboarding_dangnhap";

    //event dang ky
    public static String DANGKY_CTA_CLICK = "dangky_cta_click";
    /**
     * The value ends in "_state". Each group from here to the activation-code block has a key with
     * that suffix next to its cta_click event.
     */
    public static String KEY_PARAM_CTA_DANGKY = "dangky_state";
    public static String BACK_DANGKY = "dangky_back";

    public static String DANGKY_DIRECT_DANGNHAP = "dangky_direct_dangnhap";

    /**
     * DANGKY_POPUP_DESAU, DANGKY_POPUP_TUVAN and KEY_PARAM_POPUP_TUVAN all have values starting
     * with "dangky_popup_", so a filter on that prefix matches all three.
     */
    public static String DANGKY_POPUP_DESAU = "dangky_popup_desau";
    public static String DANGKY_POPUP_TUVAN = "dangky_popup_tuvan";
    public static String KEY_PARAM_POPUP_TUVAN = "dangky_popup_state";

    //event dang nhap
    public static String DANGNHAP_CTA_CLICK = "dangnhap_cta_click";
    /**
     * The field name ends in _PARAM while its value ends in _state. Key fields are named
     * differently from group to group (KEY_PARAM_ prefix, _PARAM suffix, _param suffix), so trace
     * a key by its value rather than its name.
     */
    public static String DANGNHAP_CTA_PARAM = "dangnhap_state";
    public static String DANGNHAP_BACK = "dangnhap_back";
    public static String DANGNHAP_QUENMATKHAU = "dangnhap_quenmatkhau";
    public static String DANGNHAP_DIRECT_DANGKY = "dangnhap_direct_dangky";
    public static String DANGNHAP_NHOMATKHAU = "dangnhap_nhomatkhau";

    //event quên mật khẩu
    public static String QUENMATKHAU_CTA_GUI_CLICK = "quenmatkhau_cta_gui_click";
    /**
     * This value has the same form as the other keys, group word plus "_state", and does not
     * repeat the "cta_gui" part of the event name beside it.
     */
    public static String QUENMATKHAU_CTA_GUI_PARAM = "quenmatkhau_state";
    public static String QUENMATKHAU_BACK = "quenmatkhau_back";

    //event kích hoạt
    public static String KICHHOAT_CTA_CLICK = "kichhoat_cta_click";
    public static String KEY_PARAM_KICHHOAT_CTA_CLICK = "kichhoat_state";
    public static String KICHHOAT_BACK = "kichhoat_back";
    /**
     * The event value keeps an underscore between kichhoat and thongtin, but its key
     * "kichhoatthongtin_state" does not, so the two cannot be built from one shared prefix.
     */
    public static String KICHHOAT_THONGTIN_CTA_CLICK = "kichhoat_thongtin_cta_click";
    public static String KICHHOAT_THONGTIN_CTA_CLICK_PARAM = "kichhoatthongtin_state";
    public static String KICHHOAT_THONGTIN_BACK = "kichhoat_thongtin_back";
    public static String KICHHOAT_HUONGDAN = "kichhoat_huongdan";

    // các param của mã kích hoạt
    public static String makichhoat_state_param = "makichhoat_state";
    /**
     * From here most fields are named in lower case to match their values. The _param suffix is
     * the exception, because the value drops it: makichhoat_state_param holds "makichhoat_state".
     */
    public static String makichhoat_cta = "makichhoat_cta";
    public static String makichhoat_back = "makichhoat_back";

    // các param của vip
    public static String vip_type_param = "vip_type";
    /**
     * vip_type_param follows the same rule and holds "vip_type". The other four values here share
     * the "vip_" prefix.
     */
    public static String vip_back = "vip_back";
    public static String vip_cta_cungcap = "vip_cta_cungcap";
    public static String vip_cta_mua = "vip_cta_mua";
    public static String vip_cta_dathang = "vip_cta_dathang";

    //các param của sticker
    public static String sticker_back = "sticker_back";
    /**
     * This holds the same string as STICKER_DETAIL further down, so either field gives an
     * identical value and the two cannot be told apart by what they carry.
     */
    public static String sticker_detail = "sticker_detail";



    /**
     * The value carries a "_new" suffix that the field name lacks.
     */
    public static String COMPETITION = "competition_new";
    /**
     * The score-bucket values below cover 0 to 100 with no gaps or overlaps: 100, 81–99, 71–80,
     * 61–70, 51–60, 31–50, 11–30, 1–10 and 0.
     */
    public static String FULL_100_POINT = "100_diem";
    /**
     * Each LESS_n_POINT name gives only the bucket's upper bound, while its value gives both ends.
     * A score of 75 falls in LESS_80_POINT ("71_80_diem"), and so does 80, while 81 moves to
     * LESS_99_POINT.
     */
    public static String LESS_99_POINT = "81_99_diem";
    public static String LESS_80_POINT = "71_80_diem";
    public static String LESS_70_POINT = "61_70_diem";
    public static String LESS_60_POINT = "51_60_diem";
    public static String LESS_50_POINT = "31_50_diem";
    public static String LESS_30_POINT = "11_30_diem";
    public static String LESS_10_POINT = "1_10_diem";
    /**
     * A score of 0 belongs here rather than in LESS_10_POINT, whose range starts at 1.
     */
    public static String ZERO_POINT = "0_diem";

    public static String EXIT_GAME_UNFINISH = "game_unfinish";

    public static String HIDE_BACK = "hide_back_button";


    /**
     * The record-permission values share no common prefix. This one starts with "log_", four use
     * "ghiam_", and the two _API fields are plain "accept_record" and "reject_record".
     */
    public static String LOG_PER_RECORD = "log_permission_record";
    public static String LOG_COUNT_PER_RECORD = "ghiam_request";
    public static String LOG_ACCEPT_RECORD = "ghiam_accept";
    public static String LOG_CANCEL_RECORD = "ghiam_cancel";
    public static String LOG_ACCEPT_RECORD_API = "accept_record";
    public static String LOG_REJECT_RECORD_API = "reject_record";
    public static String LOG_NO_ACCESS_RECORD = "ghiam_noaccess";

    public static String STICKER_CLICK = "sticker_click";

    public static String CLICK_SUBTITLE_VIDEO_EASY = "c_video_subtitle_easy";
    public static String CLICK_SUBTITLE_VIDEO_DIFFICULT = "c_video_subtitle_diffcult";
    public static String NOT_SUPPORT_ISPEAK = "khong_ho_tro_giong_noi_ispeak";

    // param notification
    public static String SCREEN_NOTIFY = "screen_notify";
    /**
     * These three values are short plain words with no group prefix, unlike most values in the
     * file.
     */
    public static String SCREEN_NOTIFY_REGISTER = "register";
    public static String SCREEN_NOTIFY_LOGIN = "login";
    public static String SCREEN_NOTIFY_REGISTER_INFO = "register_info";

    public static String USER_NAME_SUGGEST = "user_name_sugest";
    public static String PHONE_SUGGEST = "phone_sugest";

    /**
     * The three trial values share the "trial_" prefix; the duration appears only in the Java
     * names, not in the strings.
     */
    public static String CLICK_TRIAL_7DAY = "trial_btn_click";
    public static String CLICK_TRIAL_7DAY_PHONE = "trial_phone_click";
    public static String CLICK_TRIAL_7DAY_SUCCESS = "trial_phone_success";

    /**
     * The first five values in this block end in "_event"; REGISTER_FREE_SUCCESS and
     * SCREEN_REGISTER_FREE do not.
     */
    public static String HOME_SCREEN_CLICK = "home_screen_event";
    public static String MENU_CLICK = "menu_click_event";
    public static String LESSON_SCREEN_EVENT = "lesson_screen_event";
    public static String REGISTER_SCREEN_CLICK = "dang_ky_screen_event";
    public static String VIP_SCREEN_CLICK = "dang_ky_vip_screen_event";
    public static String REGISTER_FREE_SUCCESS = "dang_ky_hoc_thu_thanh_cong";
    public static String SCREEN_REGISTER_FREE = "screen_register_free";

    public static String PERMISSION_NOTYFI = "allow_notification_android";

    public static String CLICK_LOGIN = "c_dang_nhap";
    public static String CLICK_REGISTER = "c_dang_ky_tai_khoan";
    /**
     * The value starts with a capital S. String comparison is case-sensitive, so
     * "success_activation" would not match it.
     */
    public static String ACTIVE_SUCCESS = "Success_activation";

    /**
     * These three values are Vietnamese display text with spaces and diacritics, unlike the
     * underscore-joined ASCII values elsewhere. They match only text with exactly the same
     * accented characters.
     */
    public static String IMPROVE_LESSON = "Cải thiện điểm số";
    public static String NEW_LESSON = "Mới";
    public static String DONE_NOW_LESSON = "Hoàn thành ngay";

    public static String VIEW_SCREEN_RANK = "dashboard";
    public static String DASHBOARD_PROFILE = "dashboard_click_profile";
    /**
     * Most fields from here carry a TAG_ prefix, and their values are single lower-case words or
     * snake_case phrases.
     */
    public static String TAG_CHOSE_PRODUCT = "chose_product";
    public static String TAG_CHANGE_PROFILE = "change_profile";

    public static String TAG_STICKER = "sticker";
    public static String TAG_DETAIL_STICKER = "detail_sticker";

    public static String TAG_COURSE_LIST = "course_list";
    //live class
    public static String TAG_LIVE_CLASS = "live_class";
    public static String TAG_LIVE_CLASS_CURRENT = "live_class|_current";
    public static String TAG_DETAIL_LIVE_CLASS = "detail_live_class";
    public static String TAG_PRACTICE_TASK = "practice_task";


    //phone type
    public static String TAG_PROFILE = "profile";
    public static String TAG_CHANGE_INFO = "change_info";

    //course_type
    public static String TAG_LEARN_NEW_WORD = "learn_new_word";
    public static String TAG_INSTRUCTION = "instruction";
    public static String TAG_LESSON_EXTEND = "lesson_extend";

    public static String TAG_CHAMPION = "champion";
    public static String TAG_RANKING = "ranking";
    public static String TAG_SONG = "song";
    public static String TAG_VOCAL = "vocal";
    //setting type
    public static String TAG_INTRO = "intro";
    public static String TAG_SETTING = "setting";

    //friend type
    public static String TAG_FRIEND_PROFILE = "friend_profile";
    public static String TAG_TEACH_PROFILE = "teacher_profile";
    public static String TAG_UNIT_LIST_COMMENT = "unit_list_comment";

    /**
     * Values need not match names: TAG_GAME holds the plural "games", as TAG_STORY below holds
     * "stories".
     */
    public static String TAG_GAME = "games";
    public static String TAG_LIVE_CLASS_PUBLIC_LIST = "live_class_public_list";
    public static String TAG_NOTIFY = "notification";
    public static String TAG_NOTIFY_DETAIL = "notify_detail";

    public static String TAG_PAYMENT_INFO = "payment_info";
    public static String TAG_PAYMENT_CONFIRM = "payment_confirm";

    public static String TAG_VIDEO = "video";
    public static String TAG_STORY = "stories";
    public static String TAG_LISTENING = "listening";

    public static String END_LESSON = "end_lesson";
    public static String START_LESSON = "start_lesson";


    /**
     * The LN1 to LN4 fields come in threes for each number: a lower-case notification_LNn_type
     * value, and Notification_LNn_count and Notification_LNn_click values with a capital N.
     */
    public static String popup_type = "popup_type";
    public static String notification_back = "notification_back";
    public static String notification_detail = "notification_detail";
    public static String notification_LN1_type = "notification_LN1_type";
    public static String notification_LN2_type = "notification_LN2_type";
    public static String notification_LN3_type = "notification_LN3_type";
    public static String notification_LN4_type = "notification_LN4_type";
    /**
     * The capital N is part of these strings, so under case-sensitive comparison they differ from
     * the lower-case notification_ values.
     */
    public static String Notification_LN2_count = "Notification_LN2_count";
    public static String Notification_LN2_click = "Notification_LN2_click";
    public static String Notification_LN1_count = "Notification_LN1_count";
    public static String Notification_LN1_click = "Notification_LN1_click";
    public static String Notification_LN3_count = "Notification_LN3_count";
    public static String Notification_LN3_click = "Notification_LN3_click";
    public static String Notification_LN4_count = "Notification_LN4_count";
    public static String Notification_LN4_click = "Notification_LN4_click";
    public static String notification_click = "notification_click";
    public static String course_lesson_learn = "course_lesson_learn";
    public static String cource_lesson_learn_close = "cource_lesson_learn_close";

    /**
     * All six values start with "tsdq_". The first five continue with "pu_", while the last uses
     * "popup_" instead.
     */
    public static String tsdq_pu_tientrinh_view = "tsdq_pu_tientrinh_view";
    public static String tsdq_pu_tientrinh_doiqua_click = "tsdq_pu_tientrinh_doiqua_click";
    public static String tsdq_pu_htbh_view = "tsdq_pu_htbh_view";
    public static String tsdq_pu_htbh_doiqua_click = "tsdq_pu_htbh_doiqua_click";
    public static String tsdq_pu_htbh_hoctiep_click = "tsdq_pu_htbh_hoctiep_click";
    public static String tsdq_popup_close = "tsdq_popup_close";

    public static String video_turn = "video_turn";
    public static String micro_turn = "micro_turn";

    public static String home_sticker = "home_sticker";
    /**
     * These three values differ only in their final digit, as CLICK_LEARN_3CLASS to
     * CLICK_LEARN_5CLASS further down do with lop_3 to lop_5.
     */
    public static String home_course_3 = "home_course_3";
    public static String home_course_4 = "home_course_4";
    public static String home_course_5 = "home_course_5";
    public static String home_course_thuyettrinh = "home_course_thuyettrinh";

    public static String home_bhdx = "home_bhdx";
    public static String home_hddx = "home_hddx";


    /**
     * Every value in this block starts with "menu_" except man_hinh_giftshop at its end.
     */
    public static String menu_thongtincanhan = "menu_thongtincanhan";
    public static String menu_thaydoithongtin = "menu_thaydoithongtin";
    public static String menu_c1 = "menu_c1";
    public static String menu_course = "menu_course";
    public static String menu_gioithieu = "menu_gioithieu";
    public static String menu_theodoiviechoc = "menu_theodoiviechoc";

    public static String menu_liveclass = "menu_liveclass";
    public static String menu_bxh = "menu_bxh";
    public static String menu_gopyedupia = "menu_gopyedupia";
    public static String menu_videotongket = "menu_videotongket";
    public static String menu_cuocthi = "menu_cuocthi";
    public static String menu_vip = "menu_vip";
    public static String menu_chinhsachmuahang = "menu_chinhsachmuahang";
    public static String menu_makichhoat = "menu_makichhoat";
    public static String man_hinh_giftshop = "man_hinh_giftshop";

    public static String course_back = "course_back";

    public static String NEW_LIVE_CLASS = "new_live_class";
    public static String TYPE_HDDX = "type_hddx";
    public static String CLICK_HDDX = "click_hddx";

    /**
     * Like the other _param fields, the value drops that suffix and holds "hddx_type".
     */
    public static String hddx_type_param = "hddx_type";

    public static String OPEN_VIDEO_CALL = "open_video_call";
    public static String ACCEPT_VIDEO_CALL = "accept_video_call";
    /**
     * This holds the same string as CLICK_VIDEO_CLOSE, so either field gives "c_video_close".
     */
    public static String CLICK_CLOSE_VIDEO = "c_video_close";
    public static String CLICK_LIVE_CLASS = "c_live_class";

    public static String CLICK_FINISH_STEP_2 = "c_finish_step_2";
    public static String CLICK_FINISH_STEP_3 = "c_finish_step_3";

    /**
     * These six values pair micro and video with view, fail and success, and the capital P is part
     * of each string.
     */
    public static String Permission_micro_view = "Permission_micro_view";
    public static String Permission_video_view = "Permission_video_view";
    public static String Permission_micro_fail = "Permission_micro_fail";
    public static String Permission_video_fail = "Permission_video_fail";
    public static String Permission_micro_success = "Permission_micro_success";
    public static String Permission_video_success = "Permission_video_success";

    public static String AB_REGISTER = "ab_registerform";

    public static String unit_expand = "unit_expand";

    public static String home_sidebar_expand = "home_sidebar_expand";

    public static String CLICK_SEND_PASS = "request_gui_mat_khau";

    public static String STATE_ACCEPT = "state_accept";
    public static String LIVE_CLASS_CLICK = "liveclass_click_video";
    public static String LIVE_CLASS_SCREEN = "live_class_screen";

    public static String STICKER_LIST = "sticker_list";
    public static String STICKER_DETAIL = "sticker_detail";

    public static String CLICK_LEARN_3CLASS = "c_hoc_ngay_lop_3";
    public static String CLICK_LEARN_4CLASS = "c_hoc_ngay_lop_4";
    public static String CLICK_LEARN_5CLASS = "c_hoc_ngay_lop_5";
    public static String FAST_FORWARD_VIDEO = "c_video_fastforward";

    public static String UNIT_ID = "unit_id";

    /**
     * This value ends in "_state", so a suffix match meant for the earlier group keys also catches
     * it. STATE_COMPLETE_LESSON and STATE_ACCEPT put "state" first instead.
     */
    public static String SUMMARY_STATE = "summary_state";
    public static String SUMMARY_TEXT = "summary_text";
    public static String SUMMARY_LINK = "summary_link";
    public static String STATE_COMPLETE_LESSON = "state_complete_lesson";

    /**
     * Like every field above, this is a mutable static with no checks, so a null assigned to it at
     * runtime reaches every later reader.
     */
    public static String POINT_ISPEAK = "point_ispeak";

}
