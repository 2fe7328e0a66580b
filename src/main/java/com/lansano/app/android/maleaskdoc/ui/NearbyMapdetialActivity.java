/*
 * Centres a map on one place passed in the intent and marks it with a single overlay item. init
 * reads the name, address and coordinates, adds a hidden popup anchored at the point, then adds an
 * OverItemDetail overlay built from one-element lists. The popup and map sit in static fields so
 * that the overlay can reach them when the marker is tapped.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.maleaskdoc.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上显示一个地点（医院或药店）
 */
public class NearbyMapdetialActivity extends BaseActivity {
	
	// OverItemDetail 点击标注时用到
	public static View mPopView = null;
	/**
	 * Static, so each new instance of this screen replaces both references.
	 */
	public static MapView mMapView = null;
	
	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearbymapdetail);
		ViewUtils.inject(NearbyMapdetialActivity.this);
		
		init();
	}
	
	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void init() {
		Bundle bundle = getIntent().getExtras();
		String topname = bundle.getString("topname");
		String topaddr = bundle.getString("topaddr");
		// The extras toplat and toplng must be decimal strings; each is multiplied by 1e6 and
		// truncated to whole micro-degrees, so "31.2304" becomes 31230400.
		GeoPoint pt = new GeoPoint(
				(int) (Double.parseDouble(bundle.getString("toplat")) * 1e6),
				(int) (Double.parseDouble(bundle.getString("toplng")) * 1e6));
		tvTitle.setText(topname);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		// 气泡先隐藏，点击标注时再显示
		mPopView = getLayoutInflater().inflate(R.layout.popview, null);
		// The popup is anchored by its bottom centre at the place, so once shown it sits above the
		// marker.
		mMapView.addView(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				pt, MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.GONE);
		
		// OverItemDetail takes parallel lists; here each holds only this one place.
		List<String> titles = new ArrayList<String>();
		List<String> addrs = new ArrayList<String>();
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		titles.add(topname);
		addrs.add(topaddr);
		points.add(pt);
		mMapView.getOverlays().add(new OverItemDetail(getResources().getDrawable(R.drawable.map_marker),
				this, titles, addrs, points));
		// Zoom 16 suits a single place, and the map is centred on it.
		mMapView.getController().setZoom(16);
		mMapView.getController().setCenter(pt);
	}
	
	@OnClick(R.id.iv_common_back)
	public void back(View view){
		this.finish();
	} 
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
