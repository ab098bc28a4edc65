/*
 * Drives the login and logout flows through the app's screens under Robolectric, against
 * BackendStub, and checks toasts, saved preferences and the login row of the more screen. Tests
 * either start logged out through openLoginChooser or log in first with the inherited login
 * helper. The shared more controller is reassigned in each test, and loginRowText reads whichever
 * MoreActivity was built last. Manual login covers input checks, the code button's countdown and a
 * wrong code. Auto login covers a subscriber ID the server has bound and an unknown one.
 */
package com.torbelor.mobileclient6995;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torbelor.mobileclient6995.group.activity.GroupActivity;
import com.torbelor.mobileclient6995.more.activity.LoginActivity;
import com.torbelor.mobileclient6995.more.activity.MoreActivity;
import com.torbelor.mobileclient6995.more.activity.SelectLoginMethodActivity;
import com.torbelor.mobileclient6995.utils.ThreadPoolMananger;
import com.torbelor.mobileclient6995.utils.Utils;
import com.torbelor.mobileclient6995.view.LoadingDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

public class AccountTest extends AppTestSupport {

	/**
	 * MoreActivity under test. loginRowText reads from it, so openLoginChooser or a test body must
	 * set it before that call.
	 */
	private ActivityController<MoreActivity> more;

	/**
	 * Clears the stored login and the last sent SMS so every test starts logged out. It then
	 * checks that the row offers login, clicks it, and returns the chooser activity that the click
	 * started.
	 */
	private SelectLoginMethodActivity openLoginChooser() {
		Utils.clearLoginInfo(prefs);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		more = Robolectric.buildActivity(MoreActivity.class).setup();
		assertEquals(app.getString(R.string.login_login), loginRowText());
		more.get().findViewById(R.id.more_login).performClick();
		return next(more.get(), SelectLoginMethodActivity.class);
	}

	private String loginRowText() {
		return ((TextView) more.get().findViewById(R.id.more_login_tv)).getText().toString();
	}

