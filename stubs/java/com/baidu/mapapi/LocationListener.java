// Stand-in for Baidu map SDK's LocationListener (location service): receives the fixes MKLocationManager forwards.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
