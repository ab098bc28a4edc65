/*
 * Sets up every Robolectric test. It starts BackendStub once, gives each test the app and its
 * preferences with the manifest permissions granted, and provides helpers the tests chain
 * together. waitUntil pumps the main looper while background work and the server run. next
 * launches whatever activity an earlier one started. login combines both to go through the
 * verification-code flow. app and prefs are reset by setUpApp before every test.
 */
package com.torbelor.mobileclient6995;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.EditText;

import com.torbelor.mobileclient6995.more.activity.LoginActivity;
import com.torbelor.mobileclient6995.view.LoadingDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.BackendStub;

/** Shared set-up for the Robolectric tests: the backend stand-in, the install-time permissions and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	static {
		// The static initialiser runs once when the class is loaded, so one server is started
		// before any subclass test and is shared by all of them.
		BackendStub.start();
	}

	/** The phone's geocoder: Robolectric's answers per instance, and LocationUtils makes its own. */
	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		/**
		 * Always returns the same single Address, whatever the coordinates and max. HelpCallTest
		 * expects its address line in the location SMS.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.CHINA);
			address.setAdminArea("浙江省");
			address.setAddressLine(0, "杭州市文三路90号");
			return Collections.singletonList(address);
		}
	}

	protected GlobalApp app;
	protected SharedPreferences prefs;

	@Before
	public void setUpApp() {
		app = (GlobalApp) RuntimeEnvironment.getApplication();
		// These are the preferences that Utils and the tests read and write for login, settings
		// and stored records.
		prefs = app.loadPreferences();
		// a target-22 app holds its manifest permissions from install
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Runs the main looper until the condition holds (background tasks and the stub server answer meanwhile). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The 15-second deadline is wall-clock time. Each pass idles the looper, tests the
		// condition, fails with "timed out" once the deadline has passed, and otherwise sleeps 20
		// ms so background threads can progress.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling before the check runs callbacks that background threads posted to the main
			// thread, so their results are visible to the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The activity that {@code from} started last, created and resumed. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// The shadow hands out the next recorded start intent. If nothing was started, intent is
		// null and the next line throws instead of failing an assertion.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the recorded intent keeps its extras for the new activity.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in through LoginActivity with the code the stand-in server sent by "SMS". */
	protected void login(String phone) throws Exception {
		// The verify code button is clicked before the code is typed, because BackendStub only has
		// a code after the request. Waiting for the activity to finish means login succeeded and
		// was stored.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_phone_et)).setText(phone);
		login.findViewById(R.id.login_verifycode_bt).performClick();
		waitUntil(() -> !LoadingDialog.getInstance().isShowing());
		((EditText) login.findViewById(R.id.login_verifycode_et)).setText(BackendStub.verifyCodeFor(phone));
		login.findViewById(R.id.login_bt).performClick();
		waitUntil(login::isFinishing);
	}
}
