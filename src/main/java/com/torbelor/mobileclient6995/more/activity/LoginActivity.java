/*
 * Runs a two-step manual login by phone and SMS code. The code button checks the number, marks
 * that a code was requested, and starts GetVerifyCodeTask together with a 60-second TimeCount on
 * that button. The login button requires a phone, a prior code request in this activity instance
 * and a non-empty code, then starts LoginTask. LoginHandler saves the phone and token to
 * mSharedPre, stores a random avatar index and closes the screen.
 */
package com.torbelor.mobileclient6995.more.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torbelor.mobileclient6995.BaseActivity;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.more.tasks.GetVerifyCodeTask;
import com.torbelor.mobileclient6995.more.tasks.LoginTask;
import com.torbelor.mobileclient6995.netUtils.BaseNetHandler;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.ShowToast;
import com.torbelor.mobileclient6995.utils.TimeCount;
import com.torbelor.mobileclient6995.utils.Utils;
import com.torbelor.mobileclient6995.view.LoadingDialog;
import com.torbelor.mobileclient6995.view.TitleBarUtils;

import java.util.HashMap;
import java.util.Random;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneEditText;
	private EditText verifyCodeEditText;
	private Button verifyCodeButton;
	private Button loginButton;
	/**
	 * Set by login() so that LoginHandler saves the number actually submitted rather than
	 * rereading the edit box.
	 */
	private String phone;

	/**
	 * Set to true by requestVerifyCode and never cleared in this class, so one request unlocks
	 * login for the life of this instance.
	 */
	private boolean verifyCodeRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		TitleBarUtils.setTitle(this, getResources().getString(R.string.login_login));
		TitleBarUtils.bindBackButton(this);
		bindViews();
		bindListeners();
	}

	private void bindViews() {
		phoneEditText = (EditText) this.findViewById(R.id.login_phone_et);

		verifyCodeEditText = (EditText) this.findViewById(R.id.login_verifycode_et);

		verifyCodeButton = (Button) this.findViewById(R.id.login_verifycode_bt);

		loginButton = (Button) this.findViewById(R.id.login_bt);
	}

	private void bindListeners() {
		verifyCodeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_verifycode_bt:
			String phoneNumber = phoneEditText.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNumber)) {
				Toast.makeText(LoginActivity.this, R.string.toast_input_phone, Toast.LENGTH_SHORT).show();
				return;
			} else if (phoneNumber.length() < 11) {
				Toast.makeText(LoginActivity.this, R.string.toast_input_phone_lenth, Toast.LENGTH_SHORT).show();
				return;
			}
			requestVerifyCode(phoneNumber);
			// Starts right after the request is sent, whatever its outcome: 60 000 ms in total
			// with 1 000 ms ticks, bound to the code button.
			new TimeCount(this, 60 * 1000L, 1000L, verifyCodeButton).start();
			break;
		case R.id.login_bt:
			login();
			break;
		}
	}

	// 获取短信验证码
	private void requestVerifyCode(String phone) {
		verifyCodeRequested = true;
		LoadingDialog.getInstance().show(this, this.getString(R.string.pdm_now_get_verify_code), false);
		new GetVerifyCodeTask(this, new VerifyCodeHandler()).execute(phone);
	}

	// 登录
	private void login() {
		phone = phoneEditText.getText().toString().trim();
		String verifyCode = verifyCodeEditText.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(LoginActivity.this, R.string.toast_input_phone, Toast.LENGTH_SHORT).show();
		} else if (verifyCodeRequested == false) {
			Toast.makeText(LoginActivity.this, R.string.toast_request_verify_code_first, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(verifyCode)) {
			Toast.makeText(LoginActivity.this, R.string.toast_input_verify_code, Toast.LENGTH_SHORT).show();
		} else {
			LoadingDialog.getInstance().show(this, this.getString(R.string.pdm_now_login), false);
			new LoginTask(this, new LoginHandler()).execute(phone, verifyCode);
		}
	}

	private class VerifyCodeHandler extends BaseNetHandler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success and failure are handled alike; either way the server's description is shown
			// as a toast.
			case 1:
			case 0:
				@SuppressWarnings("unchecked")
				HashMap<String, Object> dataMap = (HashMap<String, Object>) msg.obj;
				String mst = (String) dataMap.get("resultDec");
				ShowToast.makeShortText(LoginActivity.this, mst);
				break;
			default:
				break;
			}
		}
	}

	private class LoginHandler extends BaseNetHandler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> dataMap = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			case 0:
				ShowToast.makeShortText(LoginActivity.this, getString(R.string.login_succ));
				// 保存登录成功的手机号、token
				Utils.saveCurrentLoginSuccInfo(phone, (String) (dataMap.get("token")), mSharedPre);
				ShowToast.makeShortText(LoginActivity.this, getString(R.string.login_success));
				// 设置用户头像
				Random random = new Random();
				// nextInt(4) yields 0 to 3, which is stored under the key "protrait_id" spelled as
				// it stands.
				int rdIndex = random.nextInt(4);
				// commit writes synchronously, so the index is saved before finish() closes the
				// screen.
				mSharedPre.edit().putInt("protrait_id", rdIndex).commit();
				LogUtils.i("wk", "LoginActivity手动登录 随机产生的头像id = " + rdIndex);
				finish();
				break;
			case 1:
				// On failure the screen stays open so the user can retry with another code.
				String msgStr = (String) (dataMap.get("resultDec"));
				ShowToast.makeShortText(LoginActivity.this, msgStr);
				break;
			}
		}
	}
}
