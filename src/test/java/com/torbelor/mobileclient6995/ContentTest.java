/*
 * Checks the content screens against data served by BackendStub: groups and members, help records,
 * knowledge pages, the compass, a background task, and the reply parsers. Screens are reached
 * through MainActivity with open, and lists are read through their adapters with row and count,
 * which skip header and footer views. Asynchronous loads are awaited with waitUntil, and timed UI
 * such as pointer animation or paging is driven by advancing the simulated clock with idle. The
 * compass tests feed sensor events and locations through Robolectric shadows and read which
 * drawables the views show.
 */
package com.torbelor.mobileclient6995;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.torbelor.mobileclient6995.compass.activity.CompassActivity;
import com.torbelor.mobileclient6995.group.activity.GroupActivity;
import com.torbelor.mobileclient6995.group.activity.MemberActivity;
import com.torbelor.mobileclient6995.knowledge.ui.KnowledgeDetailsAC;
import com.torbelor.mobileclient6995.knowledge.ui.KnowledgeListAC;
import com.torbelor.mobileclient6995.main.activity.MainActivity;
import com.torbelor.mobileclient6995.more.login.LoginResultParser;
import com.torbelor.mobileclient6995.netUtils.BaseJSONObject;
import com.torbelor.mobileclient6995.netUtils.NetWorkHttpClient;
import com.torbelor.mobileclient6995.parser.VersionResponseParser;
import com.torbelor.mobileclient6995.statistical.response.StatsResponseParser;
import com.torbelor.mobileclient6995.tasks.QueryGroupMembersTask;
import com.torbelor.mobileclient6995.warning.activity.WarningActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendStub;

