/*
 * Lets the user choose between manual and automatic login. Manual opens LoginActivity and closes
 * this chooser. Automatic shows a loading dialog and runs AutoLoginTask on a pool thread. That
 * task makes up to five login requests keyed by the device IMSI; before the second request it
 * sends an SMS carrying the IMSI and waits 8 seconds, and it stops at the first status of 0. The
 * result goes through a Handler message to AutoLoginHandler, which saves the phone and token,
 * stores a random avatar index and closes the screen.
 */
package com.torbelor.mobileclient6995.more.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;

import com.torbelor.mobileclient6995.BaseActivity;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.main.jsonparse.AutoLoginParseTool;
import com.torbelor.mobileclient6995.netUtils.BaseJSONObject;
import com.torbelor.mobileclient6995.netUtils.BaseNetHandler;
import com.torbelor.mobileclient6995.netUtils.NetWorkHttpClient;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.ShowToast;
import com.torbelor.mobileclient6995.utils.ThreadPoolMananger;
import com.torbelor.mobileclient6995.utils.Utils;
import com.torbelor.mobileclient6995.view.LoadingDialog;
import com.torbelor.mobileclient6995.view.TitleBarUtils;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class SelectLoginMethodActivity extends BaseActivity implements View.OnClickListener {

	private Button autoLoginButton;
	private Button manualLoginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_select_login_method);
		TitleBarUtils.setTitle(this, this.getString(R.string.select_login_method));
		TitleBarUtils.bindBackButton(this);
		// 组件绑定
		bindViews();
		// 监听绑定
		bindListeners();
	}

	private void bindViews() {
		autoLoginButton = (Button) findViewById(R.id.ac_slm_auto_login_btn);
		manualLoginButton = (Button) findViewById(R.id.ac_slm_manual_login_btn);
	}

	private void bindListeners() {
		manualLoginButton.setOnClickListener(this);
		autoLoginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_slm_manual_login_btn:
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// Closing the chooser means pressing back in LoginActivity returns to the screen that
			// opened it.
			finish();
			break;
		case R.id.ac_slm_auto_login_btn:
			autoLogin();
			break;
		}
	}

	private void autoLogin() {
		LoadingDialog.getInstance().show(this, this.getString(R.string.pdm_now_auto_login), false);
		// Runs on a pool thread because the task makes blocking HTTP calls and sleeps.
		ThreadPoolMananger.getNewInstance().executorFreeService.execute(new AutoLoginTask(new AutoLoginHandler(), this));
	}

	private class AutoLoginHandler extends BaseNetHandler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				HashMap<String, Object> dataMap = (HashMap<String, Object>) msg.obj;
				// 保存登录成功的手机号、token
				Utils.saveCurrentLoginSuccInfo((String) (dataMap.get("phone")), (String) (dataMap.get("token")), mSharedPre);
				ShowToast.makeShortText(SelectLoginMethodActivity.this, getString(R.string.login_success));
				// finish() does not end this method, so the avatar index below is still written.
				finish();
				Random random = new Random();
				int rdIndex = random.nextInt(4);
				mSharedPre.edit().putInt("protrait_id", rdIndex).commit();
				LogUtils.i("wk", "SelectLoginMethordActivity自动登录 随机产生的头像id = " + rdIndex);
				break;
			case 1:
				// Code 1 shows a fixed retry message and does not show the description the task
				// put in dataMap.
				ShowToast.makeShortText(SelectLoginMethodActivity.this, getString(R.string.auto_login_fail_please_try_again_later));
				break;
			}
		}
	}

	/**
	 * Does all of its work on the calling thread and reports only through a single message to
	 * handler; context is used for network state, the IMSI and string lookups.
	 */
	private class AutoLoginTask implements Runnable {
		private Handler handler;
		private Context context;

		public AutoLoginTask(Handler handler, Context context) {
			this.handler = handler;
			this.context = context;
		}

		@Override
		public void run() {
			HashMap<String, Object> responseMap = null;
			try {
				if (Utils.isNetworkConnected(context)) {
					// 获取手机串号
					String imsi = Utils.getIMSI(context);
					LogUtils.v("ABC", "自动登录获取到的IMSI = " + imsi);

					// 最多尝试5次自动登录，第2次尝试前发送短信并等待
					for (int i = 1; i < 6; i++) {
						if (i == 2) {
							SmsManager smsManager = SmsManager.getDefault();
							String message = "[6995]" + imsi;
							LogUtils.v("ABC", "发送短信 号码 = 10600000000 / 发送内容 = " + message);
							smsManager.sendTextMessage("10600000000", null, message, null, null);
							LogUtils.v("ABC", "短信发送之后，睡眠8秒，等待短信入库");
							// The sleep blocks the pool thread; an interrupt is caught below like
							// any other failure.
							Thread.sleep(8000);
							LogUtils.v("ABC", "睡眠完毕，继续请求");
						}

						// 创建通用请求数Json对象
						BaseJSONObject loginJSONObject = BaseJSONObject.createBaseJSONObjectAsHttpParam("login");
						// 设置post数据
						JSONObject datePost = new JSONObject();
						datePost.put("serialnum", imsi);
						datePost.put("type", "0");
						loginJSONObject.put("message", datePost);

						// 发送自动登录请求到服务器
						LogUtils.v("ABC", "自动登录请求Json = " + loginJSONObject.toString());
						String responseJsonstr = NetWorkHttpClient.httpPostRequestStr(context, loginJSONObject.toString());
						AutoLoginParseTool tool = new AutoLoginParseTool(responseJsonstr);
						// 解析Json字符串，获取远程服务器返回的状态码
						responseMap = tool.parse();
						// responseMap keeps the last attempt, so after five failures it holds the
						// fifth status.
						int stats = (Integer) responseMap.get("stats");
						if (stats == 0) {// 登录成功
							break;
						}
					}

				} else {// 网络未连接
					responseMap = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				responseMap = null;
				LogUtils.e("ABC", e.getMessage() == null ? "请求异常" : e.getMessage(), null);
			} finally {
				LogUtils.e("ABC", "服务器返回状态码 = " + (responseMap != null ? responseMap.get("stats") : "响应为:null"));
			}
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			// Defaults to 1, the failure code the handler recognises.
			int msgWhat = 1;
			if (responseMap == null) {// 网络未连接
				msgWhat = 1;
				dataMap.put("resultDec", context.getString(R.string.toast_net_is_not_active));
			} else {// 根据服务器返回的状态码及状态信息，保存登录成功的手机号、token
				// The server's status is passed through as the message code; the handler's switch
				// acts only on 0 and 1.
				msgWhat = (Integer) responseMap.get("stats");
				dataMap.put("resultDec", responseMap.get("message"));
				if (0 == msgWhat) {
					dataMap.put("phone", responseMap.get("phone"));
					dataMap.put("token", responseMap.get("token"));
				}
			}
			// obtainMessage reuses a pooled Message that is already bound to this handler.
			Message msg = handler.obtainMessage();
			msg.what = msgWhat;
			msg.obj = dataMap;
			handler.sendMessage(msg);
		}
	}

}
