/*
 * Builds the home screen: a sliding side menu that shows login state, entry points that each start
 * another screen or the emergency call, and a paged banner of events fetched from the server.
 * onCreate binds the views and starts EventTask with the stored login phone. The task posts a
 * queryActivit request off the main thread and hands the parsed list to showEvents on the main
 * thread. showEvents fills the banner pages, their indicator dots and up to three menu rows. The
 * events field is shared by showEvents and openEvent, so tapping a banner page or menu row opens
 * the event at the same index, and does nothing until the list has arrived.
 */
package com.torbelor.mobileclient6995.main.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelor.mobileclient6995.BaseActivity;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.compass.activity.CompassActivity;
import com.torbelor.mobileclient6995.group.activity.GroupActivity;
import com.torbelor.mobileclient6995.knowledge.ui.KnowledgeListAC;
import com.torbelor.mobileclient6995.main.entity.EventEntity;
import com.torbelor.mobileclient6995.main.jsonparse.GetEventDataParseTool;
import com.torbelor.mobileclient6995.more.activity.AboutActivity;
import com.torbelor.mobileclient6995.more.activity.MoreActivity;
import com.torbelor.mobileclient6995.netUtils.BaseJSONObject;
import com.torbelor.mobileclient6995.netUtils.NetWorkHttpClient;
import com.torbelor.mobileclient6995.setting.activity.SettingActivity;
import com.torbelor.mobileclient6995.utils.ImageUtils;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.ShowToast;
import com.torbelor.mobileclient6995.utils.Utils;
import com.torbelor.mobileclient6995.view.CircleImageView;
import com.torbelor.mobileclient6995.view.MyRe;
import com.torbelor.mobileclient6995.view.ScrollLayout;
import com.torbelor.mobileclient6995.view.SlidingMenu;
import com.torbelor.mobileclient6995.warning.activity.WarningActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 主界面：侧滑菜单、一键求助、各功能入口与活动横幅
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Avatar drawables picked by the saved protrait_id index, with 0 when none is saved; the index
	 * is used directly, so it must be 0 to 3.
	 */
	private static final int[] AVATARS = { R.drawable.login_avatar_1, R.drawable.login_avatar_2, R.drawable.login_avatar_3,
			R.drawable.login_avatar_4 };
	/**
	 * Menu rows for the first three events. EVENT_TEXT_IDS[i] and EVENT_ICON_IDS[i] both mean
	 * event i, so the two arrays must keep the same order and a length of three, which the loops
	 * over 3 assume.
	 */
	private static final int[] EVENT_TEXT_IDS = { R.id.main_menu_event_tv1, R.id.main_menu_event_tv2, R.id.main_menu_event_tv3 };
	private static final int[] EVENT_ICON_IDS = { R.id.main_menu_event_iv1, R.id.main_menu_event_iv2, R.id.main_menu_event_iv3 };

	private SlidingMenu slidingMenu;
	private CircleImageView portraitImage;
	private TextView statusText;
	private MyRe eventParent;
	private ScrollLayout eventScroll;
	private LinearLayout eventPoints;
	/**
	 * Starts empty rather than null, so the size check in openEvent already works before the task
	 * finishes; showEvents replaces it and never stores null.
	 */
	private List<EventEntity> events = new ArrayList<EventEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		bindViews();
		// The phone is an empty string when nobody is logged in, and the request is still sent
		// with it.
		new EventTask().execute(Utils.getCurrentLoginPhone(mSharedPre));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 登录状态可能在其他界面改变
		if (Utils.isAlreadyLogin(mSharedPre)) {
			portraitImage.setImageResource(AVATARS[mSharedPre.getInt("protrait_id", 0)]);
			statusText.setText(Utils.getCurrentLoginPhone(mSharedPre));
		} else {
			portraitImage.setImageResource(R.drawable.ic_default_head_portrait);
			statusText.setText("未登录");
		}
	}

	private void bindViews() {
		slidingMenu = (SlidingMenu) findViewById(R.id.main_sliding_menu);
		portraitImage = (CircleImageView) findViewById(R.id.main_menu_portrait_iv);
		statusText = (TextView) findViewById(R.id.main_menu_status_tv);
		eventParent = (MyRe) findViewById(R.id.main_content_event_parent);
		eventScroll = (ScrollLayout) findViewById(R.id.main_content_event_sl);
		eventPoints = (LinearLayout) findViewById(R.id.main_content_event_point_ll);
		// The dot container must be set before showEvents runs, so that snapToScreen can colour
		// the dots.
		eventScroll.setPointLayout(eventPoints);

		slidingMenu.setHandler(new Handler());
		ArrayList<View> specialViews = new ArrayList<View>();
		specialViews.add(eventParent);
		slidingMenu.setSpecialView(specialViews);

		int[] clickIds = { R.id.main_more_iv, R.id.main_call_iv, R.id.main_comapss, R.id.main_setting, R.id.main_help_record_rl,
				R.id.main_content_more_rl, R.id.main_household_ncyclopedia_tv, R.id.main_group_rl, R.id.main_menu_about_tv,
				R.id.main_content_event_cancel_rl };
		// Every id here, and the six event ids below, goes through onClick; an id without its own
		// case falls to the default branch.
		for (int id : clickIds) {
			findViewById(id).setOnClickListener(this);
		}
		for (int i = 0; i < 3; i++) {
			findViewById(EVENT_TEXT_IDS[i]).setOnClickListener(this);
			findViewById(EVENT_ICON_IDS[i]).setOnClickListener(this);
		}
		// 点击横幅打开当前屏的活动，点击关闭按钮只隐藏横幅
		final View eventCancel = findViewById(R.id.main_content_event_cancel_rl);
		eventParent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Rect cancelRect = new Rect();
				eventCancel.getHitRect(cancelRect);
				// A touch inside the close button's hit rectangle is skipped, so the cancel click
				// only hides the banner; any other point opens the event on the page now shown.
				// Returning true marks the touch as consumed.
				if (!cancelRect.contains((int) event.getX(), (int) event.getY())) {
					openEvent(eventScroll.getCurrentScreen());
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_more_iv:
			slidingMenu.toggleMenu();
			break;
		case R.id.main_call_iv:
			// false because this runs from an activity, so the call intent needs no new-task flag.
			Utils.makePhoneCalls(mApp, this, mSharedPre, mApp.getDb(), false);
			break;
		case R.id.main_comapss:
			startActivity(new Intent(this, CompassActivity.class));
			break;
		case R.id.main_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.main_help_record_rl:
			startActivity(new Intent(this, WarningActivity.class));
			break;
		case R.id.main_content_more_rl:
			startActivity(new Intent(this, MoreActivity.class));
			break;
		case R.id.main_household_ncyclopedia_tv:
			startActivity(new Intent(this, KnowledgeListAC.class));
			break;
		case R.id.main_group_rl:
			// Only a logged-in user, with both phone and token stored, may open the group screen;
			// anyone else gets a toast.
			if (Utils.isAlreadyLogin(mSharedPre)) {
				startActivity(new Intent(this, GroupActivity.class));
			} else {
				ShowToast.makeShortText(this, getString(R.string.toast_not_enter_group_because_not_login));
			}
			break;
		case R.id.main_menu_about_tv:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.main_content_event_cancel_rl:
			// Hides only the banner; the events stay loaded, so the menu rows still open them.
			eventParent.setVisibility(View.GONE);
			break;
		default:
			// Event rows: the loop maps a text or icon id back to its index, 0 to 2.
			for (int i = 0; i < 3; i++) {
				if (v.getId() == EVENT_TEXT_IDS[i] || v.getId() == EVENT_ICON_IDS[i]) {
					openEvent(i);
				}
			}
			break;
		}
	}

	private void openEvent(int index) {
		// An index at or past the list size does nothing, for example page 0 tapped before
		// EventTask has finished.
		if (index < events.size()) {
			Intent intent = new Intent(this, EventWebViewActivity.class);
			intent.putExtra("event_url", events.get(index).getHttpUrl());
			startActivity(intent);
		}
	}

	/** 显示活动：横幅图片与指示点，菜单中前三个活动 */
	private void showEvents(List<EventEntity> list) {
		// A null result from an offline or failed fetch becomes an empty list, which hides the
		// banner.
		events = list == null ? new ArrayList<EventEntity>() : list;
		eventParent.setVisibility(events.isEmpty() ? View.GONE : View.VISIBLE);
		for (int i = 0; i < events.size(); i++) {
			EventEntity event = events.get(i);
			ImageView picture = new ImageView(this);
			picture.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageUtils.loadImage(this, event.getPicUrl(), picture);
			eventScroll.addView(picture);
			// One dot per page, added in the same order as the pages so dot i matches page i;
			// snapToScreen sets its image.
			eventPoints.addView(new ImageView(this));
		}
		// Selects the first page and colours its dot. With no pages, min(0, -1) gives -1 and max
		// brings it back to 0.
		eventScroll.snapToScreen(0);
		for (int i = 0; i < 3; i++) {
			TextView eventText = (TextView) findViewById(EVENT_TEXT_IDS[i]);
			ImageView eventIcon = (ImageView) findViewById(EVENT_ICON_IDS[i]);
			// With two events, rows 0 and 1 are shown and row 2 is hidden.
			int visibility = i < events.size() ? View.VISIBLE : View.GONE;
			eventText.setVisibility(visibility);
			eventIcon.setVisibility(visibility);
			if (i < events.size()) {
				eventText.setText(events.get(i).getName());
				ImageUtils.loadImage(this, events.get(i).getIconUrl(), eventIcon);
			}
		}
	}

	/** 获取活动列表 */
	private class EventTask extends AsyncTask<String, Void, List<EventEntity>> {

		/**
		 * The cast is unchecked because the parser returns a map of Object values.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected List<EventEntity> doInBackground(String... params) {
			try {
				// When offline, no request is sent and null is returned, the same result as any
				// exception below.
				if (Utils.isNetworkConnected(MainActivity.this)) {
					BaseJSONObject request = BaseJSONObject.createBaseJSONObjectAsHttpParam("queryActivit");
					request.put("message", new JSONObject().put("msisdn", params[0]));
					String response = NetWorkHttpClient.httpPostRequestStr(MainActivity.this, request.toString());
					HashMap<String, Object> data = new GetEventDataParseTool(response).parse();
					// If the map has no myEventList entry this is null, which showEvents treats as
					// an empty list.
					return (List<EventEntity>) data.get("myEventList");
				}
			} catch (Exception e) {
				LogUtils.e("wk", "获取活动失败", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<EventEntity> list) {
			// Runs on the main thread, so it may change views.
			showEvents(list);
		}
	}
}
