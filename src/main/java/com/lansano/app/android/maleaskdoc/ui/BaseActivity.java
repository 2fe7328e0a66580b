/*
 * Base for the app's screens. onCreate keeps the GlobalApp in mApplication and registers the
 * activity with AppManager. While no user id is set it also loads screen size, default GlobalApp
 * values, the device id and the stored login row, inserting a default row when the table is empty.
 * It then loads group settings from shared preferences once and warns when there is no network.
 * Subclasses call their findViewById, setListener and init hooks after super.onCreate. The toast
 * and dialog helpers share alertDialog, and closeAlertDialog dismisses whichever dialog last set
 * it.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lansano.app.android.maleaskdoc.AppManager;
import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.Installation;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.db.UserInfoDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 基类，持有公共常量
 * @File: BaseActivity.java 
 * @Package com.lansano.app.android.maleaskdoc.ui 
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Null until onCreate runs, so subclasses may use it only after super.onCreate.
	 */
	protected GlobalApp mApplication;
	
	/** 获取数据时，每页获取的数量 */
	protected final int PAGE_SIZE = 10;
	
	/**
	 * Holds the dialog from the latest one-argument showAlertDialog or showConfirmDialog;
	 * closeAlertDialog needs one of them to have run first.
	 */
	protected AlertDialog alertDialog;
	/**
	 * True from onPause until the next onResume.
	 */
	protected boolean isCanceled;
	
	/**
	 * Not called here; each subclass calls them itself after setting its layout.
	 */
	protected abstract void findViewById();
	protected abstract void setListener();
	protected abstract void init();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (GlobalApp) getApplication();
		AppManager.getAppManager().addActivity(this);
		
		// Runs only while getUserId_2() returns null.
		if (null == mApplication.getUserId_2()) {
			// Width and height are stored in pixels.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			mApplication.setGscreenwidth(screenWidth);
			mApplication.setGscreenheight(screenHeight);
			// -----------------------------------------------------------------
			// 首页选项
			mApplication.setGcity("");
			mApplication.setGprovince("");
			mApplication.setGhospname("");
			mApplication.setGkeshi("");
			mApplication.setGjibing("");
			mApplication.setGcelladdr("");
			mApplication.setGgpsaddr("");
			// ------------------------
			// 定位点和地址
			mApplication.setLastoptime("");// 上次操作时间
			mApplication.setLatitude(0.0);// 纬度
			mApplication.setLongitude(0.0);// 经度
			mApplication.setAccuracy(0.0);// 精确度
			mApplication.setGlocalprovince("");// 定位省份
			mApplication.setGlocalcity("");// 定位城市
			mApplication.setGlocaladdr("");// 地址
			// ------------------------
			mApplication.setHomerefreshtag(0);
			mApplication.setGposition("0");// 当前一级菜单
			mApplication.setGfavposition("0");// 我的收藏
			mApplication.setGzixunposition("0");// 主 资讯
			mApplication.setGneardrugposition("0");// 主 用药
			mApplication.setGnearhospposition("0");// 主 主诊医院
			mApplication.setGhospkeshipos("0");// 主 科室
			mApplication.setGhospexpertpos("0");// 主 专家
			mApplication.setGjbposition("0");// 主 疾病
			mApplication.setGypposition("0");// 主 用药
			mApplication.setGyplistpos("0");// 主 用药列表
			mApplication.setGhjpposition("0");// 主 偏方
			mApplication.setGframename("");// 当前二级菜单
			mApplication.setGdingcids("");// 当前订阅cids
			// ----------------------------------------------------
			String deviceid = Installation.id(this).replaceAll("-", "").replaceAll(" ", "");// 获取唯一设备ID
			mApplication.setDeviceid(deviceid);
			
			UserInfoDBHelper dbHelper = new UserInfoDBHelper(this, "/data/data/com.lansano.app.android.maleaskdoc/data/userinfo.db");
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			try {			
				// Column 3, isfirst, is selected but never read.
				Cursor cursor = db.rawQuery("SELECT userid,pwd,islogin,isfirst,privatepwd,isopenprivatepwd FROM user", null);
				// An empty table gets a default row with mid '0' and default values; the cursor
				// stays empty, so the loop below does not run.
				if(cursor.getCount() == 0){
					db.execSQL("INSERT INTO user(mid,isfirst,isopenprivatepwd) VALUES('0','1','0')");
					mApplication.setUserId("0");
					mApplication.setPwd("0");
					mApplication.setIsLogin("0");
					mApplication.setIsopenprivatepwd("0");
				}
				// With more than one row, each overwrites the last, so the final row's values
				// remain.
				while (cursor.moveToNext()) {
					mApplication.setUserId(cursor.getString(0));
					mApplication.setPwd(cursor.getString(1));
					mApplication.setIsLogin(cursor.getString(2));
					mApplication.setPrivatepwd(cursor.getString(4));// 隐私密码
					mApplication.setIsopenprivatepwd(cursor.getString(5));// 是否开启隐私密码
				}
				cursor.close();
				db.close();
			} catch (SQLException e) {
				// On an SQL error the database is closed and any values already set stay as they
				// are.
				db.close();
			}
		}
		// 是否已经设置过群组id
		if (mApplication.getGroupid() == null) {
			String json = getSharedPreferences("APPSETS", MODE_PRIVATE).getString("appsets", "");
			if (!"".equals(json)) {
				JSONObject jsonj;
				try {
					// Keys are read in order and a missing key throws, so if "keshi" is missing
					// only groupid is set.
					jsonj = new JSONObject(json);
					mApplication.setGroupid(jsonj.getString("groupid"));
					mApplication.setKeshi(jsonj.getString("keshi"));// 科室
					mApplication.setJumptag(jsonj.getString("jumptag"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// 判断网络连接
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Shown when there is no active network or it is not available; the dialog cannot be
		// dismissed without choosing a button.
		if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setInverseBackgroundForced(true);
			builder.setTitle("联网失败")
					.setMessage("联网失败，请检查您的网络连接")
					.setCancelable(false)
					.setPositiveButton("返回", cls)
					.setNegativeButton("打开网络", cls);
			builder.show();
		}
	}
	
	/**
	 * 界面跳转监听
	 */
	private DialogInterface.OnClickListener cls = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Both buttons finish this activity.
			case DialogInterface.BUTTON_NEGATIVE:// 打开网络
				// Opens the wireless settings and finishes right away, so this activity receives
				// no result for request 0.
				Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				startActivityForResult(intent, 0);
				finish();
				break;
			case DialogInterface.BUTTON_POSITIVE:// 返回
				finish();
				break;
			}
		}
	};
	
	/**
	 * 显示短暂的toast提示
	 * @param string
	 */
	protected void showShortToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示加载中对话框
	 * @param string
	 */
	protected void showAlertDialog(String string) {
		// Progress dialog: the dialog_progress layout replaces the window content after show(),
		// and a touch outside does not close it.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_progress);
		TextView tvHint = (TextView) window.findViewById(R.id.tv_dialog_hint);
		tvHint.setText(string);
	}
	
	/**
	 * 显示确认成功对话框
	 * @param string
	 */
	protected void showConfirmDialog(String string) {
		// Same as the progress dialog but with the dialog_confirm layout, and it does not change
		// the outside-touch setting.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_confirm);
		TextView tvHint = (TextView) window.findViewById(R.id.tv_dialog_hint);
		tvHint.setText(string);
	}
	
	/**
	 * 显示提示框
	 * @param title
	 * @param msg
	 */
	 protected void showAlertDialog(String title, String msg){
		 // Not stored in alertDialog; OK finishes the activity and Cancel only dismisses the
		 // dialog.
		 new AlertDialog.Builder(this).setTitle(title)
			.setMessage(msg)
			.setIcon(R.drawable.ic_launcher)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();

    }
	 
	 protected void closeAlertDialog() {
		 alertDialog.dismiss();
	 }
	
	@Override
	protected void onPause() {
		// Set before super.onPause.
		isCanceled = true;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		isCanceled = false;
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate by passing this activity to
		// AppManager.finishActivity.
		AppManager.getAppManager().finishActivity(this);
	}
}
