/*
 * A two-state switch drawn by swapping its background between two frames taken from the
 * AnimationDrawable it starts with. Each finger release toggles the state and calls the listener's
 * matching method. setEnable(false) hands touches to the default View handling instead.
 */
package com.torbelor.mobileclient6995.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwitchView extends View {

	public static final int STATE_OFF = 0;
	public static final int STATE_ON = 1;
	private Drawable[] frames;

	private int state = STATE_OFF;
	private boolean enabled = true;
	private OnSwitchStateChangeListener stateListener;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// the off and on frames come from the AnimationDrawable background
		AnimationDrawable asbDrawable = (AnimationDrawable) this.getBackground();
		// The background must be an AnimationDrawable with at least two frames. Frame 0 shows off
		// and frame 1 shows on.
		frames = new Drawable[] { asbDrawable.getFrame(0), asbDrawable.getFrame(1) };
	}

	/**
	 * Any other value is still stored, but the background is left unchanged.
	 */
	public void setState(int state) {
		this.state = state;
		switch (state) {
		case STATE_OFF:
			this.setBackgroundDrawable(frames[0]);
			break;
		case STATE_ON:
			this.setBackgroundDrawable(frames[1]);
			break;
		default:
			break;
		}
		this.invalidate();
	}

	public int getState() {
		return this.state;
	}

	/**
	 * Separate from View.setEnabled; only this flag decides whether touches toggle the switch.
	 */
	public void setEnable(boolean enable) {
		this.enabled = enable;
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
		this.stateListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for the down event keeps the gesture coming, so the up that toggles is
		// delivered.
		boolean result = true;
		if (!enabled) {
			result = super.onTouchEvent(event);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// The background changes before the listener runs, so the listener sees the new
				// state from getState.
				if (this.state == STATE_OFF) {
					this.setState(STATE_ON);
					if (this.stateListener != null) {
						this.stateListener.onSwitchOn();
					}
				} else {
					this.setState(STATE_OFF);
					if (this.stateListener != null) {
						this.stateListener.onSwitchOff();
					}
				}
				break;
			}
		}
		return result;
	}

	public interface OnSwitchStateChangeListener {
		void onSwitchOn();

		void onSwitchOff();
	}

}
