/*
 * Log wrappers that print only when BuildConfig.DEBUG is true, so release builds log nothing; e
 * without a throwable passes null on.
 */
package com.torbelor.mobileclient6995.utils;

import android.util.Log;

import com.torbelor.mobileclient6995.BuildConfig;

/**
 * 日志工具，仅在调试版本输出
 */
public class LogUtils {

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.v(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		e(tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg, tr);
		}
	}
}
