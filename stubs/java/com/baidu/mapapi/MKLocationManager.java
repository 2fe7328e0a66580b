// Stand-in for Baidu map SDK's MKLocationManager (location service): forwards the fixes of Android's own LocationManager (GPS and network).
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private final LocationManager manager;
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	// Fixes arrive on the main looper; the newest last known fix, if any, is handed over at once.
	// Asking again with the same listener replaces its registration.
	public void requestLocationUpdates(LocationListener listener) {
		android.location.LocationListener l = listeners.get(listener);
		if (l == null) {
			l = listener::onLocationChanged;
			listeners.put(listener, l);
		}
		Location last = null;
		for (String provider : PROVIDERS) {
			try {
				manager.requestLocationUpdates(provider, 0, 0, l, Looper.getMainLooper());
				Location loc = manager.getLastKnownLocation(provider);
				if (loc != null && (last == null || loc.getTime() > last.getTime())) {
					last = loc;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// provider missing or not allowed: skipped
			}
		}
		if (last != null) {
			listener.onLocationChanged(last);
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener l = listeners.remove(listener);
		if (l != null) {
			manager.removeUpdates(l);
		}
	}
}
