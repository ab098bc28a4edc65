/*
 * Static helpers that act on the title bar views found by id in the given activity. They set the
 * title text, make the back image finish the activity, or hide that image. Each helper needs those
 * ids in the activity's current layout.
 */
package com.torbelor.mobileclient6995.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torbelor.mobileclient6995.R;

/**
 * 标题栏的公用封装
 */
public class TitleBarUtils {

	/**
	 * 公用设置标题方法
	 */
	public static void setTitle(Activity activity, String title) {
		TextView tv = (TextView) activity.findViewById(R.id.tittle_layout_tv);
		tv.setText(title);
	}

	/**
	 * 公用设置返回键 默认实现finish该activity
	 */
	public static void bindBackButton(final Activity activity) {
		FinishActivityListener fal = new FinishActivityListener(activity);
		activity.findViewById(R.id.tittle_layout_left_iv).setOnClickListener(fal);
	}

	/**
	 * 公用设置隐藏返回键
	 */
	public static void hideBackButton(Activity activity) {
		// Uses GONE, so the back image also gives up its layout space.
		activity.findViewById(R.id.tittle_layout_left_iv).setVisibility(View.GONE);

	}
}
