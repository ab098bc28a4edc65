/*
 * Shows the user agreement, which StartupActivity opens on launches before the user has agreed;
 * this screen has no back button. Agreeing opens MainActivity and stores need_show_user_agreement
 * as false, so later launches skip this screen. Declining only closes it and leaves the flag as it
 * was, so the agreement appears again on the next launch.
 */
package com.torbelor.mobileclient6995.main.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torbelor.mobileclient6995.BaseActivity;
import com.torbelor.mobileclient6995.GlobalApp;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.view.TitleBarUtils;

/**
 * 用户协议
 */
public class UserAgreementActivity extends BaseActivity implements
		View.OnClickListener {
	private Button agreeBt;
	private Button disagreeBt;
	private GlobalApp mApp;
	private SharedPreferences mSharedPre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);

		TitleBarUtils.setTitle(this, this.getResources().getString(
				R.string.user_agreement_title));// 无返回按钮
		TitleBarUtils.hideBackButton(this);
		mApp = (GlobalApp) getApplication();
		mSharedPre = mApp.loadPreferences();
		initView();
		setListener();
	}

	private void initView() {
		agreeBt = (Button) findViewById(R.id.user_agreement_agree_bt);
		disagreeBt = (Button) findViewById(R.id.user_agreement_disagree_bt);
	}

	private void setListener() {
		agreeBt.setOnClickListener(this);
		disagreeBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// MainActivity is started first, and commit writes the flag synchronously before this
		// screen closes.
		case R.id.user_agreement_agree_bt:
			startActivity(new Intent(UserAgreementActivity.this,
					MainActivity.class));
			//提交过协议后，就不再显示协议
			mSharedPre.edit().putBoolean(
					"need_show_user_agreement", false).commit();
			this.finish();
			break;
		// Closes without opening another screen or touching preferences.
		case R.id.user_agreement_disagree_bt:
			this.finish();
			break;
		default:
			break;
		}
	}
}
