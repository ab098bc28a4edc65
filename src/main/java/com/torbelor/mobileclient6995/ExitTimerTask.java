/*
 * Timer task whose run disarms the two-press exit by clearing BaseActivity.isExit.
 */
package com.torbelor.mobileclient6995;

import java.util.TimerTask;

class ExitTimerTask extends TimerTask{

	/* 外部Activity */
	final BaseActivity activity;

	ExitTimerTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		BaseActivity.isExit = false; 
	}
	
}
