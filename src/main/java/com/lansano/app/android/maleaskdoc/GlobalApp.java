/*
 * Holds process-wide state for the app's screens: login values, the chosen province and city,
 * location readings, screen size and the last-touched row or page of many lists, all exposed
 * through plain getters and setters. At process start onCreate reads the key and app id from
 * resources and creates the image loader and share controller. It then makes the data directory,
 * fills the city table from an asset on first run and saves default settings from another asset.
 * readAsset feeds both one-time loads. Nothing here writes the fields to storage, so they start
 * over with each process.
 */
package com.lansano.app.android.maleaskdoc;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.lansano.app.android.maleaskdoc.db.DBHelper;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.socialize.controller.UMSocialService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 全局状态：登录用户、选择的地区、定位结果和各列表的当前位置
 */
public class GlobalApp extends Application {
	public BMapManager mBMapMan = null;
	public String mStrKey = "";
	public String appID = "";
	public BitmapUtils bitmapUtils;
	public UMSocialService mController;

	/**
	 * Login and message values are kept as strings; screens such as HosplistActivity test isLogin
	 * and hasMsg against "1".
	 */
	private String userId, pwd, isLogin, deviceid, hasMsg, isopenprivatepwd, privatepwd;
	private boolean isFirstOpen = true, isShow, isShowPrivatePwd;
	private String groupid, keshi, jumptag;
	private String gcity, gprovince, gkeshi, ghospname, ggpsaddr, glocalcity, glocaladdr, glocalprovince;
	private double latitude, longitude, accuracy;
	/**
	 * gcommonposition and gtopicosition start at -1, meaning no row chosen; HosplistActivity
	 * stores the tapped row index in gcommonposition and puts it back to -1 when destroyed.
	 * homerefreshtag set to 1 asks HosplistActivity to reload from page one on its next resume.
	 */
	private int gscreenwidth, gscreenheight, gcommonposition = -1, gtopicosition = -1, homerefreshtag;
	/**
	 * These positions are strings; CollectConsultAdapter compares gzixunposition with a record's
	 * objid to pick the highlighted row.
	 */
	private String gframename, gjbposition, gfavposition, gzixunposition, ghospexpertpos, ghospkeshipos, gnewspos,
			gnewscommentpos, gposition, gneardrugposition, gnearhospposition, gcelladdr, gdingcids, ghjpposition,
			gyplistpos, gypposition, gjibing, lastoptime;

	@Override
	public void onCreate() {
		super.onCreate();
		mStrKey = getString(R.string.APP_KEY);
		appID = getString(R.string.APP_ID);
		bitmapUtils = new BitmapUtils(this);
		mController = new UMSocialService();
		// 首次启动：建数据目录，装入城市表和应用设置
		new File(DBHelper.ROOT_DB_PATH).mkdirs();
		// Runs on every start but loads rows only when the city table is empty.
		installCity();
		SharedPreferences sp = getSharedPreferences("APPSETS", MODE_PRIVATE);
		// The value is stored only when the key is absent, so the asset never replaces a value
		// saved on an earlier launch.
		if (!sp.contains("appsets")) {
			// trim drops the trailing newline that readAsset appends before the text is saved.
			sp.edit().putString("appsets", readAsset("appsets.json").trim()).commit();
		}
	}

