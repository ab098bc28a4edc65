/*
 * Finds the device's last known position from the first enabled provider that has one, then on a
 * worker thread turns it into an address and posts two messages to the handler. Everything starts
 * in the constructor, and when no provider has a fix nothing is sent. The handler receives what 1
 * with the admin area, then what 2 with the first address line.
 */
package com.torbelor.mobileclient6995.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import java.util.List;

/**
 * 定位：取最近一次位置，反向地理编码后通过handler回传（what 1 省份，what 2 详细地址）
 */
public class LocationUtils {

	private Context context;
	private Handler handler;

	public LocationUtils(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		final Location location = getLastLocation();
		if (location != null) {
			// 地理编码可能较慢，放在子线程
			new Thread() {
				@Override
				public void run() {
					decode(location);
				}
			}.start();
		}
	}

	private Location getLastLocation() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// true limits the search to enabled providers; they are tried in the order LocationManager
		// returns them.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				return location;
			}
		}
		return null;
	}

	private void decode(Location location) {
		try {
			// Asks for at most one address; a Geocoder failure, such as an IOException, is caught
			// below and only logged.
			List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				// obtainMessage binds each message to the handler, so both are delivered on the
				// handler's thread, not on this worker.
				handler.obtainMessage(1, address.getAdminArea()).sendToTarget();
				handler.obtainMessage(2, address.getAddressLine(0)).sendToTarget();
			}
		} catch (Exception e) {
			LogUtils.e("wk", "地址解析失败", e);
		}
	}
}
