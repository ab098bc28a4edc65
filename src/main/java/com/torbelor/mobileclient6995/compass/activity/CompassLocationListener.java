/*
 * Passes location events to CompassActivity. Each new fix goes to showLocation. A status change
 * re-reads the last known fix from the activity's provider, unless the provider is out of service,
 * which shows the cannot-get-location text. Enable and disable events are ignored.
 */
package com.torbelor.mobileclient6995.compass.activity;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import com.torbelor.mobileclient6995.R;

class CompassLocationListener implements LocationListener
{

	final CompassActivity activity;

	CompassLocationListener(CompassActivity activity)
	{
		this.activity = activity;
	}

	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		if (status != LocationProvider.OUT_OF_SERVICE)
		{
			// A null cached fix ends up as the waiting text.
			activity.showLocation(activity.locationManager.getLastKnownLocation(activity.bestProvider));
		}
		else
		{
			activity.locationText.setText(R.string.cannot_get_location);
		}
	}

	public void onProviderEnabled(String provider)
	{}

	public void onProviderDisabled(String provider)
	{}

	public void onLocationChanged(Location location)
	{
		activity.showLocation(location);
	}

}
