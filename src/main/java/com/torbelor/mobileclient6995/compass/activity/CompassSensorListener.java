/*
 * Turns each orientation reading into the dial angle: the azimuth in values[0] is negated and
 * normalized, so a heading of 90 sets targetAngle to 270 and the dial turns opposite to the
 * device.
 */
package com.torbelor.mobileclient6995.compass.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class CompassSensorListener implements SensorEventListener
{
	final CompassActivity activity;

	CompassSensorListener(CompassActivity activity)
	{
		this.activity = activity;
	}

	public void onSensorChanged(SensorEvent event)
	{
		float angle = event.values[0] * -1;
		activity.targetAngle = activity.normalizeAngle(angle);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{}
}
