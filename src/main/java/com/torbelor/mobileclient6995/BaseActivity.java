/*
 * Base class for the app's screens. Each activity joins the application's shared activity list on
 * creation and leaves it on destruction, and it takes the shared preferences from the application.
 * On start it asks the application to start headset listening when listening is off. Pause and
 * resume report session time to the analytics agent. A back press anywhere under MainActivity
 * needs a second press within two seconds to close every activity.
 */
package com.torbelor.mobileclient6995;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.torbelor.mobileclient6995.main.activity.MainActivity;
import com.torbelor.mobileclient6995.utils.ShowToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

/**
 * activity的基类
 * 
 * 
 */
public class BaseActivity extends Activity {
	/* 全局Application */
	protected GlobalApp mApp;
	/* 共享参数 */
	protected SharedPreferences mSharedPre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (GlobalApp) getApplication();
		// Newest activity goes to the front, so finishAllActivities finishes the most recent
		// screen first.
		mApp.activities.addFirst(this);
		mSharedPre = mApp.loadPreferences();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!mApp.intelligentListening) {// 如果耳机监听没有注册，重新注册
			mApp.startIntelligentListening();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计时长
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this activity from the list so finishAllActivities only sees activities that are
		// still alive.
		mApp.activities.remove(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Climbs getParent to the outermost activity, so a child screen embedded in
				// MainActivity also gets the two-press exit.
				Activity ac = this;
				// 如果按下的是回退事件，判断是否主界面，如果是，退出程序，否则结束当前子界面
				while (ac.getParent() != null) {
					ac = ac.getParent();
				}
				if (ac instanceof MainActivity) {
					if (this.getParent() == null) {
						// 主界面中再按一次退出
						exitBy2Click();
						return true;
					} else {
						// 相对场景
						exitBy2Click();
						return true;
					}
				} else {
					return super.onKeyDown(keyCode, event);
				}
			default:
				break;
			}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 按2次返回键退出程序
	 */
	static volatile Boolean isExit = false;
	private Handler mHelpHandler = new Handler();
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true; // 准备退出
			ShowToast.makeShortText(this, "再按一次退出程序");
			// isExit is static, so a first press on any screen arms it. ExitTimerTask clears it
			// after 2000 ms.
			new Timer().schedule(new ExitTimerTask(this), 2 * 1000); // 设定2秒后取消
		} else {
			// Reached when the second press comes within those two seconds.
			mApp.finishAllActivities();
		}
	}

}
