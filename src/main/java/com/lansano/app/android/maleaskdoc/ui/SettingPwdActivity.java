/*
 * Shows private-password settings with either an open or an off toggle, chosen by whether
 * mApplication reports the password as on ("1"). Opening launches SettingPrivatePwdActivity,
 * editing launches it for a result, and turning off clears the password in the local database and
 * in mApplication. Leaving by the back icon or the back key returns result code 6.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.db.UserInfoDBHelper;

/**
 * 设置界面
 */
public class SettingPwdActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack;
	private TextView tvEditPwd;
	private TextView tvOpenPwd;
	private TextView tvOffPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_pwd);

		findViewById();
		setListener();
		init();
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.iv_setting_pwd_back);
		tvEditPwd = (TextView) findViewById(R.id.tv_setting_pwd_edit);
		tvOpenPwd = (TextView) findViewById(R.id.tv_setting_pwd_open);
		tvOffPwd = (TextView) findViewById(R.id.tv_setting_pwd_off);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		tvEditPwd.setOnClickListener(this);
		tvOpenPwd.setOnClickListener(this);
		tvOffPwd.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// Any value other than "1", null included, shows the open option.
		if ("1".equals(mApplication.getIsopenprivatepwd())) {
			tvOpenPwd.setVisibility(View.GONE);
			tvOffPwd.setVisibility(View.VISIBLE);
		} else {
			tvOpenPwd.setVisibility(View.VISIBLE);
			tvOffPwd.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// On first start init runs twice, from onCreate and here; it only sets visibility, so the
		// repeat changes nothing.
		super.onResume();
		// 从设置密码页返回时按实际开关状态显示
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_setting_pwd_back:
			back();
			break;

		case R.id.tv_setting_pwd_edit:
			// Request code 5 is never checked; onActivityResult reacts only to result code 6.
			startActivityForResult(new Intent(this, SettingPrivatePwdActivity.class), 5);
			break;

		case R.id.tv_setting_pwd_open:
			// The toggle flips before any password exists; if the user backs out of
			// SettingPrivatePwdActivity, the flag is still not "1", so onResume runs init and
			// shows the open option again.
			tvOpenPwd.setVisibility(View.GONE);
			tvOffPwd.setVisibility(View.VISIBLE);
			startActivity(new Intent(this, SettingPrivatePwdActivity.class));
			break;

		case R.id.tv_setting_pwd_off:
			tvOpenPwd.setVisibility(View.VISIBLE);
			tvOffPwd.setVisibility(View.GONE);
			// 写入本地
			UserInfoDBHelper dbHelper = new UserInfoDBHelper(this,
					"/data/data/com.lansano.app.android.maleaskdoc/data/userinfo.db");
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Clears both columns on the mid '0' row, the same row SettingPrivatePwdActivity
			// writes.
			db.execSQL("UPDATE user SET privatepwd='', isopenprivatepwd='0' WHERE mid='0'");
			db.close();

			// 修改mApplication的值
			mApplication.setPrivatepwd("");
			mApplication.setIsopenprivatepwd("0");
			break;
		}
	}

	public void back() {
		setResult(6);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through back() so the caller gets result code 6 here as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 6 after an edit closes this screen too, passing 6 on to its own caller.
		if (resultCode == 6) {
			back();
		}
	}
}
