/*
 * Holds the endpoint addresses the app's HTTP code posts to or fetches, as string constants that
 * need no instance. Most service endpoints are built by appending a path to BASE_URL, and a few
 * point at other hosts or at HTML pages. MyHttpClient.apiUrl can rewrite the scheme, host and port
 * of any of these at request time, so the paths given here are what the server finally sees.
 */
package com.rallefen.app.english.kid.utils.api;

public class APIUrls {
    /**
     * Common prefix for most service endpoints below, so URL_GET_PROFILE resolves to this prefix
     * followed by "userinfo"; it ends in a slash so each path is appended without one.
     */
    private static final String BASE_URL = "https://api.learnhub.example/service/";
    private static final String BASE_URL_V2 = "https://api.learnhub.example/service/v2/";

    /**
     * Prefix for web pages rather than service calls; URL_REGISTER is built from it and points at
     * an HTML page, not a JSON endpoint.
     */
    private static final String DOMAIN_LINK = "https://learnhub.example/html/";
    public static final String DOMAIN_DEFAULT_URL = "https://static.learnhub.example";

    private static final String DOMAIN_LINK_TEST = "https://attt.learnhub.example/html/";

    /**
     * Every constant here is a compile-time string, so changing a prefix changes all the endpoints
     * concatenated from it at once.
     */
    public static final String URL_LOGIN = BASE_URL + "user/login";
    /**
     * The trial and OTP endpoints sit on a separate host with their own versioned API path, so
     * they do not follow BASE_URL.
     */
    public static final String URL_TRIAL_7DAy = "https://api-cms-core.learnhub.example/api/v1/users/register/free-trial";

    public static final String URL_GET_OTP = "https://api-cms-core.learnhub.example/api/v1/authentication/get-otp";

    public static final String URL_CHECK_OTP = "https://api-cms-core.learnhub.example/api/v1/authentication/check-otp";

