/*
 * Static helpers for the chat screen. The static block builds two emoji groups and one regex that
 * matches every emoji token. Message text is split into ordered {type, text} pieces: first phone
 * numbers with checkPhoneNumber, then emoji inside the plain pieces with checkFace. getURLContent
 * renders that list, taken from a TextView's tag, as images and clickable numbers. Other helpers
 * build per-conversation directories on external storage and start the camera or the gallery with
 * request codes 100002 and 100001. picPath and amrPath hold the latest photo and recording paths.
 */
package com.oa8000.android.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.util.CameraFileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天公共方法：表情、拍照和相册、聊天文件的存放位置、消息中的电话号码
 */
public class ChatUtil {

    /** 消息内容的片段：{类型, 文本}，类型为TEXT、PHONE或FACE */
    private static final String TEXT = "text";
    private static final String PHONE = "phone";
    private static final String FACE = "face";
    /**
     * Matches an optional 3–4 digit area code with a dash, then 7 to 11 digits. "010-1234567"
     * matches whole. A run of 13 digits matches its first 11, and the last 2 stay text. "12345"
     * does not match.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("(\\d{3,4}-)?\\d{7,11}");
    /** 已知的表情符 */
    private static final Pattern FACE_TOKEN;

    /** 两组表情："face1"、"face2"，各为表情符→图片 */
    public static Map<String, Map<String, Integer>> mapFaceSelect = new HashMap<String, Map<String, Integer>>();
    /**
     * These maps use the same group and token keys as mapFaceSelect and give the English and
     * Chinese name of each token.
     */
    public static Map<String, Map<String, String>> mapEnglisthSelect = new HashMap<String, Map<String, String>>();
    public static Map<String, Map<String, String>> mapChineseSelect = new HashMap<String, Map<String, String>>();
    /** 当前一组表情 */
    public static Map<String, Integer> mapFace;
    public static Map<String, String> mapEnglish;
    public static Map<String, String> mapChinese;
    /** 拍照的照片路径 */
    public static String picPath;
    /** 最近一次录音的文件 */
    private static String amrPath;

    static {
        // The three arrays for each group are parallel: index i of each array describes one face.
        addFaces("face1", new String[]{"微笑", "大笑", "流泪", "发怒", "惊讶", "害羞", "再见", "强"},
                new String[]{"smile", "laugh", "cry", "angry", "surprised", "shy", "bye", "good"},
                new int[]{R.drawable.face_smile, R.drawable.face_laugh, R.drawable.face_cry, R.drawable.face_angry,
                        R.drawable.face_surprised, R.drawable.face_shy, R.drawable.face_bye, R.drawable.face_good});
        addFaces("face2", new String[]{"OK", "握手", "爱心", "玫瑰", "太阳", "月亮", "礼物", "蛋糕"},
                new String[]{"ok", "handshake", "heart", "rose", "sun", "moon", "gift", "cake"},
                new int[]{R.drawable.face_ok, R.drawable.face_handshake, R.drawable.face_heart, R.drawable.face_rose,
                        R.drawable.face_sun, R.drawable.face_moon, R.drawable.face_gift, R.drawable.face_cake});
        StringBuilder tokens = new StringBuilder();
        for (Map<String, Integer> faces : mapFaceSelect.values()) {
            for (String token : faces.keySet()) {
                // Tokens are quoted because square brackets are regex metacharacters. The
                // separator is added only after the first token, so the pattern has no empty
                // alternative that would match everywhere.
                tokens.append(tokens.length() == 0 ? "" : "|").append(Pattern.quote(token));
            }
        }
        // The pattern has to be compiled after both addFaces calls, because it reads
        // mapFaceSelect.
        FACE_TOKEN = Pattern.compile(tokens.toString());
        mapFace = mapFaceSelect.get("face1");
        mapEnglish = mapEnglisthSelect.get("face1");
        mapChinese = mapChineseSelect.get("face1");
    }

    /**
     * Each token is the Chinese name in square brackets, so "微笑" becomes "[微笑]". LinkedHashMap
     * keeps the array order. The english and images arrays must be at least as long as chinese, or
     * the loop throws.
     */
    private static void addFaces(String group, String[] chinese, String[] english, int[] images) {
        Map<String, Integer> faces = new LinkedHashMap<String, Integer>();
        Map<String, String> englishNames = new LinkedHashMap<String, String>();
        Map<String, String> chineseNames = new LinkedHashMap<String, String>();
        for (int i = 0; i < chinese.length; i++) {
            String token = "[" + chinese[i] + "]";
            faces.put(token, images[i]);
            englishNames.put(token, english[i]);
            chineseNames.put(token, chinese[i]);
        }
        mapFaceSelect.put(group, faces);
        mapEnglisthSelect.put(group, englishNames);
        mapChineseSelect.put(group, chineseNames);
    }

