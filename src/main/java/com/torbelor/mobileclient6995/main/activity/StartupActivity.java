/*
 * Splash screen that prepares shared state, then after two seconds opens either the user agreement
 * or the main screen and closes itself. onCreate takes preferences and the database from
 * GlobalApp, checks the two entity tables, sets up analytics and the thread pool, schedules the
 * Timer and starts a location lookup. The lookup reports back through locationHandler, which
 * stores the address and province in preferences.
 */
package com.torbelor.mobileclient6995.main.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.torbelor.mobileclient6995.BaseActivity;
import com.torbelor.mobileclient6995.GlobalApp;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.netUtils.BaseNetHandler;
import com.torbelor.mobileclient6995.statistical.entity.StatisticalEntity;
import com.torbelor.mobileclient6995.utils.LocationUtils;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.ThreadPoolMananger;
import com.torbelor.mobileclient6995.warning.entity.MyHelpInfo;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalDb;

/**
 * 启动页面
 *
 */
public class StartupActivity extends BaseActivity {

	private boolean needShowUserAgreement;
	private SharedPreferences mSharedPre;
	private FinalDb mFinalDb;
	private GlobalApp mApp;
	private HashMap<String, Object> data;
	private LocationUtils mLocationUtils;
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_startup);

		mApp = (GlobalApp) getApplication();
		mSharedPre = mApp.loadPreferences();
		mFinalDb = mApp.getDb();
		checkDb();
		initUMSDK();
		ThreadPoolMananger.getNewInstance().initFreeThreadSize(this);
		
		// After 2000 ms, judgeGoWhere runs on the Timer's own thread, not the UI thread, while
		// location lookup starts meanwhile. onDestroy cancels it, so leaving the splash early opens
		// nothing and the Timer's thread ends.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				judgeGoWhere();
			}
		}, 2000);
		
		initLocationUtils();
	}
	
	private void initLocationUtils() {
		mLocationUtils = new LocationUtils(getApplicationContext(), new locationHandler());
	}

	/**
	 * Receives results from LocationUtils: what 1 carries the province and what 2 the address,
	 * each a String in obj saved under its own preference key. Other codes are ignored, and commit
	 * writes each value before returning.
	 */
	private class locationHandler extends BaseNetHandler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 地址回掉
			case 2:
				mSharedPre.edit()
						.putString("location_address", (String) msg.obj)
						.commit();
				LogUtils.i("wk", "StartupActivity  地址    " + msg.obj);
				break;
			// 省份回掉
			case 1:
				mSharedPre.edit()
						.putString("location_provience", (String) msg.obj)
						.commit();
				LogUtils.i("wk", "StartupActivity  省份    " + msg.obj);
				break;
			default:
				break;
			}
		}
	}

	private void initUMSDK() {
		 //关闭调试模式
		 MobclickAgent.setDebugMode(false);
		 //调用此接口禁止打开默认的Activity页面统计方式
		 MobclickAgent.openActivityDurationTrack(false);
		//更新在线参数
		 MobclickAgent.updateOnlineConfig(this);
		//启动数据加密
		AnalyticsConfig.enableEncrypt(true); 
	}
	
	/** 检查数据表 */
	private void checkDb() {
		mFinalDb.checkTableExist(MyHelpInfo.class);
		mFinalDb.checkTableExist(StatisticalEntity.class);
	}

	/** 判断跳转到哪个界面 */
	final void judgeGoWhere() {
		needShowUserAgreement = mSharedPre.getBoolean(
				"need_show_user_agreement", true);
		if (needShowUserAgreement) {
			startActivity(new Intent(StartupActivity.this,
					UserAgreementActivity.class));
		} else {
			startActivity(new Intent(StartupActivity.this, MainActivity.class));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
	}

}
