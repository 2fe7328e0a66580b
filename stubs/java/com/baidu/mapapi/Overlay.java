// Stand-in for Baidu map SDK's Overlay (map renderer): a layer of a MapView, drawn and tapped through it.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
