/*
 * Shows a compass screen. A sensor listener writes the heading into targetAngle. A 20 ms loop run
 * by CompassRotationTask on handler eases currentAngle toward it, rotates the CompassView dial and
 * redraws the letter and digit images for the heading. A LocationListener feeds fixes to
 * showLocation, which prints latitude and longitude in degrees, minutes and seconds. onResume
 * registers both listeners and starts the loop; onPause sets paused, drops the pending task and
 * unregisters, so loop and listeners run only between those two calls.
 */
package com.torbelor.mobileclient6995.compass.activity;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelor.mobileclient6995.BaseActivity;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.compass.view.CompassView;
import com.torbelor.mobileclient6995.view.TitleBarUtils;

import java.util.Locale;

//指南针
public class CompassActivity extends BaseActivity
{
	View compassContainer;
	
	CompassView compassPointer;
	
	TextView locationText;
	
	LinearLayout directionLayout;
	
	LinearLayout angleLayout;

	private SensorManager sensorManager;

	private Sensor orientationSensor;

	LocationManager locationManager;

	String bestProvider;

	/**
	 * Angle the dial is drawn at, in degrees within [0, 360); only the rotation task moves it.
	 */
	float currentAngle;

	/**
	 * Negated sensor heading, normalized to [0, 360); currentAngle chases this value.
	 */
	float targetAngle;

	AccelerateInterpolator interpolator;

	private final float stepSize = 1;

	/**
	 * Built on the thread that creates the activity, so rotateTask and each of its reposts run on
	 * that thread's looper.
	 */
	protected final Handler handler = new Handler();

	protected Runnable rotateTask = new CompassRotationTask(this);

	/**
	 * Read by the rotation task at each tick; true stops the loop from posting itself again.
	 */
	boolean paused;

