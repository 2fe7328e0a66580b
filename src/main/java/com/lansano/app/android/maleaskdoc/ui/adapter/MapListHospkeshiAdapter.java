/*
 * Shows a list of MapListHospkeshi names in item_hospkeshi rows and tints the one that matches the
 * position stored in GlobalApp. That stored position is a 1-based string rather than a list index.
 * The caller's list is held by reference, so after changing it the owner must call
 * notifyDataSetChanged.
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
 * 医院科室列表；getGhospkeshipos() 所指的行（从1数起）高亮。
 */
public class MapListHospkeshiAdapter extends BaseAdapter {

	private Context context;
	private List<MapListHospkeshi> keshiList;

	public MapListHospkeshiAdapter(Context context, List<MapListHospkeshi> keshiList, ListView listView) {
		this.context = context;
		this.keshiList = keshiList;
	}

	@Override
	public int getCount() {
		return keshiList.size();
	}

	@Override
	public Object getItem(int position) {
		return keshiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hospkeshi, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_hospkeshi_name)).setText(keshiList.get(position).getKeshiname());
		// 上次点开的科室
		String pos = ((GlobalApp) context.getApplicationContext()).getGhospkeshipos();
		// The row index is shifted to 1-based before a string comparison. Worked: position 0
		// matches "1" and position 4 matches "5"; a stored "0", null, or a value past the list end
		// tints nothing.
		convertView.setBackgroundColor(context.getResources().getColor(
				String.valueOf(position + 1).equals(pos) ? R.color.diquchildbg : R.color.white));
		return convertView;
	}
}
