/*
 * Edits the single help phone number kept under "setting_phone_number". onCreate binds the text
 * field and save button and fills the field with the stored number, or with an empty string if
 * none is saved. The save handler trims the input and rejects an empty result with a toast;
 * otherwise it commits the number and closes the screen, so SettingActivity shows the new number
 * when it resumes.
 */
package com.torbelor.mobileclient6995.setting.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torbelor.mobileclient6995.BaseActivity;
import com.torbelor.mobileclient6995.GlobalApp;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.ShowToast;
import com.torbelor.mobileclient6995.utils.StringUtils;
import com.torbelor.mobileclient6995.view.TitleBarUtils;

/**
 * 设置 电话号码二级界面
 */

public class SettingPhoneDetialActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneEdit;
	private Button saveButton;
	private SharedPreferences preferences;
	private GlobalApp globalApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_phone_setting_detial);
		TitleBarUtils.setTitle(this, getResources().getString(R.string.setting_phonenumber));
		TitleBarUtils.bindBackButton(this);
		globalApp = (GlobalApp) getApplication();
		preferences = globalApp.loadPreferences();
		findViews();
		setListeners();
		loadPhoneNumber();
	}

	private void loadPhoneNumber() {

		String phoneNumber = preferences.getString("setting_phone_number", "");
		phoneEdit.setText(phoneNumber);

	}

	private void findViews() {
		phoneEdit = (EditText) findViewById(R.id.setting_phonenumber_et);
		saveButton = (Button) findViewById(R.id.setting_phonenumber_save_bt);
	}

	private void setListeners() {

		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.setting_phonenumber_save_bt:
				// Trimming first makes input of only spaces count as empty, so "  " becomes "" and
				// the screen stays open.
				String phoneNumber = phoneEdit.getText().toString().trim();
				if (StringUtils.isEmpty(phoneNumber)) {
					ShowToast.makeShortText(SettingPhoneDetialActivity.this, "一键求助号码不能为空！");
				} else {
					preferences.edit().putString("setting_phone_number", phoneNumber).commit();
					LogUtils.i("wk", "一键求助号码设置 ：" + phoneNumber);
					// The screen closes only after a successful commit, and because no result is
					// set, the caller's startActivityForResult receives RESULT_CANCELED.
					finish();
				}
				break;

			default:
				break;
		}

	}

}
