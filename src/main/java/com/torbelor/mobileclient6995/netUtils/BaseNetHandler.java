/*
 * Handler base that dismisses the shared LoadingDialog on every message, whatever its code,
 * whenever a subclass calls super.handleMessage.
 */
package com.torbelor.mobileclient6995.netUtils;

import android.os.Handler;
import android.os.Message;

import com.torbelor.mobileclient6995.view.LoadingDialog;

/**
 * 网络请求回调Handler，收到结果时关闭加载框
 */
public class BaseNetHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		LoadingDialog.getInstance().dismiss();
	}
}
