/*
 * Reuses the parent's topic row and adds a delete button shown only while
 * MyCollectActivity.isShowTopicDel is set. It also points highlighting at getGtopicosition()
 * through the selected() hook.
 */
package com.lansano.app.android.maleaskdoc.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.ui.DelTask;
import com.lansano.app.android.maleaskdoc.ui.MyCollectActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的收藏－话题列表：行与我的帖子相同；getGtopicosition() 所指的行高亮；
 * 编辑状态下每行的删除按钮通过DelTask取消收藏并移除该行。
 */
public class CollectTopicAdapter extends MyTopicListAdapter {

	public CollectTopicAdapter(Context context, GlobalApp app, ArrayList<HashMap<String, String>> list) {
		super(context, app, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent fills and tints the row first, so only the delete button is set here.
		convertView = super.getView(position, convertView, parent);
		final HashMap<String, String> map = list.get(position);
		View tvDel = convertView.findViewById(R.id.tv_my_topic_list_item_del);
		tvDel.setVisibility(MyCollectActivity.isShowTopicDel ? View.VISIBLE : View.GONE);
		tvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收藏类型"0"为话题，DelTask参数顺序为(favtype, id)
				new DelTask(context, app).execute("0", map.get("topicid"));
				// execute returns at once, so the row leaves the shared list before DelTask has
				// finished; list is the parent's protected field.
				list.remove(map);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	protected int selected() {
		// Overrides the parent's hook so the tinted index is the one GlobalApp stores for topics
		// rather than the common index.
		return app.getGtopicosition();
	}
}
