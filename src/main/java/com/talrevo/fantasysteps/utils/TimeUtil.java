/*
 * Formats now as yyyy-MM-dd in the default time zone, the per-day key of step rows.
 */
package com.talrevo.fantasysteps.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	//获取当天日期，格式yyyy-MM-dd
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis()));
	}
}
