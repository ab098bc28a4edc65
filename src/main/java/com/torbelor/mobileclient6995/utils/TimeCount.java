/*
 * Countdown for the verification-code button. Each tick disables the button and shows the whole
 * seconds left, so 59999 ms shows 59. On finish the label is restored and the button is enabled
 * again.
 */
package com.torbelor.mobileclient6995.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

import com.torbelor.mobileclient6995.R;

/**
 * 验证码按钮倒计时：计时中按钮不可用并显示剩余秒数，结束后恢复
 */
public class TimeCount extends CountDownTimer {

	private Activity activity;
	private Button button;

	public TimeCount(Activity activity, long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		button.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		button.setText(activity.getString(R.string.get_verifycode));
		button.setEnabled(true);
	}
}
