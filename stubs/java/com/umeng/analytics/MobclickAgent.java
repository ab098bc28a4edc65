// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics); the analytics service is not used, so every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean open) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	/**
	 * Umeng's onResume starts session timing; nothing here.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
