/*
 * Tests the help features through the UI and broadcasts: the SOS button's call and local record,
 * the stored help number, the headset-button smart key with its press count and timers, and the
 * location SMS sent when a call goes off hook. Settings are reached through MainActivity with
 * openSettings, switches are toggled with flip, and button presses are sent as media-button
 * broadcasts with press. Services are first checked as started intents, then built by hand with
 * Robolectric so their state can be inspected. releaseHeadset runs after every test and turns the
 * smart key off again.
 */
package com.torbelor.mobileclient6995;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelor.mobileclient6995.main.activity.MainActivity;
import com.torbelor.mobileclient6995.service.MyIntelligentService;
import com.torbelor.mobileclient6995.service.MyLocationMsgService;
import com.torbelor.mobileclient6995.setting.activity.SettingActivity;
import com.torbelor.mobileclient6995.setting.activity.SettingIntellgenceDetialActivity;
import com.torbelor.mobileclient6995.setting.activity.SettingPhoneDetialActivity;
import com.torbelor.mobileclient6995.warning.activity.WarningActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class HelpCallTest extends AppTestSupport {

	/**
	 * Switching the smart key off and stopping listening keeps media-button handling from one test
	 * out of the next.
	 */
	@After
	public void releaseHeadset() {
		prefs.edit().putBoolean("is_open_intelligent", false).commit();
		app.stopIntelligentListening();
	}

	private MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Returns the controller rather than the activity so tests can pause and resume the screen to
	 * make it re-read preferences.
	 */
	private ActivityController<SettingActivity> openSettings() {
		MainActivity main = main();
		main.findViewById(R.id.main_setting).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, intent).setup();
	}

	private static void flip(View switchView) {
		// A single ACTION_UP at the origin is enough to toggle the switch view.
		switchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * One press is a down and an up headset-hook broadcast. The looper is idled once afterwards so
	 * the receivers handle all the presses sent.
	 */
	private void press(int times) {
		for (int i = 0; i < times; i++) {
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
						new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
			}
		}
		idle();
	}

	private static Intent assertCall(Intent call, String number) {
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
		return call;
	}

	private String nextService() {
		// Takes the next recorded service start and returns its class name. If no service was
		// started, this throws.
		return shadowOf(app).getNextStartedService().getComponent().getClassName();
	}

	private static String text(View textView) {
		return ((TextView) textView).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sosButtonDialsHelpNumberAndKeepsLocalRecord() throws Exception {
		prefs.edit().putString("setting_phone_number", "10086").commit();
		MainActivity main = main();
		main.findViewById(R.id.main_call_iv).performClick();
		assertCall(shadowOf(main).getNextStartedActivity(), "10086");

		main.findViewById(R.id.main_help_record_rl).performClick();
		WarningActivity warning = next(main, WarningActivity.class);
		waitUntil(() -> warning.findViewById(R.id.fm_my_loading_pb) != null
				&& warning.findViewById(R.id.fm_my_loading_pb).getVisibility() == View.GONE);
		ListView list = warning.findViewById(R.id.warning_my_warning_info_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("10086", text(row.findViewById(R.id.my_warning_info_groupname)));
		String time = text(row.findViewById(R.id.my_warning_info_date));
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
		// The record's time must be a full 19-character timestamp within one minute of now.
		assertTrue(time, time.length() == 19 && Math.abs(at - System.currentTimeMillis()) < 60000);
	}

	@Test
	public void sosWithoutNumberCallsServiceNumberOnlyWhenLoggedIn() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.main_call_iv).performClick();
		// With neither a help number nor a login there is no call, only a toast.
		assertEquals(app.getString(R.string.NO_LOGIN_NO_SETTING_NUM), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		login("13800138002");
		main.findViewById(R.id.main_call_iv).performClick();
		// With no stored number, a logged-in user's SOS calls Config.SERVICE_NUMBER.
		assertCall(shadowOf(main).getNextStartedActivity(), Config.SERVICE_NUMBER);
	}

	@Test
	public void helpNumberIsSavedTrimmedAndEmptyInputRefused() {
		ActivityController<SettingActivity> settings = openSettings();
		settings.get().findViewById(R.id.setting_phonenumber).performClick();
		SettingPhoneDetialActivity detail = next(settings.get(), SettingPhoneDetialActivity.class);
		((EditText) detail.findViewById(R.id.setting_phonenumber_et)).setText("  13912345678 ");
		detail.findViewById(R.id.setting_phonenumber_save_bt).performClick();
		assertTrue(detail.isFinishing());
		settings.pause().resume();
		assertEquals("13912345678", text(settings.get().findViewById(R.id.setting_phonenumber_phone)));

		settings.get().findViewById(R.id.setting_phonenumber).performClick();
		detail = next(settings.get(), SettingPhoneDetialActivity.class);
		((EditText) detail.findViewById(R.id.setting_phonenumber_et)).setText("   ");
		detail.findViewById(R.id.setting_phonenumber_save_bt).performClick();
		assertEquals("一键求助号码不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		assertEquals("13912345678", prefs.getString("setting_phone_number", ""));
	}

	@Test
	public void smartKeyCallsAfterTwoPressesAndStopsWhenSwitchedOff() throws Exception {
		prefs.edit().putString("setting_phone_number", "10086").commit();
		SettingActivity settings = openSettings().get();
		View switchView = settings.findViewById(R.id.setting_intelligent_switchview);
		// Turning the switch on saves the setting, shows an explanation dialog and starts
		// MyIntelligentService.
		flip(switchView);
		assertTrue(prefs.getBoolean("is_open_intelligent", false));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.dialog_toast_intellgent), text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)));
		assertEquals(MyIntelligentService.class.getName(), nextService());
		// The threads are recorded before the service is created. This picks out the single new
		// thread named "Timer-..." so the end of the test can check that it dies with the service.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<MyIntelligentService> started = Robolectric.buildService(MyIntelligentService.class).create().startCommand(0, 0);
		MyIntelligentService service = started.get();
		List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
		timers.removeAll(before);
		timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
		assertEquals(1, timers.size());
		waitUntil(() -> app.intelligentListening);

		// A press followed by 1.5 s of quiet resets the count, so the next press counts as the
		// first and no call starts. The press right after it makes two presses, which triggers the
		// call.
		press(1);
		Thread.sleep(1500); // the click count resets after 1 s
		press(1);
		assertNull(shadowOf(app).getNextStartedActivity());
		press(1);
		Intent call = assertCall(shadowOf(app).getNextStartedActivity(), "10086");
		// The call is started from outside an activity, so the intent carries
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Thread.sleep(1100); // still within 5 s of the call
		// Two presses within 5 s of the last call do not start another one.
		press(2);
		assertNull(shadowOf(app).getNextStartedActivity());

		// Switching off clears the setting, makes the service stop itself and ends listening.
		// After destroy, the timer thread must end within 2 s.
		flip(switchView);
		assertFalse(prefs.getBoolean("is_open_intelligent", true));
		idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(app.intelligentListening);
		started.destroy();
		timers.get(0).join(2000);
		assertFalse("the listening timer outlives its service", timers.get(0).isAlive());

		// The boot broadcast starts the service even though the switch is now off.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(MyIntelligentService.class.getName(), nextService());
	}

	@Test
	public void smartKeySwitchedOnAfterBootWithKeyOffStartsTheBootedService() throws Exception {
		prefs.edit().putString("setting_phone_number", "10086").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(MyIntelligentService.class.getName(), nextService());
		ServiceController<MyIntelligentService> booted = Robolectric.buildService(MyIntelligentService.class).create().startCommand(0, 0);
		// A service started at boot with the switch off runs without a foreground notification.
		assertNull(shadowOf(booted.get()).getLastForegroundNotification());

		flip(openSettings().get().findViewById(R.id.setting_intelligent_switchview));
		assertEquals(MyIntelligentService.class.getName(), nextService());
		// Delivering a second start command to the same booted instance, after the switch was
		// turned on, puts it in the foreground and starts listening.
		booted.startCommand(0, 1);
		assertEquals(0x1111, shadowOf(booted.get()).getLastForegroundNotificationId());
		waitUntil(() -> app.intelligentListening);
		press(2);
		assertCall(shadowOf(app).getNextStartedActivity(), "10086");
	}

	@Test
	public void pressCountOpensOnlyWhenSwitchOnAndThreeChosenNeedsThreePresses() {
		prefs.edit().putString("setting_phone_number", "10086").commit();
		ActivityController<SettingActivity> settings = openSettings();
		settings.get().findViewById(R.id.setting_intelligent).performClick();
		// The press-count screen refuses to open while the switch is off and shows a toast
		// instead.
		assertEquals("设置智键按钮次数前，请先打开智键求助开关。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings.get()).getNextStartedActivity());

		flip(settings.get().findViewById(R.id.setting_intelligent_switchview));
		settings.get().findViewById(R.id.setting_intelligent).performClick();
		SettingIntellgenceDetialActivity detail = next(settings.get(), SettingIntellgenceDetialActivity.class);
		detail.findViewById(R.id.setting_intelligent_detial_triple_rl).performClick();
		settings.pause().resume();
		assertEquals(app.getString(R.string.setting_intelligent_press_thriple),
				text(settings.get().findViewById(R.id.setting_intelligent_times)));

		// With three presses chosen, two presses start nothing, and a third shortly after
		// completes the count and calls.
		press(2);
		assertNull(shadowOf(app).getNextStartedActivity());
		press(1);
		assertCall(shadowOf(app).getNextStartedActivity(), "10086");
	}

	/**
	 * FixedGeocoder makes the address lookup return its single fixed address line.
	 */
	@Test
	@org.robolectric.annotation.Config(shadows = FixedGeocoder.class)
	public void locationSmsGoesToHelpNumberWhenCallGoesOffHook() throws Exception {
		// A stored address is sent as it stands, without any lookup.
		prefs.edit().putString("setting_phone_number", "10086").putString("location_address", "北京市海淀区").commit();
		SettingActivity settings = openSettings().get();
		View switchView = settings.findViewById(R.id.setting_location_msg_switchview);
		flip(switchView);
		assertTrue(prefs.getBoolean("is_open_location_msg", false));
		assertEquals(app.getString(R.string.dialog_toast_msg), text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)));

		MainActivity main = main();
		main.findViewById(R.id.main_call_iv).performClick();
		// When the location-SMS switch is on, the SOS click starts MyLocationMsgService alongside
		// the call.
		assertEquals(MyLocationMsgService.class.getName(), nextService());
		MyLocationMsgService service = Robolectric.buildService(MyLocationMsgService.class).create().startCommand(0, 0).get();
		// When the phone state is off hook and PHONE_STATE is broadcast, the SMS goes to the help
		// number with the stored address.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		idle();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("我的求助位置信息：北京市海淀区", sms.getLastSentTextMessageParams().getText());

		// no address stored yet: it is looked up and sent 10 s later
		sms.clearLastSentTextMessageParams();
		// With no stored address, the last GPS fix is geocoded and the result is saved to
		// preferences. The SMS goes out only after 10 more simulated seconds.
		prefs.edit().remove("location_address").commit();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
		main.findViewById(R.id.main_call_iv).performClick();
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		waitUntil(() -> !prefs.getString("location_address", "").isEmpty());
		assertNull(sms.getLastSentTextMessageParams());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("我的求助位置信息：杭州市文三路90号", sms.getLastSentTextMessageParams().getText());

		// Switching off clears the setting and makes the location service stop itself.
		flip(switchView);
		assertFalse(prefs.getBoolean("is_open_location_msg", true));
		idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