	/**
	 * Idles the main looper after the click so a toast or view change posted by the click handler
	 * is in place for the next assertion.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertToast(int res) {
		assertEquals(RuntimeEnvironment.getApplication().getString(res), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void manualLoginWithVerifyCode() throws Exception {
		// Removing the avatar id first lets the end of the test show that a successful login
		// stores a new one.
		prefs.edit().remove("protrait_id").commit();
		SelectLoginMethodActivity chooser = openLoginChooser();
		click(chooser, R.id.ac_slm_manual_login_btn);
		final LoginActivity login = next(chooser, LoginActivity.class);
		EditText phone = login.findViewById(R.id.login_phone_et);
		EditText code = login.findViewById(R.id.login_verifycode_et);
		Button codeButton = login.findViewById(R.id.login_verifycode_bt);

		// The checks fire in this order: empty phone, then a phone that is not 11 digits, then
		// login before any code was requested.
		click(login, R.id.login_verifycode_bt);
		assertToast(R.string.toast_input_phone);
		phone.setText("1380013800");
		click(login, R.id.login_verifycode_bt);
		assertToast(R.string.toast_input_phone_lenth);
		phone.setText("13800138002");
		click(login, R.id.login_bt);
		assertToast(R.string.toast_request_verify_code_first);

		click(login, R.id.login_verifycode_bt);
		// The code request runs while LoadingDialog shows, so waiting for it to close means the
		// server's reply has been handled.
		waitUntil(() -> !LoadingDialog.getInstance().isShowing());
		assertEquals("验证码已发送，请注意查收短信", ShadowToast.getTextOfLatestToast());
		assertFalse(codeButton.isEnabled());
		// Once a code is sent, the button is disabled and shows a seconds countdown such as "60秒".
		assertTrue(codeButton.getText().toString().matches("\\d+秒"));

		click(login, R.id.login_bt);
		assertToast(R.string.toast_input_verify_code);
		code.setText("x");
		click(login, R.id.login_bt);
		waitUntil(() -> !LoadingDialog.getInstance().isShowing());
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		// Advancing the simulated clock 61 seconds runs the countdown out, which restores the
		// button's label and enables it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(app.getString(R.string.get_verifycode), codeButton.getText().toString());
		assertTrue(codeButton.isEnabled());

		// verifyCodeFor returns the code BackendStub issued for this number, so this login
		// succeeds where "x" failed.
		code.setText(BackendStub.verifyCodeFor("13800138002"));
		click(login, R.id.login_bt);
		waitUntil(login::isFinishing);
		assertEquals("13800138002", Utils.getCurrentLoginPhone(prefs));
		assertFalse(Utils.getCurrentLoginToken(prefs).isEmpty());
		// The avatar index stored on login is expected to lie in 0..3, and -1 means it was never
		// written.
		int avatar = prefs.getInt("protrait_id", -1);
		assertTrue(avatar >= 0 && avatar <= 3);

		// Cycling the activity makes it refresh the row, which now offers logout instead of login.
		more.pause().stop().restart().resume();
		assertEquals(app.getString(R.string.login_out), loginRowText());
	}

	@Test
	public void autoLoginWithBoundImsi() throws Exception {
		ThreadPoolMananger.getNewInstance().initFreeThreadSize(app);
		// BackendStub has this subscriber ID bound to 13800138003, as the assertions below show.
		// Auto login then succeeds without sending any SMS.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234500003");
		final SelectLoginMethodActivity chooser = openLoginChooser();
		click(chooser, R.id.ac_slm_auto_login_btn);
		waitUntil(chooser::isFinishing);
		assertEquals("13800138003", Utils.getCurrentLoginPhone(prefs));
		assertFalse(Utils.getCurrentLoginToken(prefs).isEmpty());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void autoLoginWithUnboundImsiSendsSmsThenFails() throws Exception {
		ThreadPoolMananger.getNewInstance().initFreeThreadSize(app);
		// For an unbound ID the app texts the ID to a fixed number, and the login still fails. So
		// the chooser stays open, and the test waits for the failure toast rather than for the
		// chooser to finish.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460009999999999");
		final SelectLoginMethodActivity chooser = openLoginChooser();
		String failText = app.getString(R.string.auto_login_fail_please_try_again_later);
		click(chooser, R.id.ac_slm_auto_login_btn);
		waitUntil(() -> failText.equals(ShadowToast.getTextOfLatestToast()));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10600000000", sms.getDestinationAddress());
		assertEquals("[6995]460009999999999", sms.getText());
		assertFalse(chooser.isFinishing());
		assertFalse(Utils.isAlreadyLogin(prefs));
	}

	@Test
	public void logoutDropsTokenAndAFailedLogoutKeepsLogin() throws Exception {
		login("13800138001");
		String token = Utils.getCurrentLoginToken(prefs);
		more = Robolectric.buildActivity(MoreActivity.class).setup();
		assertEquals(app.getString(R.string.login_out), loginRowText());
		// Clicking the row while logged in logs out through the server and clears the stored
		// token.
		click(more.get(), R.id.more_login);
		waitUntil(() -> !LoadingDialog.getInstance().isShowing());
		assertToast(R.string.toast_loginout_succ);
		assertFalse(Utils.isAlreadyLogin(prefs));
		assertEquals(app.getString(R.string.login_login), loginRowText());

		// the old login put back: the server no longer takes its token, nor logs it out again
		Utils.saveCurrentLoginSuccInfo("13800138001", token, prefs);
		// The server now rejects the restored token, so the group screen ends on its error text.
		// This shows the logout took effect on the server side.
		final GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
		TextView tip = groups.findViewById(R.id.ac_group_load_tip_tv);
		waitUntil(() -> app.getString(R.string.get_group_datas_error).equals(tip.getText().toString()));

		more = Robolectric.buildActivity(MoreActivity.class).setup();
		// A second logout with the dead token fails with the server's message. The app then keeps
		// the stored token and still shows the logout row.
		click(more.get(), R.id.more_login);
		waitUntil(() -> !LoadingDialog.getInstance().isShowing());
		assertEquals("该号码未登录", ShadowToast.getTextOfLatestToast());
		assertEquals(token, Utils.getCurrentLoginToken(prefs));
		assertEquals(app.getString(R.string.login_out), loginRowText());
	}
}
