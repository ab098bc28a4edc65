/*
 * Formats epoch milliseconds as local date and time in yyyy-MM-dd HH:mm:ss. A new formatter is
 * built on each call, so no formatter is shared between threads.
 */
package com.torbelor.mobileclient6995.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	/** 毫秒数格式化为 yyyy-MM-dd HH:mm:ss */
	public static String getCurrntDateAndTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
