// Stand-in for Baidu map SDK's ItemizedOverlay (map renderer): draws one marker per item and passes a tap near a marker to onTap(index).
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private List<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable marker) {
		this.marker = marker;
	}

	// Sets the bounds so that the marker's bottom centre is its anchor.
	public static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected final void populate() {
		List<Item> list = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	public void setFocus(Item item) {
		focus = item;
	}

	public Item getFocus() {
		return focus;
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : items) {
			Point p = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	// Taps the nearest item whose marker is within reach of pt, if any.
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		Point tap = mapView.toPixels(pt);
		Rect b = marker.getBounds();
		double reach = Math.max(b.width(), b.height()) / 2 + 10, best = reach * reach;
		int index = -1;
		for (int i = 0; i < items.size(); i++) {
			Point p = mapView.toPixels(items.get(i).getPoint());
			double dx = tap.x - p.x - b.centerX(), dy = tap.y - p.y - b.centerY();
			if (dx * dx + dy * dy <= best) {
				best = dx * dx + dy * dy;
				index = i;
			}
		}
		return index >= 0 && onTap(index);
	}
}
