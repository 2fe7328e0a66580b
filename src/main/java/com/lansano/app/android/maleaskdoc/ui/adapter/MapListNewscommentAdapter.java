/*
 * Binds MapListNewscomment objects to item_newscomment rows showing content, city and time. The
 * comment whose cid equals GlobalApp.getGnewscommentpos() is tinted. The match is by cid rather
 * than index, so the tint stays with its comment when the list is refreshed or reordered. The
 * caller's list is held by reference and needs notifyDataSetChanged after changes.
 */
package com.lansano.app.android.maleaskdoc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.R;

import java.util.List;

/**
 * 新闻评论列表：内容、城市、时间；getGnewscommentpos() 所指的评论（cid）高亮。
 */
public class MapListNewscommentAdapter extends BaseAdapter {

	private Context context;
	private List<MapListNewscomment> commentList;

	public MapListNewscommentAdapter(Context context, List<MapListNewscomment> commentList, ListView listView) {
		this.context = context;
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_newscomment, parent, false);
		}
		MapListNewscomment comment = commentList.get(position);
		((TextView) convertView.findViewById(R.id.tv_newscomment_content)).setText(comment.getComments());
		((TextView) convertView.findViewById(R.id.tv_newscomment_city)).setText(comment.getCity());
		((TextView) convertView.findViewById(R.id.tv_newscomment_time)).setText(comment.getCtime());
		// 记下的评论；进入页面时置为"0"，即不高亮
		String pos = ((GlobalApp) context.getApplicationContext()).getGnewscommentpos();
		// A null cid would throw on equals, so every comment needs one; a null stored value just
		// leaves all rows white.
		convertView.setBackgroundColor(context.getResources().getColor(
				comment.getCid().equals(pos) ? R.color.diquchildbg : R.color.white));
		return convertView;
	}
}
