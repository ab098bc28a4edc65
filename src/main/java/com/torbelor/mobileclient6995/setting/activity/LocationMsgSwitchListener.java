/*
 * Mirrors the location SMS switch into preferences under "is_open_location_msg": switching on
 * shows a toast dialog and stores true, while switching off stores false and broadcasts
 * "sxit_location_msg_action" with LOCATION_CODE_91 to the receiving side. It shares the flag,
 * preferences and dialog fields of the owning SettingActivity.
 */
package com.torbelor.mobileclient6995.setting.activity;

import android.content.Intent;

import com.torbelor.mobileclient6995.Config;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.view.SwitchView;
import com.torbelor.mobileclient6995.view.ToastDialog;

/**
 * SwitchView 切换按钮的监听器
 */

class LocationMsgSwitchListener implements SwitchView.OnSwitchStateChangeListener {

	final SettingActivity	activity;

	LocationMsgSwitchListener(SettingActivity activity) {
		this.activity = activity;

	}

	@Override
	public void onSwitchOn() {

		activity.locationMsgDialog = new ToastDialog(activity, activity.getResources().getString(R.string.dialog_toast_msg));
		activity.locationMsgDialog.show();
		// Unlike the intelligent switch, turning this one on starts no service; it only records
		// the choice.
		activity.locationMsgOn = true;
		//存储setting位置短信参数
		activity.preferences.edit().putBoolean("is_open_location_msg", activity.locationMsgOn).commit();
	}

	

	@Override
	public void onSwitchOff() {
		activity.locationMsgOn = false;
		//存储setting位置短信参数
		activity.preferences.edit().putBoolean("is_open_location_msg", activity.locationMsgOn).commit();
		//发动广播到注册好的位置短信接收服务MyLocationMsgService（关闭位置短信接收功能）	
		Intent intent = new Intent();
		intent.setAction("sxit_location_msg_action");
		intent.putExtra("sxit_location_msg_key", Config.IntelligentConstants.LOCATION_CODE_91);
		activity.sendBroadcast(intent);
		LogUtils.i("wk", "SettingActivity  关闭位置短信按钮 发送停止MyLocationMsgService的广播" );
	}

}
