/*
 * Turns follow and fan user maps into item_follow_friend rows. Each row gets an avatar loaded by
 * app.bitmapUtils, plus the name, group, role name and a sex badge. The row whose list index
 * equals GlobalApp.getGcommonposition() is tinted, so the highlight follows position rather than
 * user identity, and a refreshed list tints whatever row now sits at that index. The list is kept
 * by reference; the owning screen changes it and then calls notifyDataSetChanged.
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关注/粉丝列表：头像、用户名、性别、小组、等级；getGcommonposition() 所指的行高亮。
 */
public class FollowFriendAdapter extends BaseAdapter {

	private Context context;
	private GlobalApp app;
	private ArrayList<HashMap<String, String>> list;

	public FollowFriendAdapter(Context context, GlobalApp app, ArrayList<HashMap<String, String>> list) {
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
			// Recycled views skip inflation, and every field below is set on every bind, so no
			// value carries over from a previous row.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_follow_friend, parent, false);
		}
		HashMap<String, String> map = list.get(position);
		// The URL is imgurl + ss53 + "/" + ss60 + "/" + face. A missing face key is appended as
		// the text "null" by string concatenation.
		app.bitmapUtils.display((ImageView) convertView.findViewById(R.id.iv_follow_friend_item_face),
				context.getString(R.string.imgurl) + context.getString(R.string.ss53) + "/"
						+ context.getString(R.string.ss60) + "/" + map.get("face"));
		((TextView) convertView.findViewById(R.id.tv_follow_friend_item_name)).setText(map.get("username"));
		((TextView) convertView.findViewById(R.id.tv_follow_friend_item_group)).setText(map.get("groupname"));
		((TextView) convertView.findViewById(R.id.tv_follow_friend_item_grade)).setText(map.get("rolename"));
		// 性别："1"男，"2"女，其他不显示
		TextView tvSex = (TextView) convertView.findViewById(R.id.tv_follow_friend_item_sex);
		String sex = map.get("sex");
		tvSex.setVisibility("1".equals(sex) || "2".equals(sex) ? View.VISIBLE : View.GONE);
		// Text and colour fall to the second choice for any value other than "1", but that only
		// shows when the value is "2". Worked: "1" shows 男 on manbg, "2" shows 女 on womanbg, and
		// "0" or null hides the badge.
		tvSex.setText("1".equals(sex) ? "男" : "女");
		tvSex.setBackgroundColor(context.getResources().getColor("1".equals(sex) ? R.color.manbg : R.color.womanbg));
		// 最近点击的行
		convertView.setBackgroundColor(context.getResources().getColor(
				position == app.getGcommonposition() ? R.color.diquchildbg : R.color.white));
		return convertView;
	}
}
