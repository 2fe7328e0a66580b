/*
 * Shows a set of nearby hospitals or drugstores as markers on one map. init reads parallel arrays
 * of titles, addresses, latitudes and longitudes from the intent and hands them all to an
 * OverItemMapList overlay. The first point anchors the hidden popup and centres the map. The popup
 * and map are kept in static fields so that the overlay's tap handling can reach them.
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

/**
 * 在地图上显示附近的医院（maptype "0"）或药店（maptype "1"）
 */
public class NearbyMaplistActivity extends BaseActivity {
	
	// OverItemMapList 点击标注时用到
	public static View mPopView = null;
	public static MapView mMapView = null;
	
	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearbymaplist);
		ViewUtils.inject(NearbyMaplistActivity.this);
		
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
		// Any maptype other than "1", including a missing one, gets the hospital title.
		if ("1".equals(bundle.getString("maptype"))) {
			tvTitle.setText(getString(R.string.ISTR28));
		} else {
			tvTitle.setText(getString(R.string.ISTR11));
		}
		// All four arrays must be present and of equal length, since they are indexed together;
		// lat and lng entries are decimal strings.
		String[] titlearr = bundle.getStringArray("title");
		String[] addrarr = bundle.getStringArray("addr");
		String[] latarr = bundle.getStringArray("lat");
		String[] lngarr = bundle.getStringArray("lng");
		
		// 第一个点，没有点时为null
		GeoPoint pt = null;
		if (latarr.length > 0) {
			// The first point is scaled by 1e6 into whole micro-degrees, so lat "22.5431" gives
			// 22543100.
			pt = new GeoPoint((int) (Double.parseDouble(latarr[0]) * 1e6),
					(int) (Double.parseDouble(lngarr[0]) * 1e6));
		}
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		// 气泡先隐藏，点击标注时再显示
		mPopView = getLayoutInflater().inflate(R.layout.popview, null);
		// With no points pt is still null here, so the popup gets no anchor position.
		mMapView.addView(mPopView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				pt, MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.GONE);
		
		mMapView.getOverlays().add(new OverItemMapList(getResources().getDrawable(R.drawable.map_marker),
				this, titlearr, addrarr, latarr, lngarr));
		// 以第一个点为中心
		mMapView.getController().setZoom(13);
		// Zoom 13 leaves room for several markers; with no points the centre is left unset.
		if (pt != null) {
			mMapView.getController().setCenter(pt);
		}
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
