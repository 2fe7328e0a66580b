/*
 * Binds notice maps to item_my_notice_list rows showing content, relative addtime and a joined
 * marker. The row whose list index equals GlobalApp.getGcommonposition() is tinted.
 * FollowFriendAdapter and MyTopicListAdapter read the same stored index, so whichever screen last
 * wrote it decides which row is tinted here.
 */
package com.lansano.app.android.maleaskdoc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的通知列表：内容、时间、已参与；getGcommonposition() 所指的行高亮。
 */
public class MyNoticeListAdapter extends BaseAdapter {

	private Context context;
	private GlobalApp app;
	private ArrayList<HashMap<String, String>> list;

	public MyNoticeListAdapter(Context context, GlobalApp app, ArrayList<HashMap<String, String>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_notice_list, parent, false);
		}
		HashMap<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_my_notice_list_item_content)).setText(map.get("content"));
		((TextView) convertView.findViewById(R.id.tv_my_notice_list_item_time)).setText(DateUtil.compareTime(map.get("addtime")));
		// Only exactly "1" shows the marker; null, "0" or any other value hides it. This is the
		// reverse default of the haspic check in the topic adapters.
		convertView.findViewById(R.id.tv_my_notice_list_item_joined).setVisibility(
				"1".equals(map.get("hasjoined")) ? View.VISIBLE : View.GONE);
		// 最近点击的行
		convertView.setBackgroundColor(context.getResources().getColor(
				position == app.getGcommonposition() ? R.color.diquchildbg : R.color.white));
		return convertView;
	}
}
