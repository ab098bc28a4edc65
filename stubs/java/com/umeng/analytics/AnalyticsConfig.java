// Stand-in for Umeng analytics' AnalyticsConfig (com.umeng.analytics); the analytics service is not used, so it does nothing.
package com.umeng.analytics;

public class AnalyticsConfig {

	private AnalyticsConfig() {
	}

	public static void enableEncrypt(boolean enable) {
	}
}
