/*
 * Builds the startup activity under Robolectric with native graphics, waits through waitUntil
 * until it is finishing, then builds the activity it started with that same intent, so the new
 * screen sees the same extras. The result is reported by walking the decor view's tree for visible
 * texts and by drawing that decor view into an ARGB bitmap that is compressed to PNG.
 */
package com.torbelor.mobileclient6995;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbelor.mobileclient6995.main.activity.StartupActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not part of the test run): launches StartupActivity against the backend stand-in,
 * follows it to the screen it opens, prints that screen's visible texts and writes target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		waitUntil(startup::isFinishing);
		Intent intent = shadowOf(startup).getNextStartedActivity();
		// The class is resolved by name from the started intent. If startup started nothing, the
		// intent is null and this line throws a NullPointerException.
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		waitUntil(() -> true);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		printTexts(screen.getWindow().getDecorView());
		View root = screen.getWindow().getDecorView();
		// Width and height come from the laid-out decor view; a zero size would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The directory defaults to target, relative to the working directory, and must already
		// exist for the stream to open.
		File png = new File(System.getProperty("screenshot.dir", "target"), "start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// INVISIBLE and GONE both end the walk here, so texts inside a hidden parent are never
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
