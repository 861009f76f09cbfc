/*
 * Static helpers used across the app's screens. Several read or write shared App statics:
 * setAppBaseKey builds App.BASE_KEY from App.BASE_DOMAIN and App.USER_ID, the attachment parsers
 * prefix download links with App.BASE_DOMAIN, and the icon lookups use App's extension maps.
 * Attachment JSON text goes through toAttachFile into AttachFile objects that keep their source
 * JSON, and getFileJSONArrayString turns them back into a JSON array for sending. The phone and
 * contact helpers only hand work to other apps through intents.
 */
package com.oa8000.android.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.model.AttachFile;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共工具方法
 */
public class Util {

    /**
     * 取JSON中的值，没有或为null时返回默认值；数字、布尔、对象和数组都以文本返回
     */
    public static String getJasonValue(JSONObject json, String key, String defaultValue) {
        // Both has and isNull are checked, because a key holding JSON null exists but must still
        // yield the default.
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defaultValue;
        }
        // A number such as 12 comes back as "12", and a nested object comes back as its JSON text.
        return json.opt(key).toString();
    }

    /**
     * 检查网络是否连通
     */
    public static boolean checkNetworkConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, which is treated as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null, which also counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * 设备IMEI，取不到时返回null
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A SecurityException from the lookup, as when the phone-state permission is not
            // granted, also yields null.
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 显示本地logo文件，文件不存在时显示默认图片
     */
    public static void setLogo(ImageView imageView, String path, int defaultRes) {
        // isFile is false for directories and missing paths, so both fall back to the default
        // resource.
        if (path != null && new File(path).isFile()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            imageView.setImageResource(defaultRes);
        }
    }

    /**
     * 每个服务器和用户一个key：本地目录名和聊天表名的后缀
     */
    public static void setAppBaseKey() {
        // Removes App.HTTP_PREFIX and App.HTTPS_PREFIX wherever they appear; a null domain
        // contributes an empty string, so the key then starts with "_". The key is computed once
        // here, so call this only after BASE_DOMAIN and USER_ID are set.
        String domain = App.BASE_DOMAIN == null ? "" : App.BASE_DOMAIN.replace(App.HTTP_PREFIX, "").replace(App.HTTPS_PREFIX, "");
        App.BASE_KEY = domain + "_" + App.USER_ID;
    }

    /**
     * 去掉表名中不能用的字符
     */
    public static String stringFilter(String str) {
        // Keeps only ASCII letters, digits and underscores, so "a-b.c_1" becomes "abc_1"; null
        // gives an empty string.
        return str == null ? "" : str.replaceAll("[^A-Za-z0-9_]", "");
    }

    public static String convertDateToStr(Date date, String pattern) {
        // Makes a new formatter on each call, in the default locale and time zone, so no
        // SimpleDateFormat is shared between threads.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date convertStrToDate(String str, String pattern) throws ParseException {
        // Throws ParseException when the start of str does not match the pattern.
        return new SimpleDateFormat(pattern).parse(str);
    }

    /** 两个时间是否同一天 */
    public static boolean checkSameDayTime(Date date1, Date date2) {
        // Comparing yyyyMMdd text in the default time zone ignores the time of day, so 23:59 and
        // 00:01 of the next day count as different days.
        return convertDateToStr(date1, "yyyyMMdd").equals(convertDateToStr(date2, "yyyyMMdd"));
    }

    /** earlier所在的日期是否在later之前七天以内 */
    public static boolean checkDayTimeInSeven(Date earlier, Date later) {
        // toDays drops any part of a day, so 6 days 23 hours gives 6 (true), while exactly 7 days
        // gives 7 (false).
        long days = TimeUnit.MILLISECONDS.toDays(later.getTime() - earlier.getTime());
        return days >= 0 && days < 7;
    }

    /** 星期几，如"星期一" */
    public static String getWeekName(Date date) {
        return new SimpleDateFormat("EEEE", Locale.CHINA).format(date);
    }

    public static void copyFile(String src, String dst) {
        try {
            // An IOException is only printed, so the caller gets no sign that the copy failed.
            FileUtil.copyFile(new File(src), new File(dst));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds a positive result to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, and adding 0.5 gives 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕可用宽度（像素）；调用处都传true
     */
    public static int getActiveWidth(Context context, boolean flag) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕可用高度（像素）；调用处都传true
     */
    public static int getActiveHeight(Context context, boolean flag) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 把号码交给手机的拨号程序
     */
    public static void call(String number, TelephonyManager tm, Context context) {
        // ACTION_DIAL only fills in the dialer, and the user still presses call; NEW_TASK lets a
        // context that is not an Activity start it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 把号码交给手机的短信程序
     */
    public static void sendMessage(String number, TelephonyManager tm, Context context) {
        // smsto: opens a new message addressed to the number; NEW_TASK is needed for the same
        // reason as in call.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 在手机通讯录中新建联系人，phones为";"分隔的号码
     */
    public static void addContact(String phones, String name, TelephonyManager tm, Context context) {
        // Opens a prefilled new-contact form; nothing is saved until the user confirms it there.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        putPhones(intent, phones);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 把号码添加到手机通讯录中已有的联系人，phones为";"分隔的号码
     */
    public static void editContact(Context context, String phones, String contactId) {
        // contactId must be a decimal number, or Long.parseLong throws NumberFormatException
        // before anything opens.
        Intent intent = new Intent(Intent.ACTION_EDIT,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));
        putPhones(intent, phones);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void putPhones(Intent intent, String phones) {
        // At most three numbers map onto the contact form's three phone fields; any further ones
        // are dropped.
        String[] keys = {ContactsContract.Intents.Insert.PHONE, ContactsContract.Intents.Insert.SECONDARY_PHONE,
                ContactsContract.Intents.Insert.TERTIARY_PHONE};
        String[] numbers = phones.split(";");
        for (int i = 0; i < numbers.length && i < keys.length; i++) {
            // A blank entry is skipped but still uses up its slot, so "a;;c" puts a as PHONE and c
            // as TERTIARY_PHONE.
            if (numbers[i].trim().length() > 0) {
                intent.putExtra(keys[i], numbers[i].trim());
            }
        }
    }

    /**
     * UTF-8文本的Base64编码
     */
    public static String encodeBase64String(String str) {
        return OaBaseTools.encodeBase64String(str);
    }

    /**
     * 附件列表：JSON数组文本，每项{"fileId","fileName","fileLength","downloadLink"}；空文本得空列表
     */
    public static List<AttachFile> getFileListByJSONStr(String json) {
        List<AttachFile> files = new ArrayList<AttachFile>();
        // Blank text and the literal words NULL and null give an empty list without any parsing.
        if (json == null || json.trim().length() == 0 || "NULL".equals(json) || "null".equals(json)) {
            return files;
        }
        try {
            // addFiles appends one element at a time, so if a later element is not an object, the
            // earlier ones stay in the returned list after the error is logged.
            addFiles(new JSONArray(json), false, files);
        } catch (JSONException e) {
            App.Logger.e("HTOA DEBUG TAG:Util", "file list " + json, e);
        }
        return files;
    }

    /**
     * 单个附件对象（或附件数组）的JSON文本转为附件列表
     */
    public static List<AttachFile> getFileListByJSONObject(String json) {
        return getFileList(json, false);
    }

    /**
     * 同getFileListByJSONObject，文件名为Base64编码（"+"写作"#6x;"，"="写作"#7x;"）
     */
    public static List<AttachFile> getFileListByJSONObjectForDecodeBase64String(String json) {
        return getFileList(json, true);
    }

    private static List<AttachFile> getFileList(String json, boolean base64Name) {
        List<AttachFile> files = new ArrayList<AttachFile>();
        try {
            // The first non-blank character picks the shape: { is a single attachment and [ is an
            // array; anything else, null included, gives an empty list.
            if (json != null && json.trim().startsWith("{")) {
                files.add(toAttachFile(new JSONObject(json), base64Name));
            } else if (json != null && json.trim().startsWith("[")) {
                addFiles(new JSONArray(json), base64Name, files);
            }
        } catch (JSONException e) {
            App.Logger.e("HTOA DEBUG TAG:Util", "file " + json, e);
        }
        return files;
    }

    private static void addFiles(JSONArray ary, boolean base64Name, List<AttachFile> files) throws JSONException {
        for (int i = 0; i < ary.length(); i++) {
            files.add(toAttachFile(ary.getJSONObject(i), base64Name));
        }
    }

    private static AttachFile toAttachFile(JSONObject jo, boolean base64Name) {
        AttachFile file = new AttachFile();
        // A missing fileId leaves the storage id null.
        file.setFileStorageId(getJasonValue(jo, "fileId", null));
        String name = getJasonValue(jo, "fileName", "");
        if (base64Name) {
            // The markers are turned back into + and = before decoding, e.g. "YQ#7x;#7x;" becomes
            // "YQ==".
            name = OaBaseTools.decodeBase64String(name.replace("#6x;", "+").replace("#7x;", "="));
        }
        file.setFileName(name);
        String length = getJasonValue(jo, "fileLength", "");
        // An empty length leaves the size unset; a non-numeric one throws NumberFormatException,
        // which the JSONException handlers do not catch.
        if (length.length() > 0) {
            file.setSize(Long.parseLong(length));
        }
        file.setUrl(App.BASE_DOMAIN + getJasonValue(jo, "downloadLink", ""));
        // Keeping the raw object lets getFileJSONArrayString send it back unchanged.
        file.setJStr(jo.toString());
        return file;
    }

    /**
     * 附件列表转为发送用的JSON数组文本；null得"[]"
     */
    public static String getFileJSONArrayString(List<AttachFile> files) {
        JSONArray ary = new JSONArray();
        if (files != null) {
            for (AttachFile file : files) {
                try {
                    // Reuses the saved JSON when present; otherwise it rebuilds fileId, fileName
                    // and fileLength from the fields. An entry that fails is logged and left out,
                    // while the others stay.
                    ary.put(file.getJStr() != null ? new JSONObject(file.getJStr())
                            : new JSONObject().put("fileId", file.getFileStorageId()).put("fileName", file.getFileName())
                                    .put("fileLength", file.getExactSize()));
                } catch (JSONException e) {
                    App.Logger.e("HTOA DEBUG TAG:Util", "file " + file.getFileName(), e);
                }
            }
        }
        return ary.toString();
    }

    /**
     * 下载保存目录（相对FileOperation.nomalPath）：模块/对象编号[/子目录]
     */
    public static String getDownLoadSavePath(String module, String id, String sub) {
        // For example, ("mail", "12", "att") gives "mail/12/att".
        return getDownLoadSavePath(module, id) + "/" + sub;
    }

    public static String getDownLoadSavePath(String module, String id) {
        return module + "/" + id;
    }

    public static int getImageByFileName(String fileName) {
        return fileImage(App.fileTypeImageMap, fileName, App.FILE_DEFAULT_IMG);
    }

    public static int getSmallImageByFileName(String fileName) {
        return fileImage(App.fileTypeSmallImageMap, fileName, App.FILE_DEFAULT_IMG_S);
    }

    private static int fileImage(Map<String, Integer> map, String fileName, int defaultImage) {
        // Looks up the lower-cased extension; an unknown or empty extension falls back to
        // defaultImage.
        Integer image = map.get(extension(fileName));
        return image == null ? defaultImage : image;
    }

    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // Takes the text after the last dot, lower-cased: "Report.PDF" gives "pdf", while no dot,
        // null or a trailing dot gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    }

    public static void setTextBold(TextView tv) {
        tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    }

    /**
     * 交给手机上能打开该类型文件的程序
     */
    public static void openFile(String path, Context context) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 把ListView的高度设为全部行的高度之和
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) asks each row for its unconstrained size, because rows built here have
            // no parent to size them.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        // Adds one divider between each pair of rows: 3 rows of 40 px with a 2 px divider give 120
        // + 4 = 124. The adapter and the layout params must already be set.
        listView.getLayoutParams().height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.requestLayout();
    }
}
