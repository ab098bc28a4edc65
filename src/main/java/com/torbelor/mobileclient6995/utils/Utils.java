/*
 * Static helpers shared across screens: a network check, login state kept in SharedPreferences,
 * device identifiers, the emergency call flow and the update prompt. A user counts as logged in
 * only when both the phone and the token are non-empty, and the same test decides whether
 * getHelpNumber may fall back to the service number. makePhoneCalls picks the number, saves a help
 * record, optionally starts the location SMS service, then calls. judgeWhetherUpdateVersion
 * compares version codes and, once confirmed, starts a download that reports through
 * NotificationHandler.
 */
package com.torbelor.mobileclient6995.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;

import com.torbelor.mobileclient6995.Config;
import com.torbelor.mobileclient6995.Config.PrefKeys;
import com.torbelor.mobileclient6995.GlobalApp;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.service.MyLocationMsgService;
import com.torbelor.mobileclient6995.tasks.DownloadApkTask;
import com.torbelor.mobileclient6995.view.TwoButtonDialog;
import com.torbelor.mobileclient6995.warning.entity.MyHelpInfo;

import net.tsz.afinal.FinalDb;

/**
 * 公用工具：网络、登录信息、设备信息、一键求助、版本更新
 */
public class Utils {

	/** 网络是否可用 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline; connected only means a link
		// exists, not that the server will answer.
		return info != null && info.isConnected();
	}

	/** 是否已登录：号码与token都存在 */
	public static boolean isAlreadyLogin(SharedPreferences preferences) {
		// Both keys are needed, so a phone saved without a token counts as logged out.
		return !StringUtils.isEmpty(getCurrentLoginPhone(preferences)) && !StringUtils.isEmpty(getCurrentLoginToken(preferences));
	}

	public static String getCurrentLoginPhone(SharedPreferences preferences) {
		// Returns an empty string, never null, when nothing is saved.
		return preferences.getString(PrefKeys.KEY_LAST_LOGIN_PHONE, "");
	}

	public static String getCurrentLoginToken(SharedPreferences preferences) {
		return preferences.getString(PrefKeys.KEY_LAST_LOGIN_TOKEN, "");
	}

	/** 保存登录成功的号码与token */
	public static void saveCurrentLoginSuccInfo(String phone, String token, SharedPreferences preferences) {
		// commit writes synchronously and returns once the values are stored.
		preferences.edit().putString(PrefKeys.KEY_LAST_LOGIN_PHONE, phone).putString(PrefKeys.KEY_LAST_LOGIN_TOKEN, token).commit();
	}

	/** 清除登录信息 */
	public static void clearLoginInfo(SharedPreferences preferences) {
		// Removes both keys together, which makes isAlreadyLogin return false.
		preferences.edit().remove(PrefKeys.KEY_LAST_LOGIN_PHONE).remove(PrefKeys.KEY_LAST_LOGIN_TOKEN).commit();
	}

	/** SIM卡IMSI */
	public static String getIMSI(Context context) {
		// Returns null when the platform cannot supply the value.
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}

	/** 设备IMEI */
	public static String getDeviceId(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	/** 是否有外部存储 */
	public static boolean isExistSDcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 当前版本号，取不到时为0 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 is below any positive server version, so judgeWhetherUpdateVersion would then
			// prompt for an update.
			return 0;
		}
	}

	/**
	 * 求助号码：设置的号码；未设置且已登录时为服务号码；否则为空
	 */
	static String getHelpNumber(SharedPreferences preferences) {
		// A saved number wins. With none saved, a logged-in user gets Config.SERVICE_NUMBER and a
		// logged-out user gets an empty string, which makePhoneCalls turns into a toast.
		String number = preferences.getString(PrefKeys.KEY_PHONE_NUMBER, "");
		if (StringUtils.isEmpty(number) && isAlreadyLogin(preferences)) {
			number = Config.SERVICE_NUMBER;
		}
		return number;
	}

	/**
	 * 一键求助：保存本地求助记录，按设置准备位置短信，拨打求助号码
	 */
	public static void makePhoneCalls(GlobalApp app, Context context, SharedPreferences preferences, FinalDb db, boolean fromReceiver) {
		String number = getHelpNumber(preferences);
		if (StringUtils.isEmpty(number)) {
			ShowToast.makeShortText(context, context.getString(R.string.NO_LOGIN_NO_SETTING_NUM));
			return;
		}
		// The record is saved before dialling, so it exists even if the call cannot start.
		db.save(new MyHelpInfo(0, number, DateUtils.getCurrntDateAndTime(System.currentTimeMillis())));
		// The location SMS is opt-in; with the setting off, only the call is made.
		if (preferences.getBoolean(PrefKeys.KEY_LOCATION_MSG_OPEN, false)) {
			// 摘机后由位置短信服务发送位置
			Config.debugFlag = true;
			context.startService(new Intent(context, MyLocationMsgService.class));
		}
		// ACTION_CALL dials at once and needs the call permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		if (fromReceiver) {
			// A receiver's context is not an activity, so the call screen needs its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 判断是否更新：低于强制版本时只能更新，低于最新版本时提示更新，否则(非静默时)提示已是最新
	 */
	public static void judgeWhetherUpdateVersion(final Activity activity, final String apkUrl, String content, int newestVersion, int forceVersion,
			boolean quiet) {
		int currVersion = getVersionCode(activity);
		final TwoButtonDialog dialog;
		// With current 5, force 6 and newest 8, the forced branch runs; with current 7 the
		// optional prompt shows; with 8 or more only the toast appears, and only when quiet is
		// false.
		if (currVersion < forceVersion) {
			dialog = new TwoButtonDialog(activity, activity.getString(R.string.force_update), content, TwoButtonDialog.TYPE_SURE);
			// Not cancelable, so the back key cannot close the forced prompt.
			dialog.setCancelable(false);
		} else if (currVersion < newestVersion) {
			dialog = new TwoButtonDialog(activity, activity.getString(R.string.update_version), content, TwoButtonDialog.TYPE_UPDATE);
		} else {
			if (!quiet) {
				ShowToast.makeShortText(activity, activity.getString(R.string.now_is_newest_version));
			}
			return;
		}
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The download reports its progress through a new NotificationHandler.
				new DownloadApkTask(activity, new NotificationHandler(activity)).execute(apkUrl);
			}
		});
		dialog.show();
	}
}
