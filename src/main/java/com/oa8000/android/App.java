/*
 * Holds process-wide settings and session state in static fields: server addresses, login
 * credentials and status flags, feature switches, menu and link-type codes, and lookup tables from
 * file extension to drawable resource. setBaseUrl is the only code here that writes BASE_DOMAIN
 * and BASE_URL. The web-service clients in the dao package read BASE_DOMAIN directly. Until
 * setBaseUrl has run, BASE_DOMAIN is null, and Java string concatenation then builds request URLs
 * that begin with the text "null". The extension maps and mContactNavItem are filled by static
 * initializers when the class is first loaded, before any caller can read them.
 */
package com.oa8000.android;

import android.app.Application;
import android.os.Build;

import com.oa8000.android.ui.BaseAct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application
 * 描述:配置参数的存储读取
 *
 */
public class App extends Application {

    /**
     * Scheme plus host, with no trailing slash. ChatManagerWs, DailyManagerWs and
     * BaseWs.buildRemoteFileUrl prepend it to their own paths.
     */
    public static String BASE_DOMAIN;
    /**
     * Root of the web-service path, derived from BASE_DOMAIN by setBaseUrl.
     */
    public static String BASE_URL;
    public static String API_KEY;
    public static String LANGUAGE;
    public static String BASE_KEY;
    public static String LINK_ID;
    public static String BAIDU_ID;
    public static int CONNECT_TIME;
    /**
     * 512 * 1024 = 524,288 bytes, so a 1,200,000-byte file needs three segments: two full ones and
     * one of 151,424 bytes.
     */
    public static final int DEFAULT_FILE_SEGMENT_SIZE = 512 * 1024;
    public static String smallLogoPath;
    public static String bigLogoPath;
    public static List<String> htmlModule;
    public static int traceMark = 0;
    /**
     * Build.VERSION.SDK is a String, so it is parsed here during class initialization; a
     * non-numeric value would make parseInt throw at that point.
     */
    public static int sysVersion = Integer.parseInt(Build.VERSION.SDK); // android版本	2.1为7
    public static int GOTO_TYPE = 0;
    public static boolean AUTO_LOGIN = false;
    public static boolean LOGIN = false;
    public static boolean isShowTask = true;
    public static String APP_DIR_NAME = "协同OA系统";

    /**
     * Filled after login; BaseWs.buildCheckUserInfo reads USER_ID and USER_PW into the "id" and
     * "pwd" JSON fields.
     */
    public static String USER_ID = null;
    public static String USER_PW = null;
    public static String USER_NAME = null;
    public static String LOGIN_S_ID = null;

    public static String DEVICE_ID = null;

    public static String systemVerson = null;

    public static int SERVER_VERSON;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void setBaseUrl(String prefix, String url) {
        BASE_DOMAIN = prefix + url;
        // The dao clients shown rebuild this same path from BASE_DOMAIN instead of reading
        // BASE_URL, so editing the suffix here alone does not move their requests.
        BASE_URL = BASE_DOMAIN + "/OAapp/WebObjects/OAapp.woa/ws/";

    }

    /**
     * 日志输出
     *
     */
    public static class Logger {

        /**
         * Error日志 输出
         *
         * @param tag
         * @param msg
         */
        public static void e(String tag, String msg) {

        }

        /**
         * Error日志 输出
         *
         * @param tag
         * @param msg
         */
        public static void e(String tag, String msg, Throwable tr) {
        }

    }

    /**
     * Debug mode return json string view
     */
    public static final boolean DEBUG_MODE = false;
    /**
     * Debug mode TAG
     */
    public static final String DEBUG_TAG = "HTOA DEBUG TAG:";

    /**
     * Group ids for the contact context menu: 0 is call, 1 is SMS and 2 is contact.
     */
    public static final int CONTEXTMENU_GROUP_SMS = 1;
    public static final int CONTEXTMENU_GROUP_CALL = 0;
    public static final int CONTEXTMENU_GROUP_CONTACT = 2;

    /**
     * Item ids within a context-menu group, choosing which of the contact's numbers is used.
     */
    public static final int CONTEXTMENU_ITEM_BUSINESS = 0;
    public static final int CONTEXTMENU_ITEM_MOBILE = 1;
    public static final int CONTEXTMENU_ITEM_TEL = 2;

