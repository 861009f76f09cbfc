package com.oa8000.android.ui.chat;

import android.os.Environment;

import com.oa8000.android.App;

import java.io.File;

/**
 * 聊天公共方法
 */
public class ChatUtil {

    /**
     * 与某人或某群聊天的图片、语音存放目录（末尾不带"/"）
     */
    public static String getImageOrVoicPath(String otherOrGroupId) {
        File dir = new File(Environment.getExternalStorageDirectory(),
                App.APP_DIR_NAME + "/" + App.BASE_KEY + "/chat/" + otherOrGroupId);
        dir.mkdirs();
        return dir.getPath();
    }
}
