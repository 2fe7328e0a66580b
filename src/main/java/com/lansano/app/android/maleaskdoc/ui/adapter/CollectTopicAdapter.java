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
import com.lansano.app.android.maleaskdoc.ui.DelTask;
import com.lansano.app.android.maleaskdoc.ui.MyCollectActivity;
import com.lansano.app.android.maleaskdoc.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的收藏－话题列表：头像、标题、顶/精、作者、时间、有图、已参与、回复数；getGtopicosition() 所指的行高亮；
 * 编辑状态下每行的删除按钮通过DelTask取消收藏并移除该行。
 */
public class CollectTopicAdapter extends BaseAdapter {

	private Context context;
	private GlobalApp app;
	private ArrayList<HashMap<String, String>> list;

	public CollectTopicAdapter(Context context, GlobalApp app, ArrayList<HashMap<String, String>> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_collect_topic, parent, false);
		}
		final HashMap<String, String> map = list.get(position);
		app.bitmapUtils.display((ImageView) convertView.findViewById(R.id.iv_collect_topic_item_face),
				context.getString(R.string.imgurl) + context.getString(R.string.ss53) + "/"
						+ context.getString(R.string.ss60) + "/" + map.get("face"));
		((TextView) convertView.findViewById(R.id.tv_collect_topic_item_title)).setText(map.get("title"));
		((TextView) convertView.findViewById(R.id.tv_collect_topic_item_name)).setText(map.get("username"));
		((TextView) convertView.findViewById(R.id.tv_collect_topic_item_time)).setText(DateUtil.compareTime(map.get("addtime")));
		((TextView) convertView.findViewById(R.id.tv_collect_topic_item_count)).setText("回复 " + map.get("count_comment"));
		TextView tvFlag = (TextView) convertView.findViewById(R.id.tv_collect_topic_item_flag);
		boolean top = !"0".equals(map.get("istop")), posts = !"0".equals(map.get("isposts"));
		tvFlag.setText(top && posts ? "顶 精" : top ? "顶" : "精");
		tvFlag.setVisibility(top || posts ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.tv_collect_topic_item_pic).setVisibility(
				"0".equals(map.get("haspic")) ? View.GONE : View.VISIBLE);
		convertView.findViewById(R.id.tv_collect_topic_item_joined).setVisibility(
				"1".equals(map.get("hasjoined")) ? View.VISIBLE : View.GONE);
		View tvDel = convertView.findViewById(R.id.tv_collect_topic_item_del);
		tvDel.setVisibility(MyCollectActivity.isShowTopicDel ? View.VISIBLE : View.GONE);
		tvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收藏类型"0"为话题，DelTask参数顺序为(favtype, id)
				new DelTask(context, app).execute("0", map.get("topicid"));
				list.remove(map);
				notifyDataSetChanged();
			}
		});
		// 最近点击的行
		convertView.setBackgroundColor(context.getResources().getColor(
				position == app.getGtopicosition() ? R.color.diquchildbg : R.color.white));
		return convertView;
	}
}
