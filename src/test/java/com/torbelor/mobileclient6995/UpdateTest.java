/*
 * Exercises the update check and the APK download from the more and about screens against the
 * version the server itself reports, so setUp fetches the expected dialog text and file contents
 * instead of fixing them. Installed version codes are changed through the shadow package manager
 * to reach the force-update and already-newest branches. The download is followed through the
 * notification's RemoteViews, inflated after each main-looper task, and ends with
 * InstallApkActivity being started and firing its VIEW intent. A one-shot loopback server supplies
 * replies with no length or with a wrong one.
 */
package com.torbelor.mobileclient6995;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbelor.mobileclient6995.more.activity.AboutActivity;
import com.torbelor.mobileclient6995.more.activity.MoreActivity;
import com.torbelor.mobileclient6995.tasks.DownloadApkTask;
import com.torbelor.mobileclient6995.utils.InstallApkActivity;
import com.torbelor.mobileclient6995.utils.NotificationHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTestSupport {

	/**
	 * The message object of the version reply: content is the dialog text and path is the APK's
	 * URL.
	 */
	private JSONObject version;

	@Before
	public void setUp() throws Exception {
		// Storage is mounted for every test; only the no-sdcard case unmounts it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The version request is posted as JSON with an empty msisdn, and the reply is read as
		// UTF-8.
		String reply = new String(fetch(Config.Urls.MUTUAL_INTERFACE_URL, "{\"method\":\"getVersionforAndroid\",\"msisdn\":\"\"}"), "UTF-8");
		version = new JSONObject(reply).getJSONObject("message");
	}

	@Test
	public void checkUpdateDownloadsAndInstallsNewVersion() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// The dialog shows the reply's content with the update button, and cancel only dismisses
		// it.
		Dialog dialog = checkUpdate(more);
		assertEquals(version.getString("content"), text(dialog, R.id.dialog_content));
		assertEquals(app.getString(R.string.check_update_yes), text(dialog, R.id.dialog_confirm));
		dialog.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(dialog.isShowing());

		checkUpdate(more).findViewById(R.id.dialog_confirm).performClick();
		List<String> shown = new ArrayList<>();
		// A 15 s wall-clock limit, since the download runs off the main thread.
		long end = System.currentTimeMillis() + 15000;
		// one main-looper task at a time, so every state of the progress notification is seen
		while (shadowOf(more).peekNextStartedActivity() == null) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Nothing is queued yet, so the test sleeps briefly to let the download thread post
			// its next update.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
				continue;
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
			record(shown);
		}
		// The install activity is requested before the last updates have run, so the queue is
		// drained and recorded once more.
		shadowOf(Looper.getMainLooper()).idle();
		record(shown);
		// The begin text comes first, 100% appears somewhere, and the done text is last.
		assertEquals(app.getString(R.string.download_begin), shown.get(0));
		assertTrue(shown.toString(), shown.contains(app.getString(R.string.download_progress, 100)));
		assertEquals(app.getString(R.string.download_done), shown.get(shown.size() - 1));
		assertEquals(100, ((ProgressBar) notificationView().findViewById(R.id.nc_download_pb)).getProgress());

		Intent install = shadowOf(more).getNextStartedActivity();
		assertEquals(InstallApkActivity.class.getName(), install.getComponent().getClassName());
		File apk = new File(install.getStringExtra("apkPath"));
		// The saved file must match, byte for byte, what the path serves.
		assertArrayEquals(fetch(version.getString("path"), null), read(apk));
		Activity installer = Robolectric.buildActivity(InstallApkActivity.class, install).setup().get();
		Intent view = shadowOf(installer).getNextStartedActivity();
		// The installer hands the file on as a VIEW intent with the APK MIME type.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(apk), view.getData());
		assertEquals("application/vnd.android.package-archive", view.getType());
	}

	@Test
	public void forceVersionAndNewestVersion() throws Exception {
		// With versionCode 0 the dialog has no cancel button and cannot be dismissed.
		setVersionCode(0);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		Dialog dialog = checkUpdate(more);
		assertEquals(version.getString("content"), text(dialog, R.id.dialog_content));
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_cancel).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());

		// With versionCode 2 the check only shows a toast, and no new dialog replaces the earlier
		// one.
		setVersionCode(2);
		more.findViewById(R.id.more_checkupdate).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.now_is_newest_version), ShadowToast.getTextOfLatestToast());
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aboutShowsVersionAndOffersUpdate() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本信息:V1.0", ((TextView) about.findViewById(R.id.about_content)).getText().toString());
		TextView update = (TextView) about.findViewById(R.id.about_update_tv);
		// The label becomes clickable only once the check finds an update, so the test waits for
		// that.
		waitUntil(update::isClickable);
		assertEquals(app.getString(R.string.click_to_update), update.getText().toString());
		assertEquals(app.getResources().getColor(R.color.red_e92d37), update.getCurrentTextColor());
		update.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(version.getString("content"), text(dialog, R.id.dialog_content));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_cancel).getVisibility());
	}

	@Test
	public void aboutWithoutUpdateOrNetwork() throws Exception {
		// versionCode 2 counts as newest, and the label stays unclickable.
		setVersionCode(2);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView update = (TextView) about.findViewById(R.id.about_update_tv);
		String newest = app.getString(R.string.now_is_newest_version);
		waitUntil(() -> newest.equals(update.getText().toString()));
		assertFalse(update.isClickable());

		// A second about screen opened with no active network reports this in a toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(AboutActivity.class).setup();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.toast_net_is_not_active), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadWithoutSdcardOrFromBrokenUrl() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		checkUpdate(more).findViewById(R.id.dialog_confirm).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.toast_no_sdcard), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A path the server does not have makes the task fail: a toast, an error text in the
		// notification, and no install.
		new DownloadApkTask(more, new NotificationHandler(more)).execute(version.getString("path") + ".missing");
		String failed = app.getString(R.string.toast_donwload_failed_please_try_again);
		waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.download_error),
				((TextView) notificationView().findViewById(R.id.nc_download_text_tv)).getText().toString());
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void downloadWithoutLengthIsWholeAndCutDownloadFails() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		byte[] apk = fetch(version.getString("path"), null);
		// With no Content-Length and Connection: close, the body is read until the socket closes
		// and the whole file is kept.
		new DownloadApkTask(more, new NotificationHandler(more)).execute(serveOnce("Connection: close", apk));
		waitUntil(() -> shadowOf(more).peekNextStartedActivity() != null);
		assertArrayEquals(apk, read(new File(shadowOf(more).getNextStartedActivity().getStringExtra("apkPath"))));

		// A length 100 bytes larger than the body makes the stream end early, so the download must
		// fail instead of installing.
		new DownloadApkTask(more, new NotificationHandler(more)).execute(serveOnce("Content-Length: " + (apk.length + 100), apk));
		String failed = app.getString(R.string.toast_donwload_failed_please_try_again);
		waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	/** Answers one GET on 127.0.0.1 with the header line and body given, then closes: replies the stand-in does not give. */
	private static String serveOnce(String header, byte[] body) throws IOException {
		// Port 0 takes a free port; a backlog of 1 on the loopback address serves this single
		// local connection.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// Both sockets are resources, so the server closes after its single reply.
			try (ServerSocket closing = server; Socket socket = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				// Header lines are read up to the blank line that ends them.
				while (!request.readLine().isEmpty()) {
					// the request's head is read and dropped
				}
				OutputStream out = socket.getOutputStream();
				// The status line, the one given header, then the blank line before the body.
				out.write(("HTTP/1.1 200 OK\r\n" + header + "\r\n\r\n").getBytes("UTF-8"));
				out.write(body);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		// The socket is already listening, so the caller can connect before the thread reaches
		// accept. The path is never read.
		return "http://127.0.0.1:" + server.getLocalPort() + "/apk/cut.apk";
	}

	private Dialog checkUpdate(MoreActivity more) throws Exception {
		// The previous latest dialog is kept, so the wait ends only when a new dialog is shown and
		// not on a stale one.
		Dialog before = ShadowDialog.getLatestDialog();
		more.findViewById(R.id.more_checkupdate).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != before);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void setVersionCode(int code) {
		// Changes the version code the package manager reports for the app, which the update check
		// compares with the server's version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
	}

	private void record(List<String> shown) {
		View view = notificationView();
		if (view != null) {
			String now = ((TextView) view.findViewById(R.id.nc_download_text_tv)).getText().toString();
			// Only changes are added, so a run of identical notification texts becomes one entry.
			if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now)) {
				shown.add(now);
			}
		}
	}

	private View notificationView() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(NotificationHandler.NOTIFICATION_ID);
		// Inflates the notification's RemoteViews so its text and progress bar can be read;
		// returns null while nothing is posted under NOTIFICATION_ID.
		return notification == null ? null : notification.contentView.apply(app, null);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static byte[] fetch(String url, String post) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// A body makes this a POST; null leaves it a GET.
		if (post != null) {
			conn.setDoOutput(true);
			conn.getOutputStream().write(post.getBytes("UTF-8"));
		}
		try (InputStream in = conn.getInputStream()) {
			return readAll(in);
		}
	}

	private static byte[] read(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return readAll(in);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