    /**
     * 与某人或某群聊天的图片、语音存放目录（末尾不带"/"）
     */
    public static String getImageOrVoicPath(String otherOrGroupId) {
        // mkdirs runs on every call, creating the directory when it is missing. The path is
        // returned either way.
        File dir = new File(Environment.getExternalStorageDirectory(),
                App.APP_DIR_NAME + "/" + App.BASE_KEY + "/chat/" + otherOrGroupId);
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * 保存图片的目录
     */
    public static String returnSaveImagePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), App.APP_DIR_NAME + "/" + App.BASE_KEY + "/保存图片");
        dir.mkdirs();
        return dir.getPath();
    }

    public static String gainedNo() {
        return MessageDB.gainedNo();
    }

    public static boolean checkSDCard(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 拍照，照片存入与otherId聊天的目录，返回码100002
     */
    public static void takePhoto(Activity activity, String otherId) {
        // The path is kept statically because the camera writes the photo to this file instead of
        // returning it in the result intent.
        picPath = getImageOrVoicPath(otherId) + "/" + gainedNo() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A provider URI plus the write grant lets the camera app write into our file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileProvider.uriFor(activity, new File(picPath)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 100002);
    }

    /**
     * 从相册选图，返回码100001
     */
    public static void pickPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 100001);
    }

    /**
     * 选中图片的文件路径
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file: URIs carry the path directly. Any other URI is queried for its _data column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Returns column 0 of the first row, or null when there are no rows. The cursor is
            // closed in finally, even if reading throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 新录音的文件路径（在与otherId聊天的目录中），此后getAmrPathByChat返回它
     */
    public static String newAmrPathByChat(String otherId, String name) {
        // For name "v" and number N, the path is <chat dir>/<otherId>/vN.amr. It is kept in
        // amrPath for later lookups.
        amrPath = getImageOrVoicPath(otherId) + "/" + name + gainedNo() + ".amr";
        return amrPath;
    }

    /**
     * 最近一次录音的路径
     */
    public static String getAmrPathByChat(String otherId) {
        // Until a recording path has been made, this falls back to a fixed voice.amr in the
        // conversation directory.
        return amrPath == null ? getImageOrVoicPath(otherId) + "/voice.amr" : amrPath;
    }

    /**
     * 录音文件的大小；fileName为空时是最近一次录音
     */
    public static long getAmrSizeByChat(String otherId, String fileName) {
        // A null fileName means the latest recording; any other name is resolved inside the
        // conversation directory. File.length gives 0 for a missing file.
        File file = fileName == null ? new File(getAmrPathByChat(otherId)) : new File(getImageOrVoicPath(otherId), fileName);
        return file.length();
    }

    /**
     * 把消息分成文字和电话号码片段
     */
    public static List checkPhoneNumber(String text, List list) {
        List<String[]> parts = new ArrayList<String[]>();
        // Null text is treated as "" and yields an empty list. Example: "call 010-1234567 now"
        // gives text "call ", phone "010-1234567", text " now".
        split(text == null ? "" : text, PHONE_NUMBER, PHONE, parts);
        return parts;
    }

    /**
     * 再把文字片段中的表情符分出来
     */
    public static List checkFace(List list) {
        List<String[]> parts = new ArrayList<String[]>();
        // Only text pieces are split further. Phone pieces pass through unchanged, so the original
        // order is kept.
        for (Object item : list) {
            String[] part = (String[]) item;
            if (TEXT.equals(part[0])) {
                split(part[1], FACE_TOKEN, FACE, parts);
            } else {
                parts.add(part);
            }
        }
        return parts;
    }

    /** text分成片段加入parts：pattern匹配的为type片段，其余为文字片段 */
    private static void split(String text, Pattern pattern, String type, List<String[]> parts) {
        // Matches are walked left to right, and the gaps between them become TEXT pieces. Empty
        // gaps are skipped, so "[微笑][强]" gives two face pieces with nothing between them.
        Matcher m = pattern.matcher(text);
        int at = 0;
        while (m.find()) {
            if (m.start() > at) {
                parts.add(new String[]{TEXT, text.substring(at, m.start())});
            }
            parts.add(new String[]{type, m.group()});
            at = m.end();
        }
        if (at < text.length()) {
            parts.add(new String[]{TEXT, text.substring(at)});
        }
    }

    private static Integer faceImage(String token) {
        // Searches every group, not only the current mapFace, and returns null when no group has
        // the token.
        for (Map<String, Integer> faces : mapFaceSelect.values()) {
            if (faces.containsKey(token)) {
                return faces.get(token);
            }
        }
        return null;
    }

    /**
     * 显示textView的tag中的片段：表情显示为图片，电话号码可点，点后选择拨打、添加联系人等
     */
    public static void getURLContent(TextView textView, final Context context, final ChatTalkActivity chatTalkActivity) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        boolean hasNumber = false;
        for (Object item : (List) textView.getTag()) {
            final String[] part = (String[]) item;
            // Each piece is appended and then spanned over exactly its own range, from start to
            // the new length.
            int start = text.length();
            text.append(part[1]);
            if (FACE.equals(part[0])) {
                // The drawable comes from the activity's imageGetter, keyed by the resource id as
                // a string.
                Drawable face = chatTalkActivity.imageGetter.getDrawable(String.valueOf(faceImage(part[1])));
                text.setSpan(new ImageSpan(face), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (PHONE.equals(part[0])) {
                hasNumber = true;
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        selectNumberItem(context, chatTalkActivity, part[1]);
                    }
                }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
        if (hasNumber) {
            // ClickableSpan only receives taps when LinkMovementMethod is set, which is done only
            // when there is a number to tap.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private static void selectNumberItem(Context context, final ChatTalkActivity chatTalkActivity, final String number) {
        new AlertDialog.Builder(context).setTitle(number)
                .setItems(new String[]{"拨打电话", "添加到联系人", "复制", "添加到已有联系人"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice goes to the activity's handler: arg1 is the index (0 call, 1
                        // add contact, 2 copy, 3 add to existing) and obj is the number.
                        Message msg = chatTalkActivity.handler.obtainMessage();
                        msg.what = ChatTalkActivity.SELECT_NUMBER_ITEM;
                        msg.arg1 = which;
                        msg.obj = number;
                        chatTalkActivity.handler.sendMessage(msg);
                    }
                }).show();
    }
}
