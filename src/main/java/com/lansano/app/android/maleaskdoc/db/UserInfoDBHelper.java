/*
 * Opens a local SQLite database under the given name and, when that database is first created,
 * makes the user table for the signed-in account and private-password settings.
 */
package com.lansano.app.android.maleaskdoc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本机用户信息库：表user保存登录用户和隐私密码
 */
public class UserInfoDBHelper extends SQLiteOpenHelper {

	/**
	 * userid, pwd and islogin default to '0' for rows inserted without them.
	 */
	private final static String USER_TABLE_CREATE = "create table if not EXISTS user("
			+ "mid text, userid text DEFAULT '0', username text, pwd text DEFAULT '0', email text, sex text, age text, "
			+ "province_name text, city_name text, islogin text DEFAULT '0', isfirst text, privatepwd text, "
			+ "isopenprivatepwd text )";

	public UserInfoDBHelper(Context context, String name) {
		// Schema version is 1 and onUpgrade is empty, so onCreate's table is the only schema step.
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USER_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
