/*
 * Sends one SMS with the given text to the number chosen by Utils.getHelpNumber; the context
 * argument is unused.
 */
package com.torbelor.mobileclient6995.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.SmsManager;

/**
 * 短信工具
 */
public class MsgUtil {

	/** 发送位置短信到求助号码 */
	public static void sendLocationMsg(Context context, SharedPreferences preferences, String text) {
		SmsManager.getDefault().sendTextMessage(Utils.getHelpNumber(preferences), null, text, null, null);
	}
}