	/**
	 * True when the default language is Chinese; picks the _cn dial and letter images and the
	 * east/west-first letter order.
	 */
	private boolean chineseLocale;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compass);
		TitleBarUtils.setTitle(this, getString(R.string.main_compass));
		TitleBarUtils.bindBackButton(this);
		initViews();
		initSensorAndLocation();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// bestProvider is null when no enabled provider met the criteria; then no updates are
		// requested and a fixed message is shown instead.
		if (bestProvider != null)
		{
			// The cached fix gives text at once; updates are then asked for at most every 2000 ms
			// and 10 m apart.
			showLocation(locationManager.getLastKnownLocation(bestProvider));
			locationManager.requestLocationUpdates(bestProvider, 2000, 10, locationListener);
		}
		else
		{
			locationText.setText(R.string.cannot_get_location);
			locationText.setVisibility(View.VISIBLE);
		}

		if (orientationSensor != null)
			sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_GAME);

		// Must be cleared before the task first runs, or that tick sees paused and never reposts.
		paused = false;
		handler.postDelayed(rotateTask, 20);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// The pending rotation callback is removed too, so a quick resume does not start a second
		// rotation loop beside it.
		paused = true;
		handler.removeCallbacks(rotateTask);

		if (orientationSensor != null)
			sensorManager.unregisterListener(sensorListener);

		if (bestProvider != null)
			locationManager.removeUpdates(locationListener);
	}

	private void initViews()
	{
		currentAngle = 0;
		targetAngle = 0;
		interpolator = new AccelerateInterpolator();
		// The loop stays off until onResume clears this.
		paused = true;
		chineseLocale = TextUtils.equals(Locale.getDefault().getLanguage(), "zh");
		compassContainer = findViewById(R.id.view_compass);
		compassPointer = (CompassView) findViewById(R.id.compass_pointer);
		locationText = (TextView) findViewById(R.id.textview_location);
		// Stays hidden until onResume shows a fix or a message in it.
		locationText.setVisibility(View.INVISIBLE);
		directionLayout = (LinearLayout) findViewById(R.id.layout_direction);
		angleLayout = (LinearLayout) findViewById(R.id.layout_angle);
		compassPointer.setImageResource(chineseLocale ? R.drawable.compass_cn : R.drawable.compass);
	}

	private void initSensorAndLocation()
	{
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// The true argument limits the choice to enabled providers; a null result is handled in
		// onResume and onPause.
		bestProvider = locationManager.getBestProvider(criteria, true);
	}

	/**
	 * Rebuilds both layouts from scratch on each call; the rotation task calls it every tick.
	 */
	final void refreshDirection()
	{
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		directionLayout.removeAllViews();
		angleLayout.removeAllViews();
		// Undoes the negation made in the sensor listener, so realAngle is the heading itself,
		// e.g. targetAngle 270 gives 90.
		float realAngle = normalizeAngle(targetAngle * -1);
		ImageView imageSouth = null;
		ImageView imageEast = null;
		ImageView imageWest = null;
		ImageView imageNorth = null;
		// The 135° east and west sectors overlap the north and south ones by 45°, so a heading
		// near a diagonal shows two letters: 45 gives east and north, 180 gives south only, 10
		// gives north only.
		if (realAngle > 22.5f && realAngle < 157.5f)
		{
			imageEast = new ImageView(this);
			imageEast.setImageResource(chineseLocale ? R.drawable.e_cn : R.drawable.e);
			imageEast.setLayoutParams(layoutParams);
		}
		else if (realAngle > 202.5f && realAngle < 337.5f)
		{
			imageWest = new ImageView(this);
			imageWest.setImageResource(chineseLocale ? R.drawable.w_cn : R.drawable.w);
			imageWest.setLayoutParams(layoutParams);
		}

		if (realAngle > 112.5f && realAngle < 247.5f)
		{
			imageSouth = new ImageView(this);
			imageSouth.setImageResource(chineseLocale ? R.drawable.s_cn : R.drawable.s);
			imageSouth.setLayoutParams(layoutParams);
		}
		else if (realAngle < 67.5 || realAngle > 292.5f)
		{
			imageNorth = new ImageView(this);
			imageNorth.setImageResource(chineseLocale ? R.drawable.n_cn : R.drawable.n);
			imageNorth.setLayoutParams(layoutParams);
		}

		// Chinese order puts east or west first; the other order puts north or south first, so 45
		// reads N then E.
		if (chineseLocale)
		{
			if (imageEast != null)
				directionLayout.addView(imageEast);

			if (imageWest != null)
				directionLayout.addView(imageWest);

			if (imageSouth != null)
				directionLayout.addView(imageSouth);

			if (imageNorth != null)
				directionLayout.addView(imageNorth);
		}
		else
		{
			if (imageSouth != null)
				directionLayout.addView(imageSouth);

			if (imageNorth != null)
				directionLayout.addView(imageNorth);

			if (imageEast != null)
				directionLayout.addView(imageEast);

			if (imageWest != null)
				directionLayout.addView(imageWest);
		}

		// The fraction is dropped, so 359.7 shows as 359.
		int iAngle = (int) realAngle;
		// Forces a tens digit once a hundreds digit is drawn, so 105 gives digits 1, 0, 5 rather
		// than 1, 5.
		boolean shouldAddImageHundred = false;
		if (iAngle >= 100)
		{
			shouldAddImageHundred = true;
			angleLayout.addView(createDigitImage(iAngle / 100));
			iAngle %= 100;
		}

		if (iAngle >= 10 || shouldAddImageHundred)
		{
			angleLayout.addView(createDigitImage(iAngle / 10));
			iAngle %= 10;
		}

		angleLayout.addView(createDigitImage(iAngle));

		ImageView imageDegree = new ImageView(this);
		imageDegree.setImageResource(R.drawable.degree);
		imageDegree.setLayoutParams(layoutParams);
		angleLayout.addView(imageDegree);
	}

	/**
	 * A value outside 0 to 9 returns an ImageView with no image set.
	 */
	private ImageView createDigitImage(int digit)
	{
		ImageView digitImage = new ImageView(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (digit)
		{
			case 0:
				digitImage.setImageResource(R.drawable.number_0);
				break;
			case 1:
				digitImage.setImageResource(R.drawable.number_1);
				break;
			case 2:
				digitImage.setImageResource(R.drawable.number_2);
				break;
			case 3:
				digitImage.setImageResource(R.drawable.number_3);
				break;
			case 4:
				digitImage.setImageResource(R.drawable.number_4);
				break;
			case 5:
				digitImage.setImageResource(R.drawable.number_5);
				break;
			case 6:
				digitImage.setImageResource(R.drawable.number_6);
				break;
			case 7:
				digitImage.setImageResource(R.drawable.number_7);
				break;
			case 8:
				digitImage.setImageResource(R.drawable.number_8);
				break;
			case 9:
				digitImage.setImageResource(R.drawable.number_9);
				break;
			default:
				break;
		}
		digitImage.setLayoutParams(layoutParams);
		return digitImage;
	}

	private SensorEventListener sensorListener = new CompassSensorListener(this);

	LocationListener locationListener = new CompassLocationListener(this);

	/**
	 * Called from onResume and from the location listener; negative coordinates pick the south or
	 * west string and are made positive for display.
	 */
	void showLocation(Location location)
	{
		// A null fix, for example when nothing is cached yet, shows the waiting message.
		locationText.setVisibility(View.VISIBLE);
		if (location == null)
		{
			locationText.setText(R.string.getting_location);
			return;
		}

		StringBuilder sb = new StringBuilder();
		double latitude = location.getLatitude();
		double longtitude = location.getLongitude();

		if (latitude >= 0.0f)
		{
			sb.append(getString(R.string.location_north, formatDegrees(latitude)));
		}
		else
		{
			sb.append(getString(R.string.location_south, formatDegrees(latitude * -1)));
		}

		sb.append("    ");

		if (longtitude >= 0.0f)
		{
			sb.append(getString(R.string.location_east, formatDegrees(longtitude)));
		}
		else
		{
			sb.append(getString(R.string.location_west, formatDegrees(longtitude * -1)));
		}

		locationText.setText(sb.toString());
	}

	/**
	 * Splits decimal degrees into whole degrees, minutes and seconds by truncation: 30.75 leaves
	 * 0.75, which is 2700 seconds, giving 30°45'0".
	 */
	private String formatDegrees(double degree)
	{
		int intDegree = (int) degree;
		int intMin = (int) ((degree - intDegree) * 3600) / 60;
		int intSec = (int) ((degree - intDegree) * 3600) % 60;
		return new StringBuilder().append(intDegree).append("°").append(intMin).append("'").append(intSec).append("\"").toString();
	}

	/**
	 * Adding 720 keeps the sum positive for any angle above -720 before the remainder, so -90
	 * gives 630 % 360 = 270 and 400 gives 40.
	 */
	float normalizeAngle(float angle)
	{
		return (720.0f + angle) % 360.0f;
	}
}
