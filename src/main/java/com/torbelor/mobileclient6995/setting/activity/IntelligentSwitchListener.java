/*
 * Keeps the one-key help setting in step with its switch: turning it on stores true under
 * "is_open_intelligent", shows a toast dialog and starts MyIntelligentService directly, while
 * turning it off stores false and sends the "sxit_intelligent_action" broadcast carrying
 * INTELLIGENT_CODE_81 rather than calling stopService. The listener writes the flag, preferences
 * and dialog fields of the SettingActivity passed to it, so that activity must have loaded its
 * preferences before the switch fires.
 */
package com.torbelor.mobileclient6995.setting.activity;

import android.content.Intent;

import com.torbelor.mobileclient6995.Config;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.service.MyIntelligentService;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.view.SwitchView;
import com.torbelor.mobileclient6995.view.ToastDialog;

/**
 * SwitchView 切换按钮的监听器
 */

class IntelligentSwitchListener implements SwitchView.OnSwitchStateChangeListener {

	final SettingActivity	activity;

	IntelligentSwitchListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwitchOn() {
		// The field is set before the write so the activity's copy and the stored value agree, and
		// commit() writes synchronously, so the flag is saved before the service starts.
		activity.intelligentOn = true;
		//智键求救(保存智键是否已开启的状态)
		activity.preferences.edit().putBoolean("is_open_intelligent", activity.intelligentOn).commit();
		activity.intelligentDialog = new ToastDialog(activity, activity.getResources().getString(R.string.dialog_toast_intellgent));
		activity.intelligentDialog.show();
		Intent intent = new Intent(activity, MyIntelligentService.class);
		activity.startService(intent);
		LogUtils.i("wk", "SettingActivity  开启智键按钮 启动MyIntelligentService" );
	}

	@Override
	public void onSwitchOff() {
		activity.intelligentOn = false;
		//智键求救(保存智键是否已开启的状态)
		activity.preferences.edit().putBoolean("is_open_intelligent", activity.intelligentOn).commit();
		//发送广播，停止MyIntelligentService
		Intent intent = new Intent();
		intent.setAction("sxit_intelligent_action");
		//设置要传递给MyIntelligentService的数据
		intent.putExtra("sxit_intelligent_key", Config.IntelligentConstants.INTELLIGENT_CODE_81);
		activity.sendBroadcast(intent);
		LogUtils.i("wk", "SettingActivity  关闭智键按钮 发送停止MyIntelligentService的广播" );
	}

}