    /**
     * Link types as server-side string codes. The numeric LINK_TYPE_* constants further down form
     * a separate scheme.
     */
    public static final String LINK_TYPE_MEETING_M = "MEETING";
    public static final String LINK_TYPE_TRACE_M = "traceWait";
    public static final String LINK_TYPE_TRACEREAD_M = "traceHandout";
    public static final String LINK_TYPE_MESSAGE_TRACE = "IMSG";

    /**
     * ChatManagerWs.saveChatSetting compares the response "type" against the literal "1", not
     * against this constant, so both have to change together.
     */
    public static final String SUCCESS = "1";
    public static final String FAILURE = "2";

    /**
     * Default display type
     */
    public static final int DEFAULT_DISPLAY_TYPE = 3;

    /**
     * Default client ip address
     */
    public static final String DEFAULT_CLIENT_IP = "192.168.1.1";

    /**
     * Json key for attachments string array
     */
    public static final String KEY_ATTACHMENTS = "attachments";
    public static final String KEY_RECEIVERS = "msg_receivers";

    /**
     * Unlike the other DOC_* values, this one is not final. The value -1 lies outside the 0 to 2
     * range of the specific document kinds.
     */
    public static int DOC_ALL = -1;
    public static final int DOC_KNOWLEDGE = 0;
    public static final int DOC_JOURNAL = 1;
    public static final int DOC_RULE = 2;
    public static boolean diaryFlg = true;
    public static boolean chatFlg;
    public static boolean isGroupFlag;
    public static boolean fileReport = false;
    public static boolean taskFlg;
    public static boolean isAcceptChatFromWapFlg;
    public static boolean isAcceptChatFromClientFlg;
    public static boolean isChatPush;
    public static boolean isChatPushBeep;
    public static boolean isChatPushGroupBeep;
    public static boolean isKickOff = false;
    // 修改密码
    public static boolean modifyPsFlg = false;
    public static boolean hasModifyPsFlg = false;

    public static boolean USE_BAIDU_PUSH;

    public static boolean showTrace03;
    public static boolean showTrace04;
    // 消息系统数据ページサイズ
    public static int DATA_PAGE_SIZE = 0;
    // 消息系统数据总件数
    public static int DATA_TOTAL_SIZE = 0;

    // App 公共的Context变量
    public static BaseAct baseAct;

    /**
     * Keys match CC_COMMON (0), CC_PERSON (1) and CC_COMPANY (2), so a contact category code can
     * index a label directly.
     */
    public static Map<Integer, String> mContactNavItem = new HashMap<Integer, String>();

    public static String PERSON_SELECT_TITLE;

    static {
        mContactNavItem.put(2, "公司");
        mContactNavItem.put(0, "公共");
        mContactNavItem.put(1, "个人");
    }

    /**
     * Keys are lower-case extensions and HashMap lookups are case-sensitive. For example,
     * get("PDF") returns null, so callers need to lower-case the extension or fall back to
     * FILE_DEFAULT_IMG. "amr" maps to an audio-play icon rather than an attachment icon.
     */
    public static Map<String, Integer> fileTypeImageMap = new HashMap<String, Integer>();

    static {

        fileTypeImageMap.put("xls", R.drawable.attachment_excel);
        fileTypeImageMap.put("xlsx", R.drawable.attachment_excel);
        fileTypeImageMap.put("pdf", R.drawable.attachment_pdf);
        fileTypeImageMap.put("ppt", R.drawable.attachment_ppt);
        fileTypeImageMap.put("txt", R.drawable.attachment_txt);
        fileTypeImageMap.put("doc", R.drawable.attachment_word);
        fileTypeImageMap.put("docx", R.drawable.attachment_word);
        fileTypeImageMap.put("zip", R.drawable.attachment_zip);
        fileTypeImageMap.put("bmp", R.drawable.attachment_bmp);
        fileTypeImageMap.put("chm", R.drawable.attachment_chm);
        fileTypeImageMap.put("csv", R.drawable.attachment_csv);
        fileTypeImageMap.put("jpg", R.drawable.attachment_jpeg);
        fileTypeImageMap.put("jpeg", R.drawable.attachment_jpeg);
        fileTypeImageMap.put("mdb", R.drawable.attachment_mdb);
        fileTypeImageMap.put("media", R.drawable.attachment_media);
        fileTypeImageMap.put("mp3", R.drawable.attachment_mp3);
        fileTypeImageMap.put("mp4", R.drawable.attachment_mp4);
        fileTypeImageMap.put("pdf", R.drawable.attachment_pdf);
        fileTypeImageMap.put("png", R.drawable.attachment_png);
        fileTypeImageMap.put("pps", R.drawable.attachment_pps);
        fileTypeImageMap.put("rar", R.drawable.attachment_rar);
        fileTypeImageMap.put("rtf", R.drawable.attachment_rtf);
        fileTypeImageMap.put("sql", R.drawable.attachment_sql);
        fileTypeImageMap.put("sys", R.drawable.attachment_sys);
        fileTypeImageMap.put("vsd", R.drawable.attachment_vsd);
        fileTypeImageMap.put("amr", R.drawable.audio_play_caf2);

    }

