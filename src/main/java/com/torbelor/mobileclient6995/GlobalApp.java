/*
 * Application object that owns the state every screen shares: the live activity list, the cached
 * shared preferences, a lazily created FinalDb and the headset media-button listener. onCreate
 * stores the singleton, loads the preferences, opens the database and configures the image loader,
 * so getInstance returns null before that runs. Listening is started from BaseActivity.onStart and
 * guarded by the intelligentListening flag, which stopIntelligentListening clears.
 */
package com.torbelor.mobileclient6995;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torbelor.mobileclient6995.Config.PrefKeys;
import com.torbelor.mobileclient6995.receiver.MediaButtonBroadcastReceiver;
import com.torbelor.mobileclient6995.utils.LogUtils;

import java.util.Iterator;
import java.util.LinkedList;

import net.tsz.afinal.FinalDb;

public class GlobalApp extends Application {

	/**
	 * BaseActivity adds to this list newest first and removes from it in onDestroy. LinkedList is
	 * unsynchronized.
	 */
	public LinkedList<Activity> activities = new LinkedList<Activity>();
	private SharedPreferences preferences;
	private FinalDb db;
	private static GlobalApp instance;
	public boolean intelligentListening = false;
	private ComponentName mediaButtonReceiver;
	private AudioManager audioManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		preferences = getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE);
		
		getDb();
		initImageLoader(getApplicationContext());
	}
	
	public static GlobalApp getInstance() {
		return instance;
	}
	
	/**
	 * return the preferences
	 */
	public SharedPreferences loadPreferences() {
		// Falls back to a fresh lookup if this is called before onCreate has cached the
		// preferences.
		if (preferences == null) {
			return getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE);
		} else {
			return preferences;
		}
	}
	
	/**
	 * 初始化IImageLoader实例
	 * @param context
	 */
	public void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(5)
				.build();
		// Sets up the global image loader with a pool of five threads.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 
	 * 关闭所有的Activity，该方法只能在退出应用程序的时候调用
	 */
	public void finishAllActivities() {
		// finish() only requests destruction. onDestroy, which removes the entry, runs later, so
		// the list is not changed during this loop.
		Iterator<Activity> it = activities.iterator();
		while (it.hasNext()) {
			it.next().finish();
		}
	}
	
	/**
	 * 获取FinalDb数据库操作对象
	 */
	public FinalDb getDb() {
		// Created once. After releaseDb clears the field, the next call creates a new instance.
		if (db == null) {
			db = FinalDb.create(this, Config.DbConstants.DB_NAME,
					Config.DbConstants.DB_DEBUG, Config.DbConstants.DB_VERSION,
					new DbUpgrader());
		}
		return db;
	}
	
	/**
	 * 数据库更新监听器
	 * 
	 * 
	 */
	private class DbUpgrader implements FinalDb.DbUpdateListener {

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// 根据当前数据库的版本，从老版本升级到新版本，对表进行操作，必须多加case,否则升级不正确
			switch (newVersion) {
			case 2:// 新版本
				// Only the step from version 1 to 2 drops the statistics table. Any other
				// oldVersion leaves the tables untouched.
				if(oldVersion == 1){
					db.beginTransaction();
					LogUtils.v("wk", "开始更新数据库");
					try {
						db.execSQL("DROP TABLE IF EXISTS " + Config.DbConstants.TABLE_STATISTICAL);
						db.setTransactionSuccessful();
						LogUtils.v("wk", "删除 sxit_statistical成功");
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// If execSQL throws, setTransactionSuccessful is skipped, so
						// endTransaction rolls the drop back.
						db.endTransaction();
					}
					LogUtils.v("wk", "更新数据库完毕");
				}
				
				break;

			default:
				break;
			}

		}
		
	}
	
	/**
	 * 释放数据库
	 */
	public void releaseDb() {
		if (db != null) {
			db = null;
		}
	}
	
	/**
	 * 开启智能监听
	 */
	public void startIntelligentListening() {
		// 如果开启耳机智能模式
		if (preferences.getBoolean(PrefKeys.KEY_INTELLIGENT_OPEN, false)) {
			// Reached only when the preference is on. Otherwise the flag stays false, and each
			// BaseActivity.onStart calls this method again.
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mediaButtonReceiver = new ComponentName(getPackageName(),MediaButtonBroadcastReceiver.class.getName());
			// 注册MediaButton事件的接收者
			audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
			MediaButtonBroadcastReceiver.activateReceiver(preferences, db, this);
			intelligentListening = true;
			LogUtils.v("YXD", "耳机监听注册");
		}
	}
	
	/**
	 * 关闭智能监听
	 */
	public void stopIntelligentListening() {
		// 如果当前已开启智能模式
		if (intelligentListening) {
			// The flag is cleared first. The null check covers the case where no receiver was ever
			// registered.
			intelligentListening = false;
			if (audioManager != null && mediaButtonReceiver != null) {
				// 取消注册MediaButton事件的接收者
				audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
			}
			// 释放MediaButton事件接收者
			MediaButtonBroadcastReceiver.abandonReceiver();
			mediaButtonReceiver = null;
			audioManager = null;
			LogUtils.v("YXD", "耳机监听解绑");
		}
	}
}
