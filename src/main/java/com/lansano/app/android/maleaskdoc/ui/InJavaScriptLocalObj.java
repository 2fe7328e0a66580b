/*
 * Lets the consultation web page save its chat HTML locally. The page's JavaScript calls
 * savezixuninfo, which writes the text into this hospital's newest zixuninfo row.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.JavascriptInterface;

import com.lansano.app.android.maleaskdoc.db.DBHelper;

/**
 * 在线咨询页的JS对象savezixun：聊天内容记入本医院最近一次的咨询记录（打开咨询时已插入的那一行）
 */
public class InJavaScriptLocalObj {

	private Context context;
	private String hospid;

	public InJavaScriptLocalObj(Context context, String hospid) {
		this.context = context;
		this.hospid = hospid;
	}

	@JavascriptInterface
	public void savezixuninfo(String html) {
		DBHelper dbHelper = new DBHelper(context, "/data/data/com.lansano.app.android.maleaskdoc/data/iaskdocnew.db");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// MAX(itemid) picks the latest category '1' consultation for hospid; if there is no such
		// row, the update changes nothing.
		db.execSQL("UPDATE zixuninfo SET zixunneirong=? WHERE itemid=(SELECT MAX(itemid) FROM zixuninfo WHERE oid=? AND zixunleibie='1')",
				new Object[] { html, hospid });
		db.close();
	}
}