    /**
     * The _TEST constants spell out a separate host in full instead of using a prefix, so
     * switching hosts means editing each literal.
     */
    public static final String URL_REGISTER_TEST = "https://attt.learnhub.example/html/dang-ky/index2.html";
    public static final String URL_LOGIN_TEST = "https://attt.learnhub.example/service/user/login";
    public static final String URL_REGISTER = DOMAIN_LINK + "dang-ky/index2.html";
    /**
     * The activity-based MyHttpClient.makePostRequest leaves out the token header for any URL
     * containing "addfirebasetoken", which this one does.
     */
    public static final String URL_PUSHTOKEN = BASE_URL + "user/addfirebasetoken";
    public static final String URL_GET_PROFILE = BASE_URL + "userinfo";
    public static final String URL_GET_PROFILE_NEW = BASE_URL + "userinfonew";
    public static final String URL_GET_PROFILE_SMART = BASE_URL + "userinfosmart";
    public static final String URL_GET_PROFILE_SMART_NEW = BASE_URL + "userinfosmartnew";
    public static final String URL_UPDATE_PROFILE = BASE_URL + "user/update";
    public static final String URL_REGISTER_TRIAL = BASE_URL + "registerTrial";
    private static final String BASE_URL_TRIAL = "https://api-cms-core.learnhub.example/api/v1/";
    public static final String URL_UPPOINT_VIDEO = BASE_URL + "videopoint";
    public static final String URL_UPPOINT_PARAGRAP = BASE_URL + "paragraphpoint";
    public static final String URL_GET_COURSES_SMART = BASE_URL + "courseslistsmart";
    public static final String URL_GET_COURSES = BASE_URL + "courseslist";
    /**
     * Contains "userranked", so both makePostRequest overloads send it without the token and
     * username headers.
     */
    public static final String URL_GET_RANKER = BASE_URL + "userranked";
    /**
     * "userrank" does not contain "userranked", so this endpoint still gets the token header.
     */
    public static final String URL_GET_RANK = BASE_URL + "userrank";
    public static final String URL_GET_COIN = BASE_URL + "coin";
    public static final String URL_UPCOIN = BASE_URL + "upcoin";
    public static final String URL_GET_CHICKEN = BASE_URL + "chicken";
    public static final String URL_SYS_DATA = BASE_URL + "sysdata";
    public static final String URL_COUNT_STAR = BASE_URL + "loyalty/getUserBalanceStarInfo";
    public static final String URL_PART_STAR = BASE_URL + "loyalty/partStar";
    public static final String URL_GET_COMMENT = BASE_URL + "usercomment";
    public static final String URL_GET_COURSE_LIST_SMART = BASE_URL + "productsmartphonic";
    public static final String URL_GET_COURSE_LIST = BASE_URL + "productapp";
    public static final String URL_GET_COURSE_LIST_NEW = BASE_URL + "productappnew";
    public static final String URL_GET_LESSION_DETAIL_SMART = BASE_URL + "lessonsmartphonic";
    public static final String URL_GET_LESSION_DETAIL = BASE_URL + "lessoninfo";
    public static final String URL_SAVE_ACTION_LOG = BASE_URL + "saveActionLog";
    public static final String URL_SEND_REVIEW_RATING = BASE_URL + "sendReviewRating";
    public static final String URL_GEN_TOKEN = BASE_URL + "gentoken";
    public static final String URL_VALIDATE_TOKEN = BASE_URL + "validateToken";
    public static final String URL_CHECK_CODE_ACTIVE = BASE_URL + "checkCode/learnhub";
    public static final String URL_ACTIVE_CODE = BASE_URL + "user/active";
    public static final String URL_ACTIVE_CODE_SMART = BASE_URL + "user/activesmart";
    public static final String URL_GET_TEACHER_PROFILE = BASE_URL + "teacherstatistic";
    public static final String URL_MARK_READ = BASE_URL + "notify/markread";
    public static final String URL_TOTAL_UNREAD = BASE_URL + "notify/totalunread";
    public static final String URL_GET_NOTIFY = BASE_URL + "notify/getall";
    public static final String URL_GET_MARKETING_PACKAGE = BASE_URL + "marketingpackage";
    public static final String URL_ORDER_PACKAGE = BASE_URL + "orderPackage";
    public static final String URL_GET_MARKETING_PACKAGE_SMART = BASE_URL + "marketingpackageSmart";
    public static final String URL_CALL_ME_NOW = BASE_URL + "sendSkype";
    public static final String URL_GET_LIBRARY = BASE_URL + "library";
    public static final String URL_GET_EXERCISE_INFO = BASE_URL + "exerciseinfo";
    public static final String URL_CHECK_REGISTER = BASE_URL + "checkUserRegister/contest";
    public static final String URL_VERIFY_OTP_PHONE = BASE_URL + "user/verify_otp_phone";
    public static final String URL_CREATE_USER_AI = BASE_URL + "create_userai";
    /**
     * Both createAccount URLs contain "offlineChannel", which the activity-based makePostRequest
     * excludes from the token header.
     */
    public static final String URL_CREATEACCOUNT_TEST = "https://attt.learnhub.example/service/offlineChannel/createAccount";
    public static final String URL_CREATEACCOUNT = "https://api.learnhub.example/service/offlineChannel/createAccount";
    /**
     * Written as a full literal that starts with the same text as BASE_URL, so a change to
     * BASE_URL does not reach it or the other literals in this block.
     */
    public static final String URL_CHANGE_AVA = "https://api.learnhub.example/service/user/uploads/avatarapp";
    public static final String URL_LIST_STICKER = "https://api.learnhub.example/service/getStickerTopicsData";
    public static final String URL_LIVECLASS_INFO = "https://api.learnhub.example/service/getliveclassinfo";
    public static final String URL_ANSWER_LIVECLASS = "https://api.learnhub.example/service/answer_liveclass";
    public static final String URL_ALL_LIVECLASS = "https://api.learnhub.example/service/liveclass";
    public static final String URL_LIVECLASS_HOT = "https://api.learnhub.example/service/liveclasshot";
    public static final String URL_BANNER = BASE_URL + "courses-banner";
    /**
     * Shares BASE_URL's prefix but is written out in full, unlike URL_BANNER just above.
     */
    public static final String URL_BANNER_NEW = "https://api.learnhub.example/service/activities-suggest";

    public static final String URL_BUY_PACKAGE = BASE_URL + "user/register";
    public static final String URL_USER_CREATE_TRY_PHONE = BASE_URL + "user/create_try_phone";
    public static final String URL_USER_CREATE_TRY = BASE_URL + "user/create_try";
    public static final String URL_USER_CREATE_TRY_NEW = BASE_URL + "user/create_try_new";
    public static final String URL_USER_CREATE_ACTIVE = BASE_URL + "user/create_active";
    public static final String URL_CHECK_VIP = BASE_URL + "user/checkvip";
    public static final String URL_CHECK_VIP_SMART = BASE_URL + "user/checkvipsmart";
    public static final String URL_USER_CREATE = BASE_URL + "user/create";
    public static final String CHECK_GMAIL = "https://api.learnhub.example/service/checkconnectemail";
    public static final String CHECK_ZALO = "https://api.learnhub.example/service/checkconnectzalo";
    public static final String SEND_INFO_DEVICES = "https://api.learnhub.example/service/saveLogUser";
    public static final String UPDATE_USER_SETTING = "https://api.learnhub.example/service/updateUserSetting";
    public static final String USER_SETTING = "https://api.learnhub.example/service/getUserSetting";
    public static final String URL_FORGET_PASS = "https://api.learnhub.example/service/user/forgetpass";
    /**
     * Lives on its own host, so apiUrl's rewrite is the only way it follows a changed base.
     */
    public static final String URL_LIVE_CLASS_LIST = "https://liveclass.learnhub.example/api/liveClass/list";
}
