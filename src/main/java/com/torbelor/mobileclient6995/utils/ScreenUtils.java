/*
 * Returns the display width in pixels from the context's resources.
 */
package com.torbelor.mobileclient6995.utils;

import android.content.Context;

/**
 * 屏幕工具
 */
public class ScreenUtils {

	/** 屏幕宽度(px) */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
