/*
 * Starts MyIntelligentService whenever this broadcast arrives, leaving the service to decide from
 * its stored preference whether to run; nothing in the incoming intent is examined.
 */
package com.torbelor.mobileclient6995.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbelor.mobileclient6995.service.MyIntelligentService;
import com.torbelor.mobileclient6995.utils.LogUtils;

/**
 * 开机启动广播接收器,接收到广播后开启智能服务
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 开启服务
		Intent i = new Intent(context, MyIntelligentService.class);
		context.startService(i);
		LogUtils.i("wk", "开机启动  BootBroadcastReceiver");

	}

}
