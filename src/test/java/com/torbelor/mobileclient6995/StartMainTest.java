/*
 * Drives the startup, agreement, main and event-page screens through Robolectric, checking which
 * activity each action starts, what is stored in preferences and the database, and what the views
 * show. Helpers read the shadowed queue of started activities, the drawable resource behind an
 * ImageView and the SQLite schema. Others synthesize back presses and finger drags sent through
 * the whole window, so the sliding menu and the paging banner both see them. Preferences, login,
 * next and waitUntil come from AppTestSupport. The one test that lowers the SDK level restores it
 * in a finally block.
 */
package com.torbelor.mobileclient6995;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelor.mobileclient6995.Config.DbConstants;
import com.torbelor.mobileclient6995.compass.activity.CompassActivity;
import com.torbelor.mobileclient6995.group.activity.GroupActivity;
import com.torbelor.mobileclient6995.knowledge.ui.KnowledgeListAC;
import com.torbelor.mobileclient6995.main.activity.EventWebViewActivity;
import com.torbelor.mobileclient6995.main.activity.MainActivity;
import com.torbelor.mobileclient6995.main.activity.StartupActivity;
import com.torbelor.mobileclient6995.main.activity.UserAgreementActivity;
import com.torbelor.mobileclient6995.more.activity.AboutActivity;
import com.torbelor.mobileclient6995.more.activity.MoreActivity;
import com.torbelor.mobileclient6995.setting.activity.SettingActivity;
import com.torbelor.mobileclient6995.view.ScrollLayout;
import com.torbelor.mobileclient6995.view.SlidingMenu;
import com.torbelor.mobileclient6995.warning.activity.WarningActivity;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class StartMainTest extends AppTestSupport {

	/**
	 * Returns only once StartupActivity is finishing, so whatever it started can be read from its
	 * shadow.
	 */
	private StartupActivity start() throws Exception {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		waitUntil(startup::isFinishing);
		return startup;
	}

	private MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call consumes one started
	 * activity; with none pending this throws a NullPointerException.
	 */
	private static String opened(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Reads the event_url extra, consuming the started intent in the same way as opened.
	 */
	private static String eventOpened(Activity from) {
		return shadowOf(from).getNextStartedActivity().getStringExtra("event_url");
	}

	/**
	 * Gives the resource id the ImageView's drawable was created from, so icons are compared by
	 * their R.drawable id.
	 */
	private static int imageRes(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/** A finger drag across the middle of a view, delivered through the whole window. */
	private static void drag(View view, float fromX, float toX) {
		// Coordinates are offsets from the view's left edge, turned into window coordinates. For
		// drag(banner, 300, 20) the events fall at x 300, 160 and 20 past the view's left, all at
		// its vertical middle.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float[] xs = { fromX, (fromX + toX) / 2, toX };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < 3; i++) {
			// Events are 50 ms apart and share one down time. Sending them to the root view lets
			// parents such as the sliding menu intercept them, as happens with touches on a
			// device.
			view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50 * i, actions[i], at[0] + xs[i], at[1] + view.getHeight() / 2, 0));
		}
		// Runs the work the gesture posted, such as scroll settling and click handlers, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks the page and that only the dot at that index is white: for screen 1 of three dots,
	 * the dots are grey, white, grey.
	 */
	private static void assertScreen(ScrollLayout pages, LinearLayout dots, int screen) {
		assertEquals(screen, pages.getCurrentScreen());
		for (int d = 0; d < dots.getChildCount(); d++) {
			assertEquals(d == screen ? R.drawable.ic_dot_white : R.drawable.ic_dot_grey, imageRes(dots.getChildAt(d)));
		}
	}

	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private boolean tableExists(String table) {
		// Opened read-only on the app's database file, and closed in finally so no handle stays
		// open between tests.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DbConstants.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			// sqlite_master lists tables, indexes, views and triggers, so a count above zero means
			// some object with that name exists.
			return DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE name=?", new String[] { table }) > 0;
		} finally {
			db.close();
		}
	}

	@Test
	@Config(shadows = FixedGeocoder.class)
	public void firstStartMakesTablesLocatesAndShowsAgreement() throws Exception {
		// The fix must be in place before start(), because the stored province and address are
		// derived from it during startup through the FixedGeocoder shadow.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.13);
		ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Checked before start(), so the next assertions show that startup created the tables.
		assertFalse(tableExists("sxit_my_help_info"));

		StartupActivity startup = start();
		assertTrue(tableExists("sxit_my_help_info"));
		assertTrue(tableExists("sxit_statistical"));
		// The address is stored after start() returns, so the test waits for the key instead of
		// reading it at once.
		waitUntil(() -> prefs.contains("location_address"));
		assertEquals("浙江省", prefs.getString("location_provience", null));
		assertEquals("杭州市文三路90号", prefs.getString("location_address", null));
		// On a first start the agreement is opened, not the main screen.
		assertEquals(UserAgreementActivity.class.getName(), opened(startup));
	}

	@Test
	public void agreementDisagreeAsksAgainAgreeOpensMainForGood() throws Exception {
		UserAgreementActivity agreement = next(start(), UserAgreementActivity.class);
		agreement.findViewById(R.id.user_agreement_disagree_bt).performClick();
		assertTrue(agreement.isFinishing());
		// Disagreeing finishes without opening anything, so the next start shows the agreement
		// again.
		assertNull(shadowOf(agreement).getNextStartedActivity());

		agreement = next(start(), UserAgreementActivity.class);
		agreement.findViewById(R.id.user_agreement_agree_bt).performClick();
		assertTrue(agreement.isFinishing());
		assertEquals(MainActivity.class.getName(), opened(agreement));
		// Agreeing stores need_show_user_agreement as false; the default of true passed here makes
		// the assertion fail if the key is missing.
		assertFalse(prefs.getBoolean("need_show_user_agreement", true));
		// With the flag stored, a third start goes straight to the main screen.
		assertEquals(MainActivity.class.getName(), opened(start()));
	}

	@Test
	public void mainEntriesOpenTheirScreensAndGroupsNeedLogin() throws Exception {
		MainActivity main = main();
		// ids and screens are parallel: clicking ids[i] must start screens[i], and opened consumes
		// each intent before the next click.
		int[] ids = { R.id.main_comapss, R.id.main_setting, R.id.main_help_record_rl, R.id.main_content_more_rl,
				R.id.main_household_ncyclopedia_tv, R.id.main_menu_about_tv };
		Class<?>[] screens = { CompassActivity.class, SettingActivity.class, WarningActivity.class, MoreActivity.class,
				KnowledgeListAC.class, AboutActivity.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), opened(main));
		}
		// While logged out, the group entry starts nothing and only shows a toast.
		main.findViewById(R.id.main_group_rl).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(app.getString(R.string.toast_not_enter_group_because_not_login), ShadowToast.getTextOfLatestToast());
		login("13800138001");
		main.findViewById(R.id.main_group_rl).performClick();
		assertEquals(GroupActivity.class.getName(), opened(main));
	}

	@Test
	public void menuTogglesAndShowsLoginState() throws Exception {
		// The controller is kept so the test can pause and resume this same instance.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		SlidingMenu menu = main.findViewById(R.id.main_sliding_menu);
		main.findViewById(R.id.main_more_iv).performClick();
		assertTrue(menu.isMenuShown());
		// the container's background fades out; the menu's own stays opaque
		ViewGroup container = (ViewGroup) menu.getChildAt(0);
		assertEquals(0, container.getBackground().getAlpha());
		assertEquals(255, container.getChildAt(0).getBackground().getAlpha());
		main.findViewById(R.id.main_more_iv).performClick();
		assertFalse(menu.isMenuShown());
		TextView status = main.findViewById(R.id.main_menu_status_tv);
		assertEquals("未登录", status.getText().toString());
		assertEquals(R.drawable.ic_default_head_portrait, imageRes(main.findViewById(R.id.main_menu_portrait_iv)));

		// The login happens while the screen is paused, so the new number and portrait must be
		// picked up on resume.
		controller.pause();
		login("13800138002");
		prefs.edit().putInt("protrait_id", 2).commit(); // the login draws it at random
		controller.resume();
		assertEquals("13800138002", status.getText().toString());
		// A stored protrait_id of 2 gives login_avatar_3.
		assertEquals(R.drawable.login_avatar_3, imageRes(main.findViewById(R.id.main_menu_portrait_iv)));
	}

	@Test
	public void backTwiceWithinTwoSecondsClosesEverything() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.main_content_more_rl).performClick();
		MoreActivity more = next(main, MoreActivity.class);
		// The first back press only warns, and the activity stays open.
		pressBack(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		pressBack(main);
		// The second press within two seconds finishes the main screen and also the more screen
		// opened from it.
		assertTrue(main.isFinishing());
		assertTrue(more.isFinishing());
		// the 2 s timer arms the prompt again (and leaves no state behind)
		waitUntil(() -> !BaseActivity.isExit);
	}

	@Test
	public void eventBannerPagesAndOpensTheShownEvent() throws Exception {
		MainActivity main = main();
		View banner = main.findViewById(R.id.main_content_event_parent);
		// The banner starts hidden and is shown once the events arrive, after setup has returned.
		waitUntil(() -> banner.getVisibility() == View.VISIBLE);
		ScrollLayout pages = main.findViewById(R.id.main_content_event_sl);
		LinearLayout dots = main.findViewById(R.id.main_content_event_point_ll);
		assertEquals(3, pages.getChildCount());
		assertEquals(3, dots.getChildCount());
		assertScreen(pages, dots, 0);
		// A right-to-left drag moves one page forward.
		drag(banner, 300, 20);
		assertScreen(pages, dots, 1);
		drag(banner, 300, 20);
		// A further forward drag on the last page leaves it at index 2, so paging stops at the end
		// instead of wrapping.
		drag(banner, 300, 20);
		assertScreen(pages, dots, 2);
		drag(banner, 20, 300);
		assertScreen(pages, dots, 1);
		// Paging drags start no activity and are not taken by the sliding menu.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(((SlidingMenu) main.findViewById(R.id.main_sliding_menu)).isMenuShown());
		// A 2-pixel move counts as a tap and opens the event on the shown page: index 1, which is
		// 2.html.
		drag(banner, 100, 102);
		assertTrue(eventOpened(main).endsWith("/files/event/2.html"));

		// The side menu lists the same events, and its third entry opens 3.html.
		assertEquals("防火安全知识竞赛", ((TextView) main.findViewById(R.id.main_menu_event_tv2)).getText().toString());
		main.findViewById(R.id.main_menu_event_tv3).performClick();
		assertTrue(eventOpened(main).endsWith("/files/event/3.html"));
		drag(main.findViewById(R.id.main_content_event_cancel_rl), 20, 20); // a tap on the close button
		assertEquals(View.GONE, banner.getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void noNetworkNoEvents() throws Exception {
		// With no active network no events are loaded, so both the menu entry and the banner end
		// up GONE.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = main();
		View menuEvent = main.findViewById(R.id.main_menu_event_tv1);
		waitUntil(() -> menuEvent.getVisibility() == View.GONE);
		assertEquals(View.GONE, main.findViewById(R.id.main_content_event_parent).getVisibility());
	}

	@Test
	public void eventPageBridgeGivesIdsOnTheEventHostOnlyAndBackWalksHistory() throws Exception {
		// The device id is set before the page opens, so the bridge can report it as IMEI.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		MainActivity main = main();
		waitUntil(() -> main.findViewById(R.id.main_content_event_parent).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.main_menu_event_tv1).performClick();
		WebView web = next(main, EventWebViewActivity.class).findViewById(R.id.event_wv);
		// While logged out the bridge still answers, with an empty MSISDN.
		assertEquals("", bridge(web).getString("MSISDN"));

		login("13800138003");
		main.findViewById(R.id.main_menu_event_tv1).performClick();
		EventWebViewActivity page = next(main, EventWebViewActivity.class);
		web = page.findViewById(R.id.event_wv);
		JSONObject ids = bridge(web);
		assertEquals("860000000000001", ids.getString("IMEI"));
		assertEquals("13800138003", ids.getString("MSISDN"));
		String eventUrl = page.getIntent().getStringExtra("event_url");
		// A page on another host makes the bridge return an empty object.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example.com/x.html", null);
		assertEquals(0, bridge(web).length());
		// Another page on the event URL's host gets the ids again.
		shadowOf(web).getWebViewClient().onPageStarted(web, eventUrl.replace("1.html", "2.html"), null);
		assertEquals("13800138003", bridge(web).getString("MSISDN"));

		// While the WebView has history, back goes back in it instead of closing the page.
		shadowOf(web).setCanGoBack(true);
		pressBack(page);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		shadowOf(web).setCanGoBack(false);
		// With no history left, back finishes the page.
		pressBack(page);
		assertTrue(page.isFinishing());

		// before 4.2 page script reaches any bridge's class by reflection, so there is none there
		int sdk = Build.VERSION.SDK_INT;
		// JELLY_BEAN is API 16, below 4.2; the real level is put back in finally so later tests
		// are unaffected.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
		try {
			main.findViewById(R.id.main_menu_event_tv1).performClick();
			web = next(main, EventWebViewActivity.class).findViewById(R.id.event_wv);
			// At that level no interface is registered under the bridge's name.
			assertNull(shadowOf(web).getJavascriptInterface("MobileClient6995AC"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	/**
	 * Looks up the object registered as MobileClient6995AC, calls json2html and parses the result,
	 * so each check sees what the bridge answers for the page currently loaded.
	 */
	private static JSONObject bridge(WebView web) throws Exception {
		return new JSONObject(((EventWebViewActivity.ActivitJs) shadowOf(web).getJavascriptInterface("MobileClient6995AC")).json2html());
	}
}
