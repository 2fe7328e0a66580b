/*
 * Binds locally stored consultation records to rows showing hospital name and time, and lets each
 * row delete its own record. Each row is a HashMap with objectname, createTime and objid keys,
 * where objid is the record's itemid. The delete button follows the static
 * MyCollectActivity.isShowConsultDel flag, read on every bind. The row whose objid equals the
 * stored gzixunposition is highlighted.
 */
package com.lansano.app.android.maleaskdoc.ui.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.db.DBHelper;
import com.lansano.app.android.maleaskdoc.ui.MyCollectActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的收藏－咨询列表（本地zixuninfo表）：医院名称、咨询时间；getGzixunposition() 所指的行高亮；
 * 编辑状态下每行的删除按钮从zixuninfo表删除该记录并移除该行。
 */
public class CollectConsultAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> list;

	public CollectConsultAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so every piece of view state below (texts, delete visibility,
			// listener, background) is set on each call, not only when the row is inflated.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_collect_consult, parent, false);
		}
		// Final so that the click listener keeps this row's map and id even after the view is
		// reused for another position.
		final HashMap<String, Object> map = list.get(position);
		final String strid = (String) map.get("objid");
		((TextView) convertView.findViewById(R.id.tv_collect_consult_item_name)).setText((String) map.get("objectname"));
		((TextView) convertView.findViewById(R.id.tv_collect_consult_item_time)).setText("咨询时间：" + map.get("createTime"));
		View tvDel = convertView.findViewById(R.id.tv_collect_consult_item_del);
		// A change to the flag shows only after the list redraws, because it is read here at bind
		// time.
		tvDel.setVisibility(MyCollectActivity.isShowConsultDel ? View.VISIBLE : View.GONE);
		// 按itemid删除该咨询记录，失败时列表保持不变
		tvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					DBHelper dbHelper = new DBHelper(context,
							"/data/data/com.lansano.app.android.maleaskdoc/data/iaskdocnew.db");
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					db.execSQL("delete from zixuninfo where itemid=?", new Object[] { strid });
					db.close();
					// The row leaves the list only after the database delete succeeds; removing
					// the map object rather than an index stays correct even if positions have
					// shifted since binding.
					list.remove(map);
					notifyDataSetChanged();
				} catch (Exception ex) {
				}
			}
		});
		// 最近点击的咨询
		GlobalApp gla = (GlobalApp) context.getApplicationContext();
		// The comparison is between strings, so gzixunposition must hold the record's objid for
		// the row to get the highlight colour.
		convertView.setBackgroundColor(context.getResources().getColor(
				strid.equals(gla.getGzixunposition()) ? R.color.diquchildbg : R.color.white));
		return convertView;
	}
}
