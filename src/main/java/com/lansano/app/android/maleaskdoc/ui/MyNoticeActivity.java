/*
 * Shows a paged, pull-to-refresh list of notices and opens TopicDetailActivity for a tapped row.
 * Rows come from NoticeTask, which posts to the same URL segment as the letter list's default mode
 * but with the pp84 parameter set to "0" and a page size of 10. Anonymous listeners run the same
 * paging cycle: footer visible, pageIndex up, task, then a footer state in curLvDataState. The
 * tapped row index is stored in the shared application object and reset to -1 when the activity is
 * destroyed.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.entity.Message;
import com.lansano.app.android.maleaskdoc.http.HttpUtils;
import com.lansano.app.android.maleaskdoc.ui.adapter.MyNoticeListAdapter;
import com.lansano.app.android.maleaskdoc.utils.DateUtil;
import com.lansano.app.android.maleaskdoc.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNoticeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvRight;
	private PullToRefreshListView lvNotice;
	/**
	 * One-based page number, read by NoticeTask in the background. It is incremented by load-more,
	 * reset by refresh and decremented when a load-more fails.
	 */
	private int pageIndex = 1;
	/**
	 * Rows keyed topicid/addtime/content/hasjoined. The list is passed to the adapter and only
	 * changed in place.
	 */
	private ArrayList<HashMap<String, String>> noticeList;
	private MyNoticeListAdapter mAdapter;
	private View footerView;
	/**
	 * 1 means more may follow, 3 means a short last page, 4 means empty. Only 1 allows a
	 * scroll-triggered load.
	 */
	private int curLvDataState;
	private TextView foot_more;// 加载更多
	private ProgressBar foot_progress;// 加载更多进度条
	private boolean isRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_notice);
		findViewById();
		setListener();
		init();
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.iv_common_back);
		tvTitle = (TextView) findViewById(R.id.tv_common_title);
		tvRight = (TextView) findViewById(R.id.tv_common_right);
		lvNotice = (PullToRefreshListView) findViewById(R.id.lv_my_notice);
		lvNotice.setSelector(R.color.clearbg) ;
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		lvNotice.setOnItemClickListener(this);
		// Scroll events are forwarded to the list before the load-more check. When the footer is
		// the last visible item, the state is 1 and the progress bar is hidden, the next page is
		// requested.
		lvNotice.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			/**
			 * 实现滚动状态改变接口
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvNotice.onScrollStateChanged(view, scrollState);
				if (noticeList.size() == 0) {
					return;
				}
				boolean loadMore = false;
				try {
					// Any exception while locating the footer counts as not at the end.
					loadMore = view.getPositionForView(footerView) == (view.getLastVisiblePosition());
				} catch (Exception e) {
				}
				if (loadMore && (curLvDataState == 1)
						&& (foot_progress.getVisibility() == View.GONE)) {
					pageIndex++;
					new NoticeTask().execute();
					foot_more.setText(R.string.load_ing);
					foot_progress.setVisibility(View.VISIBLE);
				}
			}
			
			/**
			 * 滚动
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvNotice.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvNotice.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			/**
			 * 下拉刷新
			 */
			@Override
			public void onRefresh() {
				// The list is not cleared here; NoticeTask clears it only once a reply succeeds.
				isRefresh = true ;
				pageIndex = 1 ;
				new NoticeTask().execute() ;
			}
		});
	}

	@Override
	protected void init() {
		tvTitle.setText(getString(R.string.ISTR190));
		// The right button is hidden, so only the back icon reaches onClick.
		tvRight.setVisibility(View.GONE);
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footerView.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		// The footer is added before setAdapter, as older ListView versions require.
		lvNotice.addFooterView(footerView);
		noticeList = new ArrayList<>();
		mAdapter = new MyNoticeListAdapter(this, mApplication, noticeList) ;
		lvNotice.setAdapter(mAdapter);

		new NoticeTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			back();
			break;
		default:
			break;
		}
	}

	private void back() {
		// Result code 6 is set only when the caller passed a positive "count" extra.
		int count = getIntent().getIntExtra("count", 0) ;
		if (count > 0) {
			setResult(6) ;
		}
		this.finish();
	}

	/**
	 * ListView里面某一项被点击时触发的方法
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is never a data row, and taps on the footer are ignored. Other positions
		// shift down by one, so position 1 maps to noticeList index 0.
		if ((position == 0) || (view == footerView)) {
			return;
		}
		position -= 1 ;
		String topicid = noticeList.get(position).get("topicid") ;
		// Rows whose topicid is "0" do not navigate.
		if ("0".equals(topicid)) {
			return ;
		}
		// The index is stored before the adapter redraws, so the adapter can read it.
		mApplication.setGcommonposition(position);
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent(this, TopicDetailActivity.class);
		intent.putExtra("topicid", topicid);
		startActivity(intent);// 跳转到TopicDetailActivity
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Clears the stored index so it does not outlive this screen.
		mApplication.setGcommonposition(-1);
		super.onDestroy();
	}

	class NoticeTask extends AsyncTask<Void, Void, List<Message>> {

		@Override
		protected List<Message> doInBackground(Void... params) {
			List<Message> messages = null;
			if (!isCanceled) {
				// 联网获取数据
				Map<String, Object> parms = new HashMap<>();
				parms.put(getString(R.string.ak), mApplication.getDeviceid());
				parms.put(getString(R.string.pp43), mApplication.getUserId_2());
				parms.put(getString(R.string.pp45), mApplication.getPwd());
				parms.put(getString(R.string.pp52), pageIndex);
				parms.put(getString(R.string.pp53), 10);
				// The same URL segment as the letter list's default mode; this value "0" instead
				// of "1" is what differs.
				parms.put(getString(R.string.pp84), "0");
				StringBuffer url = new StringBuffer(getString(R.string.myburl));
				url.append(getString(R.string.murl)).append(getString(R.string.ss90))
						.append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2));
				String json = null;
				try {
					json = HttpUtils.doPost(url.toString(), parms);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (json != null) {
					try {
						JSONObject jo = new JSONObject(json);
						String jsonString = jo.getString("rows");
						Gson gson = new Gson();
						messages = gson.fromJson(jsonString, new TypeToken<List<Message>>(){}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return messages;
		}

		@Override
		protected void onPostExecute(List<Message> messages) {
			super.onPostExecute(messages);
			// Hidden before branching, so load-more can run again after success or failure.
			foot_progress.setVisibility(View.GONE);
			if (messages != null) {
				if (isRefresh) {
					lvNotice.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ DateUtil.getStringDate());
					lvNotice.setSelection(0);
					isRefresh = false;
					noticeList.clear();
				}
				for (Message message : messages) {
					HashMap<String, String> content = new HashMap<>();
					content.put("topicid", message.topicid);
					content.put("addtime", message.addtime);
					content.put("content", message.content);
					content.put("hasjoined", message.hasjoined);
					noticeList.add(content);
				}
				mAdapter.notifyDataSetChanged();

				// Empty result: the state becomes 4. Unlike the other branches, the footer colour
				// is left as it was.
				if (noticeList.size() == 0) {
					curLvDataState = 4;
					foot_more.setText(getString(R.string.load_empty));
					return;
				}

				// Example: pages of 10 and then 3 rows give state 1 and then state 3. The footer
				// then shows ISTR213 formatted with the total of 13.
				if ((messages.size() != 0) && (messages.size() >= 10)) {
					curLvDataState = 1;
					foot_more.setText(getString(R.string.load_more));
					footerView.setBackgroundColor(getResources().getColor(R.color.white));
				} else {
					curLvDataState = 3;
					foot_more.setText(getString(R.string.ISTR213, noticeList.size()));
					footerView.setBackgroundColor(getResources().getColor(R.color.grennbg));
					return;
				}
			} else {
				// 请求失败：结束刷新，退回页码，恢复底部文字
				if (isRefresh) {
					// A refresh failure only closes the header. A failed page 3 puts pageIndex
					// back to 2, so the next scroll retries page 3.
					lvNotice.onRefreshComplete(getString(R.string.ISTR242));
					isRefresh = false;
				} else if (pageIndex > 1) {
					pageIndex--;
					foot_more.setText(R.string.load_more);
				}
				showShortToast(getString(R.string.ISTR242));
			}
		}
	}
}
