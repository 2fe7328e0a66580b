/*
 * Renders group topic maps into item_group_detail rows and treats any row whose adurl is not
 * exactly empty as an advertisement. Ad rows show only the title, avatar and ad tag. Ordinary rows
 * also show the author, a relative time from DateUtil.compareTime(uptime), the reply count and the
 * picture marker. The tint follows the list index stored by GlobalApp.getGtopicosition().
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
 * 小组话题列表：头像、标题、顶/精/广告标记、作者、时间、有图、回复数；getGtopicosition() 所指的行高亮。
 */
public class GroupDetailAdapter extends BaseAdapter {

	private Context context;
	private GlobalApp app;
	private ArrayList<HashMap<String, String>> list;

	public GroupDetailAdapter(Context context, GlobalApp app, ArrayList<HashMap<String, String>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_detail, parent, false);
		}
		HashMap<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_group_detail_item_title)).setText(map.get("title"));
		app.bitmapUtils.display((ImageView) convertView.findViewById(R.id.iv_group_detail_item_face),
				context.getString(R.string.imgurl) + context.getString(R.string.ss53) + "/"
						+ context.getString(R.string.ss60) + "/" + map.get("face"));
		// 广告行只显示标题和“广告”标记
		boolean ad = !"".equals(map.get("adurl"));
		// A null adurl also counts as an ad, since "".equals(null) is false. Both flags are forced
		// false for ads so the ad tag never mixes with them; any value other than "0", including
		// null, counts as set.
		boolean top = !ad && !"0".equals(map.get("istop")), posts = !ad && !"0".equals(map.get("isposts"));
		TextView tvFlag = (TextView) convertView.findViewById(R.id.tv_group_detail_item_flag);
		// Worked: istop "1" and isposts "1" give 顶 精; "1" and "0" give 顶; "0" and "1" give 精; with
		// both "0" the text is 精 but the next line hides the view.
		tvFlag.setText(ad ? "广告" : top && posts ? "顶 精" : top ? "顶" : "精");
		tvFlag.setVisibility(ad || top || posts ? View.VISIBLE : View.GONE);
		// On ad rows the info children below are not refreshed and may hold a previous row's text,
		// but this whole block is GONE, so none of it shows.
		convertView.findViewById(R.id.ll_group_detail_item_info).setVisibility(ad ? View.GONE : View.VISIBLE);
		if (!ad) {
			((TextView) convertView.findViewById(R.id.tv_group_detail_item_name)).setText(map.get("username"));
			((TextView) convertView.findViewById(R.id.tv_group_detail_item_time)).setText(DateUtil.compareTime(map.get("uptime")));
			((TextView) convertView.findViewById(R.id.tv_group_detail_item_count)).setText("回复 " + map.get("count_comment"));
			// Only exactly "0" hides the picture marker; a missing haspic shows it.
			convertView.findViewById(R.id.tv_group_detail_item_pic).setVisibility(
					"0".equals(map.get("haspic")) ? View.GONE : View.VISIBLE);
		}
		// 最近点击的行
		convertView.setBackgroundColor(context.getResources().getColor(
				position == app.getGtopicosition() ? R.color.diquchildbg : R.color.white));
		return convertView;
	}
}
