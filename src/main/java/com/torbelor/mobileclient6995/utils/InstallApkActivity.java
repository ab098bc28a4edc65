/*
 * Passes a downloaded APK, whose path comes in the apkPath extra, to the system installer through
 * a VIEW intent with the package-archive type. It then finishes at once, so it leaves no screen of
 * its own behind.
 */
package com.torbelor.mobileclient6995.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * 打开下载好的APK（extra apkPath）进入系统安装界面
 */
public class InstallApkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(getIntent().getStringExtra("apkPath"))), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