public class ContentTest extends AppTestSupport {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the adapter's row at position, joined by "|". */
	private static String row(ListView list, int position, int... ids) {
		// Adapter positions count header views, so position 0 is the first data row. For example,
		// with one header it is adapter index 1. A null convertView makes the adapter build a new
		// row.
		View view = list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			// The separator is added only after the first text, so ids of A and B give "A|B".
			texts.append(texts.length() == 0 ? "" : "|").append(((TextView) view.findViewById(id)).getText());
		}
		return texts.toString();
	}

	private static int count(ListView list) {
		// A missing adapter counts as zero rows, so waitUntil(count > 0) can poll before the data
		// arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void idle(long millis) {
		// Moves the simulated clock forward and runs what becomes due. With 0 it runs only what is
		// due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private <T extends Activity> T open(int id, Class<T> type) {
		// A new MainActivity is built on every call, so the screen that opens sees the current
		// preferences.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(id).performClick();
		return next(main, type);
	}

	@Test
	public void groupsListMembersWithRolesOrTheFailure() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_group_rl).performClick();
		// Without a login, the group button only shows a toast and starts no activity.
		assertEquals(app.getString(R.string.toast_not_enter_group_because_not_login), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		login("13800138002");
		GroupActivity groups = open(R.id.main_group_rl, GroupActivity.class);
		ListView list = groups.findViewById(R.id.ac_group_ltv);
		waitUntil(() -> count(list) > 0);
		assertEquals(1, count(list));
		// The three columns are group name, area and member count.
		assertEquals("和平村互助组|陕西省西安市长安区和平村|3", row(list, 0, R.id.ap_group_name_tv, R.id.ap_group_area_tv, R.id.ap_group_people_count_tv));
		list.performItemClick(null, 0, 0);
		ListView members = next(groups, MemberActivity.class).findViewById(R.id.ac_member_ltv);
		waitUntil(() -> count(members) > 0);
		int[] ids = {R.id.ap_member_name_tv, R.id.ap_member_phone_tv, R.id.ap_member_role_tv};
		// Members come in the order the server lists them, each with their role text.
		assertEquals("张建国|13800138001|村管理员", row(members, 0, ids));
		assertEquals("李秀英|13800138002|治安员", row(members, 1, ids));
		assertEquals("赵敏|13800138004|村民", row(members, 2, ids));

		// Overwriting the stored token makes the server reject the next group query, so the screen
		// shows its tip and hides the list.
		prefs.edit().putString("last_login_token", "expired").commit();
		GroupActivity failed = open(R.id.main_group_rl, GroupActivity.class);
		waitUntil(() -> failed.findViewById(R.id.ac_group_load_tip_tv).getVisibility() == View.VISIBLE);
		assertEquals("未登录或登录已过期", ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.get_group_datas_error), text(failed, R.id.ac_group_load_tip_tv));
		assertEquals(View.GONE, failed.findViewById(R.id.ac_group_ltv).getVisibility());
	}

	@Test
	public void helpRecordsLocalThenMineAndOthersWhenLoggedIn() throws Exception {
		WarningActivity empty = open(R.id.main_help_record_rl, WarningActivity.class);
		waitUntil(() -> empty.findViewById(R.id.fm_my_load_tip_tv).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.dialog_toast_help_info), text(empty, R.id.fm_my_load_tip_tv));
		for (int tab : new int[] {R.id.warning_my_help_info_tv, R.id.warning_others_help_info_tv}) {
			// Resetting the toasts makes sure the toast checked next came from this tab's click.
			ShadowToast.reset();
			empty.findViewById(tab).performClick();
			assertEquals("您还未登录！", ShadowToast.getTextOfLatestToast());
			assertEquals(app.getColor(R.color.gray), ((TextView) empty.findViewById(tab)).getCurrentTextColor());
		}

		prefs.edit().putString("setting_phone_number", "10086").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An SOS call made while a help number is stored adds a local record: the number as its
		// title and the call time as yyyy-MM-dd HH:mm:ss.
		main.findViewById(R.id.main_call_iv).performClick();
		assertEquals("tel:10086", shadowOf(main).getNextStartedActivity().getDataString());
		main.findViewById(R.id.main_help_record_rl).performClick();
		ListView list = next(main, WarningActivity.class).findViewById(R.id.warning_my_warning_info_listview);
		waitUntil(() -> count(list) > 0);
		assertTrue(row(list, 0, R.id.my_warning_info_groupname, R.id.my_warning_info_date).matches("10086\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		login("13800138002");
		WarningActivity warning = open(R.id.main_help_record_rl, WarningActivity.class);
		TextView local = warning.findViewById(R.id.warning_my_local_help_info_tv);
		TextView mine = warning.findViewById(R.id.warning_my_help_info_tv);
		TextView others = warning.findViewById(R.id.warning_others_help_info_tv);
		mine.performClick();
		// Runs the tab switch's posted work so the tab's content is in place before its list is
		// looked up.
		idle(0);
		ListView myList = warning.findViewById(R.id.warning_my_warning_info_listview);
		waitUntil(() -> count(myList) > 0);
		assertEquals(1, count(myList));
		// The server's own record shows its group name and time in place of the local number.
		assertEquals("和平村互助组|2015-03-18 14:02:11", row(myList, 0, R.id.my_warning_info_groupname, R.id.my_warning_info_date));
		assertEquals(app.getColor(R.color.red), mine.getCurrentTextColor());
		assertEquals(app.getColor(R.color.gray), local.getCurrentTextColor());

		others.performClick();
		idle(0);
		ListView otherList = warning.findViewById(R.id.warning_others_warning_info_listview);
		waitUntil(() -> count(otherList) > 0);
		int[] ids = {R.id.others_warning_info_name, R.id.others_warning_info_phone, R.id.others_warning_info_group_name, R.id.others_warning_info_date};
		// Other users' records come newest first, with the May record ahead of the March one.
		assertEquals("赵敏|13800138004|和平村互助组|2015-05-20 06:50:00", row(otherList, 0, ids));
		assertEquals("张建国|13800138001|和平村互助组|2015-03-02 08:15:30", row(otherList, 1, ids));
		assertEquals(2, count(otherList));
		assertEquals(app.getColor(R.color.red), others.getCurrentTextColor());
		assertEquals(app.getColor(R.color.gray), mine.getCurrentTextColor());
		// Each tab turns red when chosen and turns the tab that was red gray.
		local.performClick();
		assertEquals(app.getColor(R.color.red), local.getCurrentTextColor());
		assertEquals(app.getColor(R.color.gray), others.getCurrentTextColor());

		// rotation or a restore re-creates the screen with all three tabs' fragments in its state
		ActivityController<WarningActivity> turned = Robolectric.buildActivity(WarningActivity.class).setup();
		// Clicking the two server tabs adds their content alongside the local one. After recreate,
		// the list found under that id again shows the local record "10086".
		turned.get().findViewById(R.id.warning_my_help_info_tv).performClick();
		turned.get().findViewById(R.id.warning_others_help_info_tv).performClick();
		idle(0);
		turned.recreate();
		ListView restored = turned.get().findViewById(R.id.warning_my_warning_info_listview);
		waitUntil(() -> count(restored) > 0);
		assertEquals("10086", row(restored, 0, R.id.my_warning_info_groupname));
	}

	@Test
	public void knowledgeDetailsThenPagesUntilCountAndRefreshes() throws Exception {
		KnowledgeListAC ac = open(R.id.main_household_ncyclopedia_tv, KnowledgeListAC.class);
		PullToRefreshListView ptr = ac.findViewById(R.id.ac_knowledge_ptrltv);
		ListView list = ptr.getRefreshableView();
		// The first page holds 10 entries.
		waitUntil(() -> count(list) == 10);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		KnowledgeDetailsAC details = next(ac, KnowledgeDetailsAC.class);
		assertEquals("家中燃气泄漏怎么办", text(details, R.id.ac_kld_title_tv));
		// The expected date is formatted from the same epoch milliseconds in the default zone, so
		// the check holds in any time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1432998463000L)), text(details, R.id.ac_kld_date_tv));
		assertEquals("应急管理常识手册", text(details, R.id.ac_kld_source_name_tv));
		assertTrue(text(details, R.id.ac_kld_content_tv).startsWith("立即关闭燃气总阀"));
		// The first entry shows its image, while the fourth has the image view hidden.
		assertEquals(View.VISIBLE, details.findViewById(R.id.ac_kld_image_iv).getVisibility());
		list.performItemClick(null, list.getHeaderViewsCount() + 3, 3);
		details = next(ac, KnowledgeDetailsAC.class);
		assertEquals("溺水自救与施救要点", text(details, R.id.ac_kld_title_tv));
		assertEquals(View.GONE, details.findViewById(R.id.ac_kld_image_iv).getVisibility());

		// Reading the library's private listener lets the test trigger pulls directly instead of
		// faking drag gestures.
		OnRefreshListener2<ListView> pulls = ReflectionHelpers.getField(ptr, "mOnRefreshListener2");
		// The footer loading layout is the last child of the pull-to-refresh view, and its label
		// shows what a pull up will do.
		LoadingLayout footer = (LoadingLayout) ptr.getChildAt(ptr.getChildCount() - 1);
		TextView label = footer.findViewById(com.handmark.pulltorefresh.library.R.id.pull_to_refresh_text);
		// Each pull up appends the next page: 10 grows to 20, then to 25. The short last page of 5
		// means the server has no more.
		for (int size : new int[] {20, 25}) {
			pulls.onPullUpToRefresh(ptr);
			waitUntil(() -> count(list) == size);
		}
		assertEquals("高温天气农田作业注意事项", row(list, 24, R.id.ap_knowledge_title_tv));
		footer.pullToRefresh(); // the label the user sees on the next pull
		assertEquals(app.getString(R.string.pull_to_up_load_more), label.getText().toString());
		// After the short page, a further pull loads nothing, and one simulated second later the
		// footer says there is no more data.
		pulls.onPullUpToRefresh(ptr);
		idle(1000);
		footer.pullToRefresh();
		assertEquals(app.getString(R.string.have_no_datas_to_load_more), label.getText().toString());

		// Pulling down reloads page one, which brings the list back to 10 and restores the
		// load-more label.
		pulls.onPullDownToRefresh(ptr);
		waitUntil(() -> count(list) == 10);
		assertEquals("家中燃气泄漏怎么办", row(list, 0, R.id.ap_knowledge_title_tv));
		footer.pullToRefresh();
		assertEquals(app.getString(R.string.pull_to_up_load_more), label.getText().toString());
	}

	/** The drawable names of the layout's images, joined by spaces. */
	private static String images(Activity a, int layout) {
		ViewGroup parent = a.findViewById(layout);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < parent.getChildCount(); i++) {
			// Each ImageView's drawable remembers the resource it came from, which turns into an
			// entry name such as "number_3".
			int id = shadowOf(((ImageView) parent.getChildAt(i)).getDrawable()).getCreatedFromResId();
			names.append(i == 0 ? "" : " ").append(a.getResources().getResourceEntryName(id));
		}
		return names.toString();
	}

	/**
	 * Sends one orientation reading whose first value is the heading, then advances the clock by
	 * millis so the pointer animation runs.
	 */
	private void turn(float heading, long millis) {
		SensorManager sensors = app.getSystemService(SensorManager.class);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] {heading, 0, 0}).build());
		idle(millis);
	}

	@Test
	public void compassFollowsTheSensorWithLettersAndDigits() {
		// Registering an orientation sensor gives getDefaultSensor a sensor to return when the
		// compass and turn look one up.
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		CompassActivity compass = open(R.id.main_comapss, CompassActivity.class);
		View pointer = compass.findViewById(R.id.compass_pointer);
		turn(30, 20);
		// The pointer's target angle is 360 minus the heading, 330 here. It moves from 0 the short
		// way, down through 360, and reaches 357.3 after 20 ms.
		assertEquals(357.3f, (float) ReflectionHelpers.getField(pointer, "angle"), 0.01f); // the short way, toward -30
		turn(30, 3000);
		// After 3 s the animation has settled on the target 330.
		assertEquals(330f, (float) ReflectionHelpers.getField(pointer, "angle"), 0.01f);
		assertEquals("n e", images(compass, R.id.layout_direction));
		assertEquals("number_3 number_0 degree", images(compass, R.id.layout_angle));
		// Each case is "heading:expected letters" and also serves as the assertion message. For
		// example, 135 shows "s e" and 200 shows "s".
		for (String c : new String[] {"22.5:n", "67.5:e", "135:s e", "200:s", "292.5:w", "330:n w"}) {
			turn(Float.parseFloat(c.split(":")[0]), 20);
			assertEquals(c, c.split(":")[1], images(compass, R.id.layout_direction));
		}
		turn(105, 20);
		assertEquals("number_1 number_0 number_5 degree", images(compass, R.id.layout_angle));
		// 7.9 is shown as 7, so the digits come from the truncated heading and carry no leading
		// zeros.
		turn(7.9f, 20);
		assertEquals("number_7 degree", images(compass, R.id.layout_angle));

		Locale saved = Locale.getDefault();
		// Under the China locale the direction images take their "_cn" variants. The saved locale
		// is restored in finally so later tests keep theirs.
		Locale.setDefault(Locale.CHINA);
		try {
			CompassActivity chinese = open(R.id.main_comapss, CompassActivity.class);
			turn(135, 20);
			assertEquals("e_cn s_cn", images(chinese, R.id.layout_direction));
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void compassShowsLocationInDegreesMinutesSeconds() {
		LocationManager locations = app.getSystemService(LocationManager.class);
		// With location turned off, the compass shows its cannot-get-location text.
		shadowOf(locations).setLocationEnabled(false);
		CompassActivity compass = open(R.id.main_comapss, CompassActivity.class);
		assertEquals(app.getString(R.string.cannot_get_location), text(compass, R.id.textview_location));

		shadowOf(locations).setLocationEnabled(true);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-34.515625);
		fix.setLongitude(108.890625);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		compass = open(R.id.main_comapss, CompassActivity.class);
		assertEquals(View.VISIBLE, compass.findViewById(R.id.textview_location).getVisibility());
		// -34.515625 becomes south 34° 30.9375' and shows as 30'56", and 108.890625 shows as
		// 53'26". Minutes and seconds are truncated, and four spaces separate the two parts.
		assertEquals("南纬34°30'56\"    东经108°53'26\"", text(compass, R.id.textview_location));
	}

	/** The reply's stats followed by the values of keys, joined by "|". */
	private static String read(Map<String, Object> reply, String... keys) {
		// Keys missing from the reply append as "null", which the wrong-code login check below
		// relies on.
		StringBuilder text = new StringBuilder().append(reply.get("stats"));
		for (String key : keys) {
			text.append("|").append(reply.get(key));
		}
		return text.toString();
	}

	@Test
	public void queryGroupMembersTaskReportsMemberNumbers() throws Exception {
		login("13800138001");
		List<Message> got = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The handler keeps a copy because the looper recycles the original Message after
				// handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		new QueryGroupMembersTask(app, handler).execute("13800138001", prefs.getString("last_login_token", ""));
		new QueryGroupMembersTask(app, handler).execute("13800138001", "expired");
		waitUntil(() -> got.size() == 2);
		// what 0 carries the call type and the member numbers as a String array, and what 1
		// carries the server's error description.
		assertEquals(0, got.get(0).what);
		assertEquals("1", cast(got.get(0).obj).get("callType"));
		assertEquals("[13800138002, 13800138004, 13800138003]", Arrays.toString((String[]) cast(got.get(0).obj).get("groupMsisdns")));
		assertEquals(1, got.get(1).what);
		assertEquals("未登录或登录已过期", cast(got.get(1).obj).get("resultDec"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(Object map) {
		return (Map<String, Object>) map;
	}

	private String post(String method, String... message) throws Exception {
		JSONObject body = new JSONObject();
		// message holds key and value pairs, so its length must be even, or message[i + 1] goes
		// out of bounds.
		for (int i = 0; i < message.length; i += 2) {
			body.put(message[i], message[i + 1]);
		}
		// The body goes under "message" in the base request for the given method. The raw reply
		// string is returned for the parsers to read.
		BaseJSONObject request = BaseJSONObject.createBaseJSONObjectAsHttpParam(method);
		request.put("message", body);
		return NetWorkHttpClient.httpPostRequestStr(app, request.toString());
	}

	@Test
	public void parsersReadServerReplies() throws Exception {
		// In these replies stats is 0 on success and 1 on failure, and the server's message
		// follows it.
		assertEquals("0|验证码已发送，请注意查收短信", read(new StatsResponseParser(post("requestVerifyCode", "msisdn", "13800138003")).parse(), "message"));
		assertEquals("1|该号码未登录", read(new StatsResponseParser(post("loginOut", "msisdn", "13800138009")).parse(), "message"));

		String code = BackendStub.verifyCodeFor("13800138003");
		String login = read(new LoginResultParser(post("login", "msisdn", "13800138003", "verifycode", code, "type", "1")).parse(), "token");
		// A successful login yields a 32-character lowercase hex token.
		assertTrue(login, login.matches("0\\|[0-9a-f]{32}"));
		assertEquals("1|验证码错误|null", read(new LoginResultParser(post("login", "msisdn", "13800138003", "verifycode", "x", "type", "1")).parse(), "message", "token"));

		String version = read(new VersionResponseParser(post("getVersionforAndroid")).parse(), "newestVersion", "forceVersion", "apkUrl");
		// The version reply gives newest 2 and force 1, and its APK link points at the local
		// server on whatever port it was given.
		assertTrue(version, version.matches("0\\|2\\|1\\|http://127\\.0\\.0\\.1:\\d+/files/apk/mobileclient6995_v2\\.apk"));
	}
}