	private void installCity() {
		SQLiteDatabase db = new DBHelper(this, DBHelper.DB_NAME).getWritableDatabase();
		db.execSQL("create table if not EXISTS city(province_name text, city_name text, areacode text, areacodeseq text, cityseq integer)");
		Cursor c = db.rawQuery("SELECT count(*) FROM city", null);
		c.moveToFirst();
		// A count of 0 means first run, or an earlier start that inserted nothing; any existing
		// row skips the whole load.
		if (c.getInt(0) == 0) {
			db.beginTransaction();
			// readAsset ends every line with '\n', so splitting on it gives one entry per line;
			// blank entries are skipped below.
			for (String line : readAsset("city.txt").split("\n")) {
				if (line.length() > 0) {
					// Each line must hold five tab-separated fields in column order, bound to the
					// five ? placeholders; for example, fields A, B, C, D, 1 become one row with
					// cityseq 1.
					db.execSQL("INSERT INTO city(province_name,city_name,areacode,areacodeseq,cityseq) VALUES(?,?,?,?,?)", line.split("\t"));
				}
			}
			// Marking the transaction successful before endTransaction commits all the inserts
			// together; without this call, endTransaction would roll every insert back.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		c.close();
		db.close();
	}

	/**
	 * Reads an asset as UTF-8 text and puts '\n' back after each line. On an IOException it prints
	 * the trace and returns whatever was read so far, possibly nothing. For city.txt an empty
	 * result inserts no rows, so the count stays 0 and the load is tried again on the next start.
	 */
	private String readAsset(String name) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open(name), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				sb.append(line).append('\n');
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/** 地图引擎的通用事件 */
	public static class MyGeneralListener implements MKGeneralListener {
		/**
		 * Both callbacks are empty, so network and permission error codes from the map engine
		 * arrive and are ignored.
		 */
		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}

	/**
	 * The accessors below only read and write the fields above; several fields have only a setter
	 * here.
	 */
	public String getUserId_2() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getPwd() { return pwd; }
	public void setPwd(String pwd) { this.pwd = pwd; }
	public String getIsLogin() { return isLogin; }
	public void setIsLogin(String isLogin) { this.isLogin = isLogin; }
	public String getDeviceid() { return deviceid; }
	public void setDeviceid(String deviceid) { this.deviceid = deviceid; }
	public String getHasMsg() { return hasMsg; }
	public void setHasMsg(String hasMsg) { this.hasMsg = hasMsg; }
	public String getIsopenprivatepwd() { return isopenprivatepwd; }
	public void setIsopenprivatepwd(String isopenprivatepwd) { this.isopenprivatepwd = isopenprivatepwd; }
	public String getPrivatepwd() { return privatepwd; }
	public void setPrivatepwd(String privatepwd) { this.privatepwd = privatepwd; }
	public boolean getIsFirstOpen() { return isFirstOpen; }
	public void setIsFirstOpen(boolean isFirstOpen) { this.isFirstOpen = isFirstOpen; }
	public boolean getIsShow() { return isShow; }
	public void setIsShow(boolean isShow) { this.isShow = isShow; }
	public boolean getIsShowPrivatePwd() { return isShowPrivatePwd; }
	public void setIsShowPrivatePwd(boolean isShowPrivatePwd) { this.isShowPrivatePwd = isShowPrivatePwd; }
	public String getGroupid() { return groupid; }
	public void setGroupid(String groupid) { this.groupid = groupid; }
	public String getKeshi() { return keshi; }
	public void setKeshi(String keshi) { this.keshi = keshi; }
	public void setJumptag(String jumptag) { this.jumptag = jumptag; }
	public String getGcity() { return gcity; }
	public void setGcity(String gcity) { this.gcity = gcity; }
	public String getGprovince() { return gprovince; }
	public void setGprovince(String gprovince) { this.gprovince = gprovince; }
	public String getGkeshi() { return gkeshi; }
	public void setGkeshi(String gkeshi) { this.gkeshi = gkeshi; }
	public String getGhospname() { return ghospname; }
	public void setGhospname(String ghospname) { this.ghospname = ghospname; }
	public String getGgpsaddr() { return ggpsaddr; }
	public void setGgpsaddr(String ggpsaddr) { this.ggpsaddr = ggpsaddr; }
	public String getGlocalcity() { return glocalcity; }
	public void setGlocalcity(String glocalcity) { this.glocalcity = glocalcity; }
	public void setGlocaladdr(String glocaladdr) { this.glocaladdr = glocaladdr; }
	public void setGlocalprovince(String glocalprovince) { this.glocalprovince = glocalprovince; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public void setAccuracy(double accuracy) { this.accuracy = accuracy; }
	public int getGscreenwidth() { return gscreenwidth; }
	public void setGscreenwidth(int gscreenwidth) { this.gscreenwidth = gscreenwidth; }
	public void setGscreenheight(int gscreenheight) { this.gscreenheight = gscreenheight; }
	public String getGframename() { return gframename; }
	public void setGframename(String gframename) { this.gframename = gframename; }
	public String getGjbposition() { return gjbposition; }
	public void setGjbposition(String gjbposition) { this.gjbposition = gjbposition; }
	public String getGfavposition() { return gfavposition; }
	public void setGfavposition(String gfavposition) { this.gfavposition = gfavposition; }
	public String getGzixunposition() { return gzixunposition; }
	public void setGzixunposition(String gzixunposition) { this.gzixunposition = gzixunposition; }
	public int getGcommonposition() { return gcommonposition; }
	public void setGcommonposition(int gcommonposition) { this.gcommonposition = gcommonposition; }
	public int getGtopicosition() { return gtopicosition; }
	public void setGtopicosition(int gtopicosition) { this.gtopicosition = gtopicosition; }
	public String getGhospexpertpos() { return ghospexpertpos; }
	public void setGhospexpertpos(String ghospexpertpos) { this.ghospexpertpos = ghospexpertpos; }
	public String getGhospkeshipos() { return ghospkeshipos; }
	public void setGhospkeshipos(String ghospkeshipos) { this.ghospkeshipos = ghospkeshipos; }
	public void setGnewspos(String gnewspos) { this.gnewspos = gnewspos; }
	public String getGnewscommentpos() { return gnewscommentpos; }
	public void setGnewscommentpos(String gnewscommentpos) { this.gnewscommentpos = gnewscommentpos; }
	public int getHomerefreshtag() { return homerefreshtag; }
	public void setHomerefreshtag(int homerefreshtag) { this.homerefreshtag = homerefreshtag; }
	public void setGposition(String gposition) { this.gposition = gposition; }
	public void setGneardrugposition(String gneardrugposition) { this.gneardrugposition = gneardrugposition; }
	public void setGnearhospposition(String gnearhospposition) { this.gnearhospposition = gnearhospposition; }
	public void setGcelladdr(String gcelladdr) { this.gcelladdr = gcelladdr; }
	public void setGdingcids(String gdingcids) { this.gdingcids = gdingcids; }
	public void setGhjpposition(String ghjpposition) { this.ghjpposition = ghjpposition; }
	public void setGyplistpos(String gyplistpos) { this.gyplistpos = gyplistpos; }
	public void setGypposition(String gypposition) { this.gypposition = gypposition; }
	public void setGjibing(String gjibing) { this.gjibing = gjibing; }
	public void setLastoptime(String lastoptime) { this.lastoptime = lastoptime; }
}
