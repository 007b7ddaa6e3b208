package com.talrevo.fantasysteps.utils;

import android.os.SystemClock;

/**
 * 防止按钮连续点击：同一个按钮在间隔内的第二次点击不处理
 */
public class ButtonUtil {
	private static final long DIFF = 1000;
	private static long lastClickTime = 0;
	private static int lastButtonId = -1;

	public static boolean isFastDoubleClick(int buttonId) {
		// uptimeMillis does not follow changes to the wall clock.
		long time = SystemClock.uptimeMillis();
		long timeD = time - lastClickTime;
		// Only a later tap of the same button within DIFF is the second tap of a double tap.
		if (lastButtonId == buttonId && timeD > 0 && timeD < DIFF) {
			return true;
		}
		// Only accepted taps are remembered, so the window runs from the last accepted tap. For
		// taps at 0, 600 and 1100 ms, 600 is ignored and 1100 passes.
		lastClickTime = time;
		lastButtonId = buttonId;
		return false;
	}
}
