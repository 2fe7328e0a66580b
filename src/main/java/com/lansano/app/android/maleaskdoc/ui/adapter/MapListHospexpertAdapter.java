/*
 * Shows MapListHospexpert objects in item_hospexpert rows with name, zhicheng, keshi and a 主治
 * line. The id saved through GlobalApp.getGhospexpertpos() is compared with each expert's id, so
 * the highlight follows the expert rather than the row index and survives reordering.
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
 * 医院专家列表：姓名、职称、科室、主治；getGhospexpertpos() 所指的专家（id）高亮。
 */
public class MapListHospexpertAdapter extends BaseAdapter {

	private Context context;
	private List<MapListHospexpert> expertList;

	public MapListHospexpertAdapter(Context context, List<MapListHospexpert> expertList, ListView listView) {
		this.context = context;
		this.expertList = expertList;
	}

	@Override
	public int getCount() {
		return expertList.size();
	}

	@Override
	public Object getItem(int position) {
		return expertList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hospexpert, parent, false);
		}
		MapListHospexpert expert = expertList.get(position);
		((TextView) convertView.findViewById(R.id.tv_hospexpert_name)).setText(expert.getExpertname());
		((TextView) convertView.findViewById(R.id.tv_hospexpert_zhicheng)).setText(expert.getZhicheng());
		((TextView) convertView.findViewById(R.id.tv_hospexpert_keshi)).setText(expert.getKeshi());
		((TextView) convertView.findViewById(R.id.tv_hospexpert_jibing)).setText("主治：" + expert.getZhiliaojibing());
		// 上次点开的专家
		String pos = ((GlobalApp) context.getApplicationContext()).getGhospexpertpos();
		// The stored id is read on every bind, so a change made elsewhere shows at the next
		// redraw. A null getId() would throw here, so every item needs an id, which both list-form
		// constructors of MapListHospexpert set.
		convertView.setBackgroundColor(context.getResources().getColor(
				expert.getId().equals(pos) ? R.color.diquchildbg : R.color.white));
		return convertView;
	}
}
