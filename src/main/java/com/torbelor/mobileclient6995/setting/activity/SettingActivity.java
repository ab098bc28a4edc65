/*
 * Shows the settings screen and ties it to the shared preferences that GlobalApp supplies.
 * onCreate binds the views and installs two switch listeners that write this class's
 * package-private fields directly, and onResume reads every stored value again, so edits made in
 * the phone and press-count detail screens show up when the user returns. Each row opens its
 * detail screen, but the press-count row opens only while the intelligent switch is on.
 */
package com.torbelor.mobileclient6995.setting.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelor.mobileclient6995.BaseActivity;
import com.torbelor.mobileclient6995.Config;
import com.torbelor.mobileclient6995.GlobalApp;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.ShowToast;
import com.torbelor.mobileclient6995.view.SwitchView;
import com.torbelor.mobileclient6995.view.TitleBarUtils;
import com.torbelor.mobileclient6995.view.ToastDialog;

/**
 * 设置二级界面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout phoneNumberLayout, intelligentLayout;
	private TextView phoneNumberText, intelligentTimesText;
	private SwitchView intelligentSwitch, locationMsgSwitch;
	private GlobalApp globalApp;
	/**
	 * Package-private so the switch listeners can save through it; it is assigned in onCreate,
	 * before any listener is attached.
	 */
	SharedPreferences preferences;
	ToastDialog locationMsgDialog, intelligentDialog;
	/**
	 * Cached copies of the stored switch flags: loadSettings overwrites them from preferences on
	 * every resume, and the listeners update them on every toggle.
	 */
	boolean intelligentOn = false;
	boolean locationMsgOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		TitleBarUtils.setTitle(this, getResources().getString(R.string.setting_tittle));
		TitleBarUtils.bindBackButton(this);
		globalApp = (GlobalApp) getApplication();
		preferences = globalApp.loadPreferences();
		findViews();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here instead of in onCreate refreshes the phone number and press count after
		// the user comes back from a detail activity.
		loadSettings();
	}

	private void loadSettings() {

		// Both flags default to false when their key was never written, so a fresh install shows
		// both switches off.
		locationMsgOn = preferences.getBoolean("is_open_location_msg", false);
		if (locationMsgOn) {
			locationMsgSwitch.setState(SwitchView.STATE_ON);
		} else {
			locationMsgSwitch.setState(SwitchView.STATE_OFF);
		}
		LogUtils.i("wk", "SharedPre存储的位置短信状态为 ：" + locationMsgOn);

		String phone = preferences.getString("setting_phone_number", "");
		phoneNumberText.setText(phone);
		LogUtils.i("wk", "SharedPre存储的电话为 ：" + phone);

		intelligentOn = preferences.getBoolean("is_open_intelligent", false);
		if (intelligentOn) {
			intelligentSwitch.setState(SwitchView.STATE_ON);
		} else {
			intelligentSwitch.setState(SwitchView.STATE_OFF);
		}
		LogUtils.i("wk", "SharedPre存储的智键状态为 ：" + intelligentOn);
		// The count defaults to 2, and only 2 and 3 have labels, so any other stored value leaves
		// the text as the layout set it.
		int times = preferences.getInt("setting_intelligent_times", 2);
		if (2 == times) {
			intelligentTimesText.setText(getResources().getString(R.string.setting_intelligent_press_twice));
		} else if (3 == times) {
			intelligentTimesText.setText(getResources().getString(R.string.setting_intelligent_press_thriple));
		}
		LogUtils.i("wk", "SharedPre存储的智键按键次数为 ：" + times);

	}

	private void findViews() {

		phoneNumberLayout = (RelativeLayout) findViewById(R.id.setting_phonenumber);
		intelligentLayout = (RelativeLayout) findViewById(R.id.setting_intelligent);

		phoneNumberText = (TextView) findViewById(R.id.setting_phonenumber_phone);
		intelligentTimesText = (TextView) findViewById(R.id.setting_intelligent_times);

		intelligentSwitch = (SwitchView) findViewById(R.id.setting_intelligent_switchview);
		locationMsgSwitch = (SwitchView) findViewById(R.id.setting_location_msg_switchview);

	}

	private void setListeners() {

		phoneNumberLayout.setOnClickListener(this);
		intelligentLayout.setOnClickListener(this);
		locationMsgSwitch.setOnSwitchStateChangeListener(new LocationMsgSwitchListener(SettingActivity.this));
		intelligentSwitch.setOnSwitchStateChangeListener(new IntelligentSwitchListener(SettingActivity.this));

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.setting_phonenumber:
				Intent i = new Intent(SettingActivity.this, SettingPhoneDetialActivity.class);
				startActivityForResult(i, Config.MiscConstants.MISC_CODE_70);
				break;
			case R.id.setting_intelligent:
				// The switch's current state decides, not the stored preference: with the switch
				// on, the row opens SettingIntellgenceDetialActivity; with it off, a toast asks
				// the user to enable it first.
				int state = intelligentSwitch.getState();
				if (state == SwitchView.STATE_OFF) {
					ShowToast.makeShortText(SettingActivity.this, "设置智键按钮次数前，请先打开智键求助开关。");
				} else if (SwitchView.STATE_ON == state) {
					Intent intent = new Intent(SettingActivity.this, SettingIntellgenceDetialActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
