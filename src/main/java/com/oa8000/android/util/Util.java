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
import android.widget.ImageView;

import com.oa8000.android.App;

import java.io.File;

import org.json.JSONObject;

/**
 * 公共工具方法
 */
public class Util {

    /**
     * 取JSON中的值，没有或为null时返回默认值；数字、布尔、对象和数组都以文本返回
     */
    public static String getJasonValue(JSONObject json, String key, String defaultValue) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defaultValue;
        }
        return json.opt(key).toString();
    }

    /**
     * 检查网络是否连通
     */
    public static boolean checkNetworkConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 设备IMEI，取不到时返回null
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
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
        String domain = App.BASE_DOMAIN == null ? "" : App.BASE_DOMAIN.replace(App.HTTP_PREFIX, "").replace(App.HTTPS_PREFIX, "");
        App.BASE_KEY = domain + "_" + App.USER_ID;
    }

    /**
     * 去掉表名中不能用的字符
     */
    public static String stringFilter(String str) {
        return str == null ? "" : str.replaceAll("[^A-Za-z0-9_]", "");
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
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
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 把号码交给手机的短信程序
     */
    public static void sendMessage(String number, TelephonyManager tm, Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 在手机通讯录中新建联系人，phones为";"分隔的号码
     */
    public static void addContact(String phones, String name, TelephonyManager tm, Context context) {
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
        Intent intent = new Intent(Intent.ACTION_EDIT,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));
        putPhones(intent, phones);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void putPhones(Intent intent, String phones) {
        String[] keys = {ContactsContract.Intents.Insert.PHONE, ContactsContract.Intents.Insert.SECONDARY_PHONE,
                ContactsContract.Intents.Insert.TERTIARY_PHONE};
        String[] numbers = phones.split(";");
        for (int i = 0; i < numbers.length && i < keys.length; i++) {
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
}
