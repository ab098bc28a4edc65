/*
 * A horizontal scroll view whose single LinearLayout child holds a menu and a main view side by
 * side. Scroll x 0 shows the menu, and scroll x scrollRange hides it. Each scroll change rescales
 * and fades both views by how far the menu is closed. Finger releases, showMenu, hideMenu and
 * toggleMenu snap to one end and post the new state to the handler from setHandler. Touches on the
 * registered special views are not intercepted, so those views keep their own gestures.
 */
package com.torbelor.mobileclient6995.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.torbelor.mobileclient6995.utils.ScreenUtils;

import java.util.ArrayList;

public class SlidingMenu extends HorizontalScrollView {

	/**
	 * Sent as Message.what to the handler on each open or close.
	 */
	public final static int STATE_MENU_OPENED = 0;
	public final static int STATE_MENU_CLOSED = 1;

	/**
	 * The strip of main view left visible when the menu is open: 85dp. At density 3 on a 1080px
	 * screen that is 255px, so scrollRange is 825 and scrollThreshold is 412.
	 */
	private int menuWidth;
	private LinearLayout contentLayout;
	private ViewGroup menuView, mainView;
	private int scrollRange;
	private boolean laidOut;
	private boolean menuShown;
	private int screenWidth;
	private Handler handler;
	private int scrollOffsetY = 0;
	private int scrollThreshold;
	private ArrayList<View> specialViews;

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		screenWidth = ScreenUtils.getScreenWidth(context);
		float defaultMenuWidth = 85;
		menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultMenuWidth, getResources()
				.getDisplayMetrics());
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Child widths are set only until the first layout sets laidOut. The menu gets screenWidth
		// - menuWidth and the main view gets a full screen width.
		if (!laidOut) {
			contentLayout = (LinearLayout) getChildAt(0);
			menuView = (ViewGroup) contentLayout.getChildAt(0);
			mainView = (ViewGroup) contentLayout.getChildAt(1);
			scrollRange = screenWidth - menuWidth;
			scrollThreshold = scrollRange / 2;
			menuView.getLayoutParams().width = scrollRange;
			mainView.getLayoutParams().width = screenWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Any layout change jumps back to the closed position and resets menuShown.
			this.scrollTo(scrollRange, 0);
			menuShown = false;
			laidOut = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// A release closes the menu when more than half of it is hidden, otherwise it opens
			// it. With scrollRange 825, scrollX 500 closes and 300 opens. Up events are consumed
			// here and are not passed to the scroll view.
			if (getScrollX() > scrollThreshold) {
				this.smoothScrollTo(scrollRange, 0);
				menuShown = false;
				sendStateMessage(STATE_MENU_CLOSED);
			} else {
				this.smoothScrollTo(0, 0);
				menuShown = true;
				sendStateMessage(STATE_MENU_OPENED);
			}
			result = true;
			break;
		default:
			result = super.onTouchEvent(ev);
			break;
		}
		return result;
	}

	public void showMenu() {
		if (!menuShown) {
			this.smoothScrollTo(0, 0);
			menuShown = true;
			sendStateMessage(STATE_MENU_OPENED);
		}
	}

	public void hideMenu() {
		if (menuShown) {
			this.smoothScrollTo(scrollRange, 0);
			menuShown = false;
			sendStateMessage(STATE_MENU_CLOSED);
		}
	}

	/**
	 * setHandler must be called before any open or close, because this calls the handler without a
	 * null check.
	 */
	private void sendStateMessage(int state) {
		Message msg = handler.obtainMessage();
		msg.what = state;
		handler.sendMessage(msg);
	}

	public boolean isMenuShown() {
		return menuShown;
	}

	public void toggleMenu() {
		if (menuShown) {
			hideMenu();
		} else {
			showMenu();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// scale runs from 0 with the menu open to 1 with it closed. At 0.5, the menu scales to
		// 0.85 with alpha 0.8 and shifts by 0.35 of scrollRange, and the main view scales to 0.9.
		float scale = l * 1.0f / scrollRange;
		float scaleMenu = 1.0f - 0.3f * scale;
		float scaleContent = 0.8f + 0.2f * scale;
		
		ViewHelper.setScaleX(menuView, scaleMenu);
		ViewHelper.setScaleY(menuView, scaleMenu);
		ViewHelper.setAlpha(menuView, 0.6f + 0.4f * (1 - scale));
		
		ViewHelper.setTranslationX(menuView, scrollRange * scale * 0.7f);

		// With the pivot on the left edge and vertical centre, the shrinking main view stays
		// against the menu side.
		ViewHelper.setPivotX(mainView, 0.0f);
		ViewHelper.setPivotY(mainView, mainView.getHeight() / 2);
		ViewHelper.setScaleX(mainView, scaleContent);
		ViewHelper.setScaleY(mainView, scaleContent);

		// The container background fades from transparent when open to opaque when closed.
		contentLayout.getBackground().setAlpha((int) (scale * 255));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		float pointX = event.getX();
		float pointY = event.getY();
		// Shifts the touch into content coordinates and then left by scrollRange, the main view's
		// left offset, so it can be compared with the special views' hit rects.
		pointX = pointX + getScrollX() - scrollRange;
		pointY = pointY + getScrollY();
		Rect rect = new Rect();
		if (specialViews != null) {
			for (View v : specialViews) {
				v.getHitRect(rect);
				rect.top += scrollOffsetY;
				rect.bottom += scrollOffsetY;
				// A touch inside any special view is not intercepted, so that view handles the
				// drag instead of the menu.
				if (rect.contains((int) pointX, (int) pointY)) {
					return false;
				}
			}
			return super.onInterceptTouchEvent(event);
		}
		return super.onInterceptTouchEvent(event);
	}

	public void setSpecialView(ArrayList<View> allViews) {
		this.specialViews = allViews;
	}
}
