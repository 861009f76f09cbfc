/*
 * Keeps one process-wide list of open activities so they can all be finished together, with the
 * option of ending the process as well. getInstance creates the shared instance on first use.
 * addActivity records each screen, and exit finishes every recorded screen and empties the list.
 */
package com.oa8000.android.ui;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的Activity，用于一次关闭全部页面或退出程序
 */
public class OaApplication {

    private static OaApplication instance;

    private final List<Activity> activityList = new LinkedList<Activity>();

    private OaApplication() {
    }

    /**
     * The method is synchronized, so two threads calling it at the same time cannot each create an
     * instance.
     */
    public static synchronized OaApplication getInstance() {
        if (instance == null) {
            instance = new OaApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Before adding, this drops entries that are already finishing. The list then holds only
        // screens that were still live at the last add.
        Iterator<Activity> it = activityList.iterator();
        while (it.hasNext()) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        activityList.add(activity);
    }

    /**
     * 关闭所有记录的Activity
     *
     * @param quit true时同时结束程序进程
     */
    public void exit(boolean quit) {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is cleared after the loop rather than inside it, because removing entries from
        // a list while a for-each loop walks it would throw.
        activityList.clear();
        if (quit) {
            // Killing our own pid ends the whole app right after the screens are told to finish.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
