/*
 * Builds the menu screen with login or logout, update check and about entries. onStart reads the
 * stored login phone and, if one is present, switches the login row to logout mode. onClick works
 * out the current state by comparing the row's displayed text with the two string resources, so
 * the label itself holds the login state. Logout runs LoginOutTask, and LogoutHandler clears the
 * stored info and restores the login label. The update check runs CheckUpdateTask and hands the
 * result to Utils.judgeWhetherUpdateVersion.
 */
package com.torbelor.mobileclient6995.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelor.mobileclient6995.BaseActivity;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.more.tasks.LoginOutTask;
import com.torbelor.mobileclient6995.netUtils.BaseNetHandler;
import com.torbelor.mobileclient6995.tasks.CheckUpdateTask;
import com.torbelor.mobileclient6995.utils.ShowToast;
import com.torbelor.mobileclient6995.utils.Utils;
import com.torbelor.mobileclient6995.view.LoadingDialog;
import com.torbelor.mobileclient6995.view.TitleBarUtils;

import java.util.HashMap;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout loginLayout;
	private RelativeLayout checkUpdateLayout;
	private RelativeLayout aboutLayout;
	private TextView loginText;
	private ImageView loginArrow;
	private ProgressBar autoLoginProgress;

	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		TitleBarUtils.setTitle(this, "更多");
		TitleBarUtils.bindBackButton(this);
		bindViews();
		bindListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when returning from the login screens, so a login made there shows up
		// here straight away.
		phone = Utils.getCurrentLoginPhone(mSharedPre);
		// 根据登录状态设置显示“登录”或者“登出”界面
		if (!TextUtils.isEmpty(phone)) {
			updateLoginState(true);
		}
	}

	/**
	 * 根据登录状态设置显示“登录”或者“登出”界面
	 * 
	 * @param succ
	 *            :true,已登录，false，未登录
	 */
	private void updateLoginState(boolean succ) {
		// Both branches hide the progress bar and enable clicks; only the label and the arrow
		// differ between them.
		if (succ) {
			autoLoginProgress.setVisibility(ProgressBar.GONE);
			loginText.setText(R.string.login_out);
			loginArrow.setVisibility(View.GONE);
			loginLayout.setClickable(true);
		} else {
			autoLoginProgress.setVisibility(ProgressBar.GONE);
			loginText.setText(R.string.login_login);
			loginArrow.setVisibility(View.VISIBLE);
			loginLayout.setClickable(true);
		}
	}

	private void bindViews() {
		loginLayout = (RelativeLayout) findViewById(R.id.more_login);
		checkUpdateLayout = (RelativeLayout) findViewById(R.id.more_checkupdate);
		aboutLayout = (RelativeLayout) findViewById(R.id.more_about);
		loginText = (TextView) findViewById(R.id.more_login_tv);
		loginArrow = (ImageView) findViewById(R.id.ac_more_login_right_arrow_iv);
		autoLoginProgress = (ProgressBar) findViewById(R.id.ac_more_auto_login_pb);
	}

	private void bindListeners() {
		loginLayout.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_login:
			String loginState = loginText.getText().toString();
			// If the label matches neither string, the click does nothing.
			if (getString(R.string.login_login).equals(loginState)) {
				Intent intent = new Intent(this, SelectLoginMethodActivity.class);
				startActivity(intent);
			} else if (getString(R.string.login_out).equals(loginState)) {
				logout();
			}
			break;
		case R.id.more_checkupdate:
			checkUpdate();
			break;
		case R.id.more_about:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		}
	}

	private class CheckUpdateHandler extends BaseNetHandler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> dataMap = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			case 0:
				// Unboxing here assumes the task always puts both version numbers into a success
				// result.
				int forceVersion = (Integer) dataMap.get("forceVersion");
				int newestVersion = (Integer) dataMap.get("newestVersion");
				String apkUrl = (String) dataMap.get("apkUrl");
				String updateContent = (String) dataMap.get("updateContent");
				// 判断是否有强制更新，进行强制或者提示更新
				Utils.judgeWhetherUpdateVersion(MoreActivity.this, apkUrl, updateContent, newestVersion, forceVersion, false);
				break;
			}
		}
	}

	// 检查更新
	private void checkUpdate() {
		// Sends the stored phone, which may be empty when no one is logged in.
		new CheckUpdateTask(this, new CheckUpdateHandler()).execute(Utils.getCurrentLoginPhone(mSharedPre));
	}

	private class LogoutHandler extends BaseNetHandler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> dataMap = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			case 0:// 登出成功
				// Stored info is cleared before the label is reset, so the next onStart finds no
				// phone and does not switch back to logout mode.
				Utils.clearLoginInfo(mSharedPre);
				updateLoginState(false);
				ShowToast.makeShortText(MoreActivity.this, getString(R.string.toast_loginout_succ));
				break;
			case 1:
				String msgStr = (String) dataMap.get("resultDec");
				ShowToast.makeShortText(MoreActivity.this, msgStr);
				break;
			}
		}
	}

	// 登出
	private void logout() {
		LoadingDialog.getInstance().show(this, this.getString(R.string.pdm_now_logout), false);
		// The loading dialog is shown before the task starts; the phone sent is read from
		// preferences, not from the label.
		new LoginOutTask(this, new LogoutHandler()).execute(Utils.getCurrentLoginPhone(mSharedPre));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