    /**
     * This map has a different key set from fileTypeImageMap. For example, "png" and "mp3" are
     * only in the large map and "raq" is only here, so a small-icon lookup can return null where a
     * large one succeeds.
     */
    public static Map<String, Integer> fileTypeSmallImageMap = new HashMap<String, Integer>();

    static {

        fileTypeSmallImageMap.put("xls", R.drawable.attachment_excel_s);
        fileTypeSmallImageMap.put("xlsx", R.drawable.attachment_excel_s);
        fileTypeSmallImageMap.put("pdf", R.drawable.attachment_pdf_s);
        fileTypeSmallImageMap.put("ppt", R.drawable.attachment_ppt_s);
        fileTypeSmallImageMap.put("txt", R.drawable.attachment_txt_s);
        fileTypeSmallImageMap.put("doc", R.drawable.attachment_word_s);
        fileTypeSmallImageMap.put("docx", R.drawable.attachment_word_s);
        fileTypeSmallImageMap.put("zip", R.drawable.attachment_zip_s);
        fileTypeSmallImageMap.put("bmp", R.drawable.attachment_bmp_s);
        fileTypeSmallImageMap.put("chm", R.drawable.attachment_chm_s);
        fileTypeSmallImageMap.put("csv", R.drawable.attachment_csv_s);
        fileTypeSmallImageMap.put("jpg", R.drawable.attachment_jpeg_s);
        fileTypeSmallImageMap.put("jpeg", R.drawable.attachment_jpeg_s);
        fileTypeSmallImageMap.put("media", R.drawable.attachment_media_s);
        fileTypeSmallImageMap.put("pdf", R.drawable.attachment_pdf_s);
        fileTypeSmallImageMap.put("rar", R.drawable.attachment_rar_s);
        fileTypeSmallImageMap.put("sql", R.drawable.attachment_sql_s);
        fileTypeSmallImageMap.put("vsd", R.drawable.attachment_vsd_s);
        fileTypeSmallImageMap.put("raq", R.drawable.attachment_raq_s);

        fileTypeSmallImageMap.put("amr", R.drawable.audio_play_caf2);

    }

    public static final String ALL_USER = ";;";

    /**
     * 是否为多选部门
     */
    public static final String COM_MARK = "*";

    public static final int RECEIVEDOC = 2;
    public static final int SENDDOC = 1;
    public static final int TRACE = 0;

    public static final int DOC_DOWNLOAD = 5;
    public static final int DOC_PERSONAL = 6;

    /**
     * Fallback icons for extensions that are absent from the two maps above.
     */
    public static final int FILE_DEFAULT_IMG = R.drawable.attachment_default;
    public static final int FILE_DEFAULT_IMG_S = R.drawable.attachment_default_s;

    /**
     * 通讯录类别：公共、个人、公司
     */
    public static final int CC_COMMON = 0;
    /**
     * Same codes as the keys of mContactNavItem.
     */
    public static final int CC_PERSON = 1;
    public static final int CC_COMPANY = 2;

    /**
     * Numeric link types, from 1 for messages to 5 for chat.
     */
    public static final int LINK_TYPE_MSG = 1;

    public static final int LINK_TYPE_TRACE = 2;
    public static final int LINK_TYPE_TRACEREAD = 3;
    public static final int LINK_TYPE_MEETING = 4;
    public static final int LINK_TYPE_CHAT = 5;

    /**
     * Scheme prefixes meant as the first argument of setBaseUrl.
     */
    public static final String HTTP_PREFIX = "http://";
    public static final String HTTPS_PREFIX = "https://";

    public static final String FILE_SUFFIX = "dat";

}
