/*
 * Shows the installed version name and checks the server for a newer build every time the screen
 * resumes. CheckUpdateTask reports to UpdateHandler, which stores the update fields and styles the
 * update label. onClick later passes those same fields to Utils.judgeWhetherUpdateVersion. The
 * label starts non-clickable and becomes clickable only after a response reports a newer version,
 * so a click always finds the fields already filled.
 */
package com.torbelor.mobileclient6995.more.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.torbelor.mobileclient6995.BaseActivity;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.netUtils.BaseNetHandler;
import com.torbelor.mobileclient6995.tasks.CheckUpdateTask;
import com.torbelor.mobileclient6995.utils.ShowToast;
import com.torbelor.mobileclient6995.utils.Utils;
import com.torbelor.mobileclient6995.view.TitleBarUtils;

import java.util.HashMap;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextView versionText;
	private TextView updateText;
	/**
	 * Filled only by UpdateHandler's success case and read by onClick, so they stay null until a
	 * check succeeds.
	 */
	private Integer forceVersion;
	private Integer newestVersion;
	private String updateContent;
	private String apkUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TitleBarUtils.setTitle(this, "关于");
		TitleBarUtils.bindBackButton(this);
		bindViews();
		bindListeners();
		try {
			// Flag 0 asks for no extra package data. versionName is the display string, not the
			// numeric code that UpdateHandler compares.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionText.setText("版本信息:V" + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running the check here rather than in onCreate refreshes the label whenever the user
		// comes back to this screen.
		checkUpdate();

	}

	private void bindViews() {
		versionText = (TextView) findViewById(R.id.about_content);
		updateText = (TextView) findViewById(R.id.about_update_tv);
	}

	private void bindListeners() {
		updateText.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so this call must come after it to keep the
		// label inert until a newer version is known.
		updateText.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_update_tv:
			// 判断是否有强制更新，进行强制或者提示更新
			Utils.judgeWhetherUpdateVersion(this, apkUrl, updateContent, newestVersion, forceVersion, false);
			break;
		}

	}

	// 检查更新
	private void checkUpdate() {
		new CheckUpdateTask(this, new UpdateHandler()).execute(Utils.getCurrentLoginPhone(mSharedPre));
	}

	private class UpdateHandler extends BaseNetHandler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> dataMap = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			case 0:
				forceVersion = (Integer) dataMap.get("forceVersion");
				newestVersion = (Integer) dataMap.get("newestVersion");
				apkUrl = (String) dataMap.get("apkUrl");
				updateContent = (String) dataMap.get("updateContent");
				int currVersion = Utils.getVersionCode(AboutActivity.this);
				// For example, installed code 5 and newest 7 give a red "click to update" label
				// that becomes clickable. Equal or higher codes give a white label, and
				// clickability is left as it was.
				if (currVersion < newestVersion) {
					updateText.setText(R.string.click_to_update);
					int redColor = getResources().getColor(R.color.red_e92d37);
					updateText.setTextColor(redColor);
					updateText.setClickable(true);
				} else {
					updateText.setText(R.string.now_is_newest_version);
					int whiteColor = getResources().getColor(R.color.white);
					updateText.setTextColor(whiteColor);
				}
				break;
			case 1:
				// Code 1 shows the server's own description text instead of a fixed message.
				ShowToast.makeShortText(AboutActivity.this, dataMap.get("resultDec").toString());
				break;
			}
		}
	}

}
