/*
 * Counts headset-hook presses and, once the configured number of presses arrive close together,
 * places a call through Utils.makePhoneCalls. All state is static: activateReceiver must run first
 * to enable the receiver and supply the preferences, database and app the call needs, and
 * abandonReceiver disables it again. onReceive counts each key-up that follows a key-down, and
 * triggerEvent either fires or clears the count one second later.
 */
package com.torbelor.mobileclient6995.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.torbelor.mobileclient6995.GlobalApp;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalDb;

/**
 * 媒体按键事件监听
 */
public class MediaButtonBroadcastReceiver extends BroadcastReceiver {
	/** 点击次数 **/
	static int mClickCount = 0;

	/** 触发点击次数 **/
	private static int mTriggerCount = 0;
	/** 上次触发时间 **/
	private static long mLastTriggerTime = 0;
	/** 该广播接收器是否可用，true为可用，false为不可用 **/
	private static boolean mIsUseable = false;

	/**
	 * Starts at a value that is no KeyEvent action, so a key-up that arrives before any key-down
	 * is not counted.
	 */
	private static int mLastKeyAction = -111;

	private static SharedPreferences mPrefer;
	private static FinalDb mDbTool;
	private static GlobalApp mApp;

	public static final int ONE_CLICK = 222;

	/**
	 * 改变触发点击次数
	 * 
	 * @param triggerCount
	 */
	public static void changeTriggerCount(int triggerCount) {
		mTriggerCount = triggerCount;
	}

	/**
	 * 激活该事件监听广播接收器
	 * 
	 * @param preferences
	 *            配置文件
	 */
	public static void activateReceiver(SharedPreferences preferences,
			FinalDb dbTool, GlobalApp app) {
		mIsUseable = true;
		mTriggerCount = preferences.getInt(
				"setting_intelligent_times",
				2);
		mPrefer = preferences;
		mDbTool = dbTool;
		mApp = app;
	}

	/**
	 * 放弃该事件广播接收器
	 */
	public static void abandonReceiver() {
		mIsUseable = false;
		mLastTriggerTime = 0;
		mPrefer = null;
		mDbTool = null;
		mApp = null;
	}

	/**
	 * 每当事件发生时都会调用该方法
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!mIsUseable) {
			return;
		}

		KeyEvent nowEvent = (KeyEvent) intent
				.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

		LogUtils.v("YXD", " nowEvent =  " + nowEvent.getAction());
		switch (nowEvent.getKeyCode()) {
		// 只处理耳机按键
		case KeyEvent.KEYCODE_HEADSETHOOK:
			switch (nowEvent.getAction()) {

			case KeyEvent.ACTION_UP:
				if (mLastKeyAction == KeyEvent.ACTION_DOWN) {
					// After a call is placed, presses are ignored for five seconds; while
					// mLastTriggerTime is still 0, presses pass this check.
					if (System.currentTimeMillis() - mLastTriggerTime > 5000) {
						mClickCount++;
						LogUtils.v("YXD", "点击次数 = " + mClickCount);
						triggerEvent(context);
					} else {
						LogUtils.v("YXD", "距离上次触发不足5秒");
					}
				}

				break;
			case KeyEvent.ACTION_DOWN:

				break;
			}
			mLastKeyAction = nowEvent.getAction();

			break;
		default:
			break;
		}
	}

	/**
	 * 具体的触发事件
	 *
	 * @param context
	 *            上下文环境
	 */
	private void triggerEvent(Context context) {
		// With a trigger count of 2, the first press makes the count 1 and schedules a reset one
		// second later. A second press inside that second makes it 2 and fires. Otherwise the
		// count is back to 0 and that press counts as 1.
		if (mTriggerCount != mClickCount) {
			// 一秒后点击次数归零
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					mClickCount = 0;
					timer.cancel();// 结束该计时器的线程
				}
			}, 1000);
		} else {
			// 事件触发后重置必要的变量
			Utils.makePhoneCalls(mApp, context, mPrefer, mDbTool, true);
			mClickCount = 0;
			mLastTriggerTime = System.currentTimeMillis();
		}
	}

}
