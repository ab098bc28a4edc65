/*
 * Lets the user choose whether the intelligent button triggers after two or three presses.
 * onCreate loads preferences and binds the two rows and their check images, then showSavedTimes
 * marks the stored choice. Each row click swaps the visible check mark, commits the count under
 * "setting_intelligent_times" and passes the same value to
 * MediaButtonBroadcastReceiver.changeTriggerCount, so the stored setting and the receiver's live
 * count change together.
 */
package com.torbelor.mobileclient6995.setting.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbelor.mobileclient6995.BaseActivity;
import com.torbelor.mobileclient6995.GlobalApp;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.receiver.MediaButtonBroadcastReceiver;
import com.torbelor.mobileclient6995.view.TitleBarUtils;

/**
 * 设置 智键按钮二级界面
 */

public class SettingIntellgenceDetialActivity extends BaseActivity implements View.OnClickListener {

	private GlobalApp globalApp;
	private SharedPreferences preferences;
	private RelativeLayout twiceLayout, tripleLayout;
	private ImageView twiceImage, tripleImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_intelligent_detial);
		TitleBarUtils.setTitle(this, getResources().getString(R.string.setting_intelligent));
		TitleBarUtils.bindBackButton(this);
		globalApp = (GlobalApp) getApplication();
		preferences = globalApp.loadPreferences();
		findViews();
		setListeners();
		// Must run after findViews, because it sets visibility on the image views that findViews
		// assigns.
		showSavedTimes();
	}

	/**
	 *功能描述 (初始化控件)
	 */

	private void findViews() {
		twiceLayout = (RelativeLayout) findViewById(R.id.setting_intelligent_detial_twice_rl);
		tripleLayout = (RelativeLayout) findViewById(R.id.setting_intelligent_detial_triple_rl);
		twiceImage = (ImageView) findViewById(R.id.setting_intelligent_detial_twice_iv);
		tripleImage = (ImageView) findViewById(R.id.setting_intelligent_detial_triple_iv);

	}

	/**
	 *功能描述 (对监听器的相关设置)
	 */

	private void setListeners() {

		twiceLayout.setOnClickListener(this);
		tripleLayout.setOnClickListener(this);
	}

	/**
	 *功能描述 (展示先前存储的智键按钮次数)
	 */

	private void showSavedTimes() {

		// Uses the same default of 2 as SettingActivity, so an unset key shows the two-press
		// check; a stored value other than 2 or 3 leaves both images as the layout defines them.
		int savedTimes = preferences.getInt("setting_intelligent_times", 2);

		if (2 == savedTimes) {
			twiceImage.setVisibility(View.VISIBLE);
			tripleImage.setVisibility(View.GONE);
		} else if (3 == savedTimes) {
			twiceImage.setVisibility(View.GONE);
			tripleImage.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.setting_intelligent_detial_twice_rl:
				twiceImage.setVisibility(View.VISIBLE);
				tripleImage.setVisibility(View.GONE);
				// commit() saves the count at once, so SettingActivity reads 2 when it resumes
				// after this screen closes.
				preferences.edit().putInt("setting_intelligent_times", 2).commit();
				//智键按下次数设置，通知MediaButtonBroadcastReceiver
				MediaButtonBroadcastReceiver.changeTriggerCount(2);

				break;
			case R.id.setting_intelligent_detial_triple_rl:
				twiceImage.setVisibility(View.GONE);
				tripleImage.setVisibility(View.VISIBLE);
				preferences.edit().putInt("setting_intelligent_times", 3).commit();
				//智键按下次数设置，通知MediaButtonBroadcastReceiver
				MediaButtonBroadcastReceiver.changeTriggerCount(3);
				break;
			default:
				break;
		}

	}

}
