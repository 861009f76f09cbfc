/*
 * Holds two kinds of click guards in static state. clickLock claims an object until clickUnlock
 * releases it. The two fast-click checks share one last-click time, with windows of 2000 and 400
 * ms.
 */
package com.oa8000.android.util;

import com.oa8000.android.App;

import java.util.HashSet;
import java.util.Set;

public class SingleClickSync {
	public static Set<Object> set = new HashSet<Object>();

	/**
	 * 对象已被锁定时返回true,否则锁定该对象并返回false
	 * @param mobj 被锁定的控件对象
	 * @return 控件是否不可点击
	 */
	public static boolean clickLock(Object mobj) {
		synchronized (set) {
			if (set.contains(mobj)) {
				App.Logger.e("HTOA DEBUG TAG:", "button click has been locked");
				return true;
			}
			set.add(mobj);

			App.Logger.e("HTOA DEBUG TAG:", "button click is locking");
			return false;
		}
	}

	public static void clickUnlock(Object mobj) {
		synchronized (set) {
			set.remove(mobj);
		}
		App.Logger.e("HTOA DEBUG TAG:", "button click has been unlocked");
	}

	// 上次点击时间
	private static long lastClickTime;

	/**
	 * 判断是否为快速点击
	 * @return boolean
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A fast click does not move lastClickTime. With calls at 1000, 2500 and 3100 ms, the call
		// at 2500 is fast (1500 ms), while 3100 is 2100 ms after 1000, so it is not fast and
		// becomes the new reference.
		if (0 < timeD && timeD < 2000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static boolean isFastDoubleClickForTrace() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 400) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
