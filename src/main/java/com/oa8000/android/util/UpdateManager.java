/*
 * Keeps the context it was built with; checkUpdate returns without doing anything.
 */
package com.oa8000.android.util;

import android.content.Context;

/**
 * 程序更新。Login只在checkUpdateTask里调用checkUpdate，而这个任务从未执行；代码里也没有
 * 提供新版本信息的服务端接口，所以这里只保留调用方用到的成员。
 */
public class UpdateManager {

    private final Context mContext;

    public UpdateManager(Context context) {
        mContext = context;
    }

    public void checkUpdate() {
    }
}
