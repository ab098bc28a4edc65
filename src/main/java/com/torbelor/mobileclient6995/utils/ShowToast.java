/*
 * Shows text in a short toast; the caller must be on a thread with a Looper, such as the main
 * thread.
 */
package com.torbelor.mobileclient6995.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class ShowToast {

	public static void makeShortText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
