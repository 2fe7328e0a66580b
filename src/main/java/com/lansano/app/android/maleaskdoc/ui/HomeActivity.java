/*
 * Home screen that launches the app's feature screens and works out the user's current city. init
 * sets up a map manager shared on the application object, plus a search client and a location
 * listener. onResume registers that listener only when no city or province is stored yet. Each
 * location fix is reverse-geocoded, and the resulting address goes to updatecity. updatecity
 * matches the address against the city table and shows the city or province in the title bar. A
 * private-password screen may be shown on first open and again on restart.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.maleaskdoc.AppManager;
import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.db.DBHelper;
import com.umeng.analytics.MobclickAgent;

public class HomeActivity extends BaseActivity
{
	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;

	@ViewInject(R.id.tv_common_right)
	private TextView tvRight;

	@ViewInject(R.id.iv_common_back)
	private ImageView ivBack;
	
	@ViewInject(R.id.main_botom_home)
	private ImageView ivHome;

	@ViewInject(R.id.main_botom_member)
	private ImageView ivMember;

	@ViewInject(R.id.iv_home_refer)
	private ImageView ivOne;

	@ViewInject(R.id.edt_home_search)
	private EditText edtSearch;

	LocationListener mLocationListener = null;
	MKSearch mSearch = null;	// 搜索模块
	String provider;
    int mcc;
    int mnc,cellId,lac;
	
	@OnClick(R.id.iv_home_refer)
	public void refer(View view)
	{
		startActivity(new Intent(this, HosplistActivity.class));

	}
	
	@OnClick(R.id.iv_home_community)
	public void community(View view)
	{
		startActivity(new Intent(this, GroupDetailActivity.class));

	}
	@OnClick(R.id.iv_home_hospital)
	public void hospital(View view)
	{
		startActivity(new Intent(this, NearbyHosplistActivity.class));

	}
	@OnClick(R.id.iv_home_drugstore)
	public void drugstore(View view)
	{
		startActivity(new Intent(this, NearbyDruglistActivity.class));

	}
	@OnClick(R.id.iv_home_wiki)
	public void wiki(View view)
	{
		startActivity(new Intent(this, JibingActivity.class));

	}
	@OnClick(R.id.iv_home_choose)
	public void choose(View view)
	{
		// The "app" extra is passed alongside the page address so the web view screen receives
		// both values.
		Intent inte=new Intent(this, WebViewActivity.class);
		inte.putExtra("url", "http://apps.example/app.html");
		inte.putExtra("app", "app");
		startActivity(inte);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject, or the @ViewInject fields stay null and
		// init fails on tvTitle.
		setContentView(R.layout.home);
		ViewUtils.inject(this);
		// The password screen opens only when the feature is on ("1"), this is the first open, and
		// it has not already been shown; the flags are set so later launches skip it.
		if ("1".equals(mApplication.getIsopenprivatepwd()))
	    {
			if (mApplication.getIsFirstOpen())
	    	{
	    		mApplication.setIsFirstOpen(false);
	    		if (!mApplication.getIsShowPrivatePwd())
	    		{
	    			startActivity(new Intent(HomeActivity.this, PrivatePwdActivity.class));
	        		mApplication.setIsShowPrivatePwd(true);
	    		}
	    		
	    	}
	    }
		// init runs after injection because it writes to tvTitle, ivBack and tvRight.
		init();
		

	}
	
	@OnClick(R.id.bt_home_search)
	public void search(View view)
	{
		// Empty or whitespace-only input shows a toast instead of opening the hospital list.
		String wd = edtSearch.getText().toString().trim();
		if (!"".equals(wd) && wd != null)
		{
			Intent inte=new Intent(this, HosplistActivity.class);
			inte.putExtra("wd", wd);
			startActivity(inte);
		}
		else
		{
			showShortToast(getString(R.string.ISTR234));
		}

	}

	/**
	 * 选择城市
	 * 
	 * @param view
	 */
	@OnClick(R.id.layout_common_right)
	public void selectCity(View view)
	{
		// Request code 15 is what onActivityResult checks to pick up the chosen city.
		startActivityForResult(new Intent(this, SelectDiqu.class), 15);
	}

	@Override
	protected void findViewById()
	{

	}

	@Override
	protected void init()
	{
		
		// The map manager lives on the application object, so it is built and given the key only
		// once; later calls just start it.
		if (mApplication.mBMapMan == null) {
			mApplication.mBMapMan = new BMapManager(getApplication());
			mApplication.mBMapMan.init(mApplication.mStrKey, 
			new GlobalApp.MyGeneralListener());
		}

		mApplication.mBMapMan.start();
		tvTitle.setText(getString(R.string.app_name));
		ivBack.setVisibility(View.GONE);
		Drawable drawable = getResources().getDrawable(R.drawable.ico_arrow_down);
		tvRight.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable,
				null);
		
		// The search client is initialised with the manager, so it must come after the manager
		// exists.
		mSearch = new MKSearch();
		mSearch.init(mApplication.mBMapMan, new MKSearchListener() 
		{

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// A nonzero error is only logged, so the title bar keeps whatever it showed
				// before.
				if (error != 0) {
					Log.e("home", String.format("解析地理错误号：%d", error));
				}
				else
				{
					 final GlobalApp gla = (GlobalApp) getApplicationContext();
				     
					 gla.setGgpsaddr(res.strAddr);
					 // updatecity reads the address back from the application object, so it must
					 // be stored first.
					 updatecity();
				}
				
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
				
			}
  
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
				
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				
			}

			@Override
			public void onGetRGCShareUrlResult(String arg0, int arg1) {
				
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
				
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {

				
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
				
			}

			
		});
		
		// The listener is only created here; onResume registers it and onDestroy removes it.
		mLocationListener = new LocationListener() {
			 
		      @Override
		      public void onLocationChanged (Location location)
		      {
		        if (null != location)
		        {
		        	
		        	final GlobalApp gla = (GlobalApp) getApplicationContext();
				     
				     gla.setLatitude(location.getLatitude());
				     gla.setLongitude(location.getLongitude());
		          
				  
					// The map point takes integer microdegrees, so degrees are scaled by 1E6, e.g.
					// latitude 31.5 becomes 31500000.
					GeoPoint ptCenter = new GeoPoint((int) (location.getLatitude()* 1E6), (int) (location.getLongitude() * 1E6));
				    // 反Geo搜索    	
					 mSearch.reverseGeocode(ptCenter);
		        }
		      }		      
		    };		    
	}
	
	@OnClick(R.id.main_botom_hospital)
	public void hospitalClick(View view)
	{
		// When logged in, the message check runs before opening the hospital list; logged-out
		// users go straight there.
		if ("1".equals(mApplication.getIsLogin()))
		{
			new CheckMsgTask(HomeActivity.this, mApplication).execute();
		}
		startActivity(new Intent(HomeActivity.this, HosplistActivity.class));
	}

	@OnClick(R.id.main_botom_community)
	public void communityClick(View view)
	{
		if ("1".equals(mApplication.getIsLogin()))
		{
			new CheckMsgTask(HomeActivity.this, mApplication).execute();
		}
		startActivity(new Intent(HomeActivity.this, GroupDetailActivity.class));
	}
	
	@OnClick(R.id.main_botom_member)
    public void centerClick(View view)
    {
		// Logged-in users get the message check and the logged-in member page; everyone else gets
		// the plain member page and returns early.
		if ("1".equals(mApplication.getIsLogin()))
    	{
    		new CheckMsgTask(HomeActivity.this, mApplication).execute();
    	}
    	else
    	{
    		startActivity(new Intent(HomeActivity.this, MemberActivity.class));
    		return;
    	}
    	startActivity(new Intent(HomeActivity.this, MemberLoginedActivity.class));
    }

	@Override
	protected void setListener()
	{
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
    	// The picked city is shown only when the result carries a "city" extra; a cancelled pick
    	// leaves the label as it was.
    	if(requestCode == 15)
    	{
    		if(data != null && data.hasExtra("city"))
    		{
    			tvRight.setText(data.getStringExtra("city"));
    		}
    	}
    }
	
	
	/**
	 * Finds the first city-table row whose city name occurs in the geocoded address. If province
	 * and city are already set, and not both empty, only the local city is updated. Otherwise
	 * province, city and local city are all set from that row. Example: with both empty and an
	 * address containing the city "C" from row (P, C), province becomes P, city becomes C, and the
	 * label shows C.
	 */
	private void updatecity(){
		SQLiteDatabase  db = null;
		Cursor c =null;
		try{
			 final GlobalApp gla = (GlobalApp) getApplicationContext();
		     String gpsaddr=gla.getGgpsaddr();
		     // The raw address is kept as the local address even when no city matches.
		     gla.setGlocaladdr(gpsaddr);
			 
		     String tempprovince="";
		     String tempcity="";
		     DBHelper dbHelper = new DBHelper(this,"/data/data/com.lansano.app.android.maleaskdoc/data/iaskdocnew.db");
			 db  = dbHelper.getWritableDatabase();
			
			// The ORDER BY sets which row wins when more than one city name occurs in the address,
			// since the loop stops at the first match.
			c = db.rawQuery("SELECT  province_name,city_name from city  ORDER BY areacode,areacodeseq,cityseq ", null);
			while (c.moveToNext() ) {
				 
				tempprovince=c.getString(0);
				tempcity=c.getString(1);
				if ((gpsaddr == null) || (gpsaddr.equals(""))) 
				   {
						continue;			   
					} 
			    if (gpsaddr.indexOf(tempcity)> -1 || gpsaddr.indexOf(tempcity)> -1) 
				{
					if (gla.getGprovince() == null || gla.getGcity() == null)
					{}
					else if (gla.getGprovince().equals("") && gla.getGcity().equals(""))
					{}
					else
					{
						gla.setGlocalcity(tempcity);
						break;
					}
					gla.setGprovince(tempprovince);
					gla.setGcity(tempcity);
					gla.setGlocalcity(tempcity);
					break;
				}
			}
			// With no usable city or province, the label shows the select-area hint. Otherwise it
			// shows the city, or the province when the city is empty.
			if (gla.getGcity() == null || gla.getGcity().equals("") && gla.getGprovince().equals(""))
			{
				tvRight.setHint(getString(R.string.txtseldiqu));
			}
			else if (!gla.getGcity().equals(""))
			{
				tvRight.setText(gla.getGcity());
			}
			else
			{
				tvRight.setText(gla.getGprovince());
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			if (c != null)
			{
				c.close();
			}
			if (db != null)
			{
				db.close();
			}
		}

	} 
	
	@Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        ivHome.setSelected(true);
		// The member tab shows the message-badge icon when the app records pending messages ("1").
		if ("1".equals(mApplication.getHasMsg()))
    	{
    		ivMember.setImageResource(R.drawable.main_bottom_member_msg_sel);
    	}
    	else
    	{
    		ivMember.setImageResource(R.drawable.main_bottom_member_sel);	
    	}
		
		// Location is requested only while both city and province are empty strings. Once a city
		// is found or picked, resuming just redisplays it.
		if ("".equals(mApplication.getGcity()) && "".equals(mApplication.getGprovince()))
		{
		   mApplication.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
           mApplication.mBMapMan.start();
		}
        else
        {
        	if (!"".equals(mApplication.getGcity()))
			{
				tvRight.setText(mApplication.getGcity());
			}
			else
			{
				tvRight.setText(mApplication.getGprovince());
			}
        }
    }
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The nearby lists read the fixes while home is paused under them.
		mApplication.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
	}
	
	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; it shows an exit dialog whose yes button exits
		// the whole app through AppManager and whose no button dismisses it.
		final View view = LayoutInflater.from(this).inflate(R.layout.exitview, null);
		final Dialog dialog = new Dialog(this,R.style.dialog);
		dialog.setContentView(view);	
		dialog.show();
		
		ImageView imgyes = (ImageView) view.findViewById(R.id.close_bottom_yes);
		imgyes.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) 
				{
					AppManager.getAppManager().AppExit(HomeActivity.this);
				}
			});
			ImageView imgno=(ImageView)view.findViewById(R.id.close_bottom_no);
			imgno.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	}
	
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		// The flag is read before the message task starts so the password decision uses its value
		// on entry to this method.
		boolean isShow = mApplication.getIsShow();
		new CheckMsgTask(HomeActivity.this, mApplication).execute();
		
		// 判断是否开启了隐私保护
    	if ("1".equals(mApplication.getIsopenprivatepwd()))
    	{
    		// A set isShow flag suppresses the password screen for this one restart and is then
    		// cleared; otherwise the screen opens unless it is already marked shown.
    		if (isShow)
        	{
        		mApplication.setIsShow(false);
        	}
        	else
        	{
        		if (!mApplication.getIsShowPrivatePwd())
        		{
        			startActivity(new Intent(HomeActivity.this, PrivatePwdActivity.class));
            		mApplication.setIsShowPrivatePwd(true);
        		}
        		
        	}
    	}
	}
}
