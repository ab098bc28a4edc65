/*
 * A RelativeLayout that watches gestures during interception without taking them. It always
 * returns false, so children still receive every event. When a touch ends close to where it
 * started horizontally, it passes the up event to its own touch listener.
 */
package com.torbelor.mobileclient6995.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyRe extends RelativeLayout {
	private float downX;

	private OnTouchListener touchListener;

	public MyRe(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			// A tap means less than 5 raw pixels of horizontal travel: a down at 100 and an up at
			// 103 fire the listener, while an up at 106 does not.
			if (touchListener != null && Math.abs(event.getRawX() - downX) < 5) {
				touchListener.onTouch(this,event);
			}
			break;
		}
		return false;
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
		// A copy is kept so interception can call the listener directly.
		this.touchListener = l;
	}

}
