/*
 * Base adapter for topic rows built from maps. It serves the my-posts and my-replies lists and is
 * extended by CollectTopicAdapter. getView fills the avatar, title, author, relative addtime and
 * reply count, plus the top/posts, picture and joined markers. It then tints the row whose index
 * equals selected(), the hook a subclass overrides to read a different stored index. Fields are
 * protected so subclasses reuse the context, app and the shared list.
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
 * 我的帖子/我的回复列表：头像、标题、顶/精、作者、时间、有图、已参与、回复数；getGcommonposition() 所指的行高亮。
 */
public class MyTopicListAdapter extends BaseAdapter {

	protected Context context;
	protected GlobalApp app;
	/**
	 * Shared by reference with the owning screen and with subclasses, which remove entries from it
	 * and then call notifyDataSetChanged.
	 */
	protected ArrayList<HashMap<String, String>> list;

	public MyTopicListAdapter(Context context, GlobalApp app, ArrayList<HashMap<String, String>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_topic_list, parent, false);
		}
		HashMap<String, String> map = list.get(position);
		app.bitmapUtils.display((ImageView) convertView.findViewById(R.id.iv_my_topic_list_item_face),
				context.getString(R.string.imgurl) + context.getString(R.string.ss53) + "/"
						+ context.getString(R.string.ss60) + "/" + map.get("face"));
		((TextView) convertView.findViewById(R.id.tv_my_topic_list_item_title)).setText(map.get("title"));
		((TextView) convertView.findViewById(R.id.tv_my_topic_list_item_name)).setText(map.get("username"));
		((TextView) convertView.findViewById(R.id.tv_my_topic_list_item_time)).setText(DateUtil.compareTime(map.get("addtime")));
		((TextView) convertView.findViewById(R.id.tv_my_topic_list_item_count)).setText("回复 " + map.get("count_comment"));
		TextView tvFlag = (TextView) convertView.findViewById(R.id.tv_my_topic_list_item_flag);
		// Any value other than "0", including a missing key, counts as set. Worked: istop "1" with
		// isposts "0" shows 顶, and both "0" hide the flag.
		boolean top = !"0".equals(map.get("istop")), posts = !"0".equals(map.get("isposts"));
		tvFlag.setText(top && posts ? "顶 精" : top ? "顶" : "精");
		tvFlag.setVisibility(top || posts ? View.VISIBLE : View.GONE);
		// The picture marker is hidden only by exactly "0", while the joined marker below shows
		// only for exactly "1". So a missing haspic shows its marker, but a missing hasjoined
		// hides its marker.
		convertView.findViewById(R.id.tv_my_topic_list_item_pic).setVisibility(
				"0".equals(map.get("haspic")) ? View.GONE : View.VISIBLE);
		convertView.findViewById(R.id.tv_my_topic_list_item_joined).setVisibility(
				"1".equals(map.get("hasjoined")) ? View.VISIBLE : View.GONE);
		// 最近点击的行
		convertView.setBackgroundColor(context.getResources().getColor(
				position == selected() ? R.color.diquchildbg : R.color.white));
		return convertView;
	}

	/** 最近点击的行 */
	protected int selected() {
		// Called once per bind. Any value that matches no index, such as -1, leaves every row
		// white.
		return app.getGcommonposition();
	}
}
