/*
 * Pages children horizontally: each child is laid out one view-width to the right of the one
 * before, and the view scrolls to currentScreen times that width. A horizontal drag longer than a
 * quarter of the width sends 273 for a rightward drag or 274 for a leftward one to
 * ScrollLayoutHandler. snapToScreen clamps the index, scrolls and recolours the indicator dots.
 */
package com.torbelor.mobileclient6995.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbelor.mobileclient6995.R;

/**
 * 横向分页：子View各占一屏，左右滑动翻页（273 上一屏，274 下一屏），并刷新指示点
 */
public class ScrollLayout extends ViewGroup {

	/** 当前屏 */
	int currentScreen;
	/** 最近一次翻页消息码 */
	int messageWhat;
	private ScrollLayoutHandler handler = new ScrollLayoutHandler(this);
	private LinearLayout pointLayout;
	private float downX;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	/** 指示点容器，每屏一个点 */
	public void setPointLayout(LinearLayout pointLayout) {
		this.pointLayout = pointLayout;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the parent's own specs, so every page is as large as the layout.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans x from i*width to (i+1)*width; with a width of 720, page 2 spans 1440
			// to 2160.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Applying the scroll again after layout keeps the current page in view when the size
		// changes.
		scrollTo(currentScreen * width, 0);
	}

	/** 翻到指定屏，超出范围时停在两端 */
	public void snapToScreen(int screen) {
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		// getWidth is 0 before the first layout, so the scroll lands at 0 and onLayout corrects it
		// later.
		scrollTo(currentScreen * getWidth(), 0);
		if (pointLayout != null) {
			for (int i = 0; i < pointLayout.getChildCount(); i++) {
				((ImageView) pointLayout.getChildAt(i)).setImageResource(i == currentScreen ? R.drawable.ic_dot_white : R.drawable.ic_dot_grey);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// 滑动超过1/4屏宽才翻页
			if (Math.abs(dx) > getWidth() / 4) {
				// With a width of 720 the threshold is 180 px, so a drag of +200 sends 273 and one
				// of -200 sends 274.
				handler.sendEmptyMessage(dx > 0 ? 273 : 274);
			}
			break;
		default:
			break;
		}
		// Consuming every event is what delivers ACTION_UP to this view after ACTION_DOWN.
		return true;
	}
}
