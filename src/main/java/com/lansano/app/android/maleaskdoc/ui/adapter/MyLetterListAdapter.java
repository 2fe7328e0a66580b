/*
 * Binds private-letter maps to item_my_letter_list rows. Each row shows an avatar URL built from
 * the imgurl, ss53 and ss60 string resources plus face, then the username, a relative time from
 * DateUtil.compareTime(addtime), and the content. Unlike the other list adapters here, it never
 * sets a background, so no row is highlighted and each row keeps the layout's own background.
 */
package com.lansano.app.android.maleaskdoc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的私信列表（收到的/已发的）：头像、用户名、时间、内容。
 */
public class MyLetterListAdapter extends BaseAdapter {

	private Context context;
	private GlobalApp app;
	private ArrayList<HashMap<String, String>> list;

	public MyLetterListAdapter(Context context, GlobalApp app, ArrayList<HashMap<String, String>> list) {
		this.context = context;
		this.app = app;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_letter_list, parent, false);
		}
		// The list is read by index on each bind, so the owner must call notifyDataSetChanged
		// after changing it to keep getCount and getView in step.
		HashMap<String, String> map = list.get(position);
		app.bitmapUtils.display((ImageView) convertView.findViewById(R.id.iv_my_letter_list_item_face),
				context.getString(R.string.imgurl) + context.getString(R.string.ss53) + "/"
						+ context.getString(R.string.ss60) + "/" + map.get("face"));
		((TextView) convertView.findViewById(R.id.tv_my_letter_list_item_name)).setText(map.get("username"));
		((TextView) convertView.findViewById(R.id.tv_my_letter_list_item_time)).setText(DateUtil.compareTime(map.get("addtime")));
		((TextView) convertView.findViewById(R.id.tv_my_letter_list_item_content)).setText(map.get("content"));
		return convertView;
	}
}
