/*
 * Shows a paged list of topics for the user id passed in the launching Intent. DrugTask fetches
 * them from the server ten per page and keeps only those in the app's current group. Reaching the
 * footer loads the next page and pulling down reloads page one. Both paths share pageIndex,
 * isRefresh and curLvDataState with the task's onPostExecute, which appends rows, chooses the
 * footer text and rolls back the page on failure. Tapping a row stores its index on the
 * application object and opens that topic's detail screen.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.entity.Topic;
import com.lansano.app.android.maleaskdoc.http.HttpUtils;
import com.lansano.app.android.maleaskdoc.ui.adapter.MyTopicListAdapter;
import com.lansano.app.android.maleaskdoc.utils.DateUtil;
import com.lansano.app.android.maleaskdoc.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的帖子
 * 
 */
public class MyTopicActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvRight;
	private PullToRefreshListView lvTopic;

	private View footerView;
	private TextView foot_more;
	private ProgressBar foot_progress;

	private MyTopicListAdapter mAdapter;
	// 数据
	private ArrayList<HashMap<String, String>> topicList;
	private String userid;
	// LISTVIEW的状态，1代表有更多数据，3代表数据全部加载完，4代表数据为空
	private int curLvDataState;
	// 分页，页数从1开始
	private int pageIndex = 1;
	// 是否刷新
	private boolean isRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_topic);

		// Views must be found before listeners are attached and before init fills them, so this
		// call order is required.
		findViewById();
		setListener();
		init();
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.iv_common_back);
		tvTitle = (TextView) findViewById(R.id.tv_common_title);
		tvRight = (TextView) findViewById(R.id.tv_common_right);
		lvTopic = (PullToRefreshListView) findViewById(R.id.lv_my_topic);

	}

	@Override
	protected void setListener() {

		ivBack.setOnClickListener(this);
		lvTopic.setOnScrollListener(this);
		lvTopic.setOnRefreshListener(this);
		lvTopic.setOnItemClickListener(this);

	}

	@Override
	protected void init() {
		// 设置帖子选中的项
		mApplication.setGcommonposition(-1);

		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		String from = intent.getStringExtra("from");
		if ("usersapce".equals(from)) {
			tvTitle.setText(getString(R.string.ISTR219));
		} else {
			tvTitle.setText(getString(R.string.ISTR145));
		}
		tvRight.setVisibility(View.GONE);

		// The footer's progress bar doubles as the in-flight flag: onScrollStateChanged loads
		// another page only while it is hidden.
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);

		foot_more = (TextView) footerView.findViewById(R.id.listview_foot_more);

		foot_progress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);

		topicList = new ArrayList<HashMap<String, String>>();

		mAdapter = new MyTopicListAdapter(MyTopicActivity.this, mApplication, topicList);

		// The footer is added before setAdapter, which older ListView versions require for
		// addFooterView to take effect.
		lvTopic.addFooterView(footerView);

		lvTopic.setAdapter(mAdapter);

		// The initial load fetches page 1, the starting value of pageIndex.
		new DrugTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {

		// Setting isRefresh defers clearing the old rows to onPostExecute, so a failed reload
		// leaves the current list in place.
		pageIndex = 1;
		isRefresh = true;
		new DrugTask().execute();

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		lvTopic.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		lvTopic.onScrollStateChanged(view, scrollState);
		// An empty list has no next page to fetch, so the load-more check is skipped.
		if (topicList.size() == 0)
			return;

		boolean loadMore = false;
		try {
			// The footer counts as reached only when its position is the last visible one. If
			// getPositionForView throws, the exception is swallowed and loadMore stays false.
			if (view.getPositionForView(footerView) == view.getLastVisiblePosition()) {
				loadMore = true;
			}
		} catch (Exception e) {

		}

		// Loads the next page only in state 1 and only while no request runs, which the hidden
		// progress bar signals. Showing the bar here blocks repeat requests until onPostExecute
		// hides it.
		if (loadMore && curLvDataState == 1 && foot_progress.getVisibility() == View.GONE) {

			pageIndex++;

			new DrugTask().execute();
			foot_more.setText(R.string.load_ing);
			foot_progress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> partent, View view, int position, long id) {
		// Position 0 is ignored and the footer is not a data row; other positions shift down by
		// one, so position 5 maps to topicList.get(4).
		if (position == 0 || view == footerView)
			return;

		position = position - 1;

		// The selected index goes to the application object and the adapter is redrawn; init and
		// onDestroy reset it to -1.
		mApplication.setGcommonposition(position);
		mAdapter.notifyDataSetChanged();

		HashMap<String, String> map = topicList.get(position);

		Intent intent = new Intent(this, TopicDetailActivity.class);
		intent.putExtra("userid", map.get("userid"));
		intent.putExtra("username", map.get("username"));
		intent.putExtra("topicid", map.get("topicid"));
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// 设置帖子的选中项
		mApplication.setGcommonposition(-1);

		super.onDestroy();
	}

	/**
	 * 我的帖子AsyncTask
	 * 
	 */
	class DrugTask extends AsyncTask<Integer, Void, List<Topic>> {
		int type;

		@Override
		protected List<Topic> doInBackground(Integer... params) {

			// Null is returned when the request is skipped, fails, returns nothing or has no
			// parsable rows field, and onPostExecute treats that as failure. The execute
			// parameters are unused; pageIndex and userid are read from the activity at run time.
			List<Topic> mlist = null;

			if (!isCanceled) {

				HashMap<String, Object> parms = new HashMap<String, Object>();

				// Keys and URL parts come from string resources. The fixed page size of 10 is what
				// the < 10 completeness check in onPostExecute relies on.
				parms.put(getString(R.string.ak), mApplication.getDeviceid());

				parms.put(getString(R.string.pp43), userid);
				// 查询第几页
				parms.put(getString(R.string.pp52), pageIndex);

				// 每页显示多少条
				parms.put(getString(R.string.pp53), 10);

				parms.put(getString(R.string.pp77), mApplication.getUserId_2());

				// These two parameters are always sent as empty strings.
				parms.put(getString(R.string.pp82), "");

				parms.put(getString(R.string.pp63), "");

				StringBuffer url = new StringBuffer();
				url.append(getString(R.string.myburl));
				url.append(getString(R.string.murl));
				url.append(getString(R.string.ss87));
				url.append(getString(R.string.sevtag1));
				url.append(getString(R.string.sevtag2));

				String result = null;
				try {
					result = HttpUtils.doPost(url.toString(), parms);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (result != null) {
					JSONObject jobj;
					try {
						jobj = new JSONObject(result);
						// The rows field of the JSON reply holds the topic array, which Gson
						// converts to Topic objects using the TypeToken's generic type.
						String rows = jobj.getString("rows");

						Gson gson = new Gson();

						mlist = gson.fromJson(rows, new TypeToken<List<Topic>>() {
						}.getType());

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			return mlist;
		}

		/**
		 * 在doInBackground 执行完成后
		 * 
		 */
		@Override
		protected void onPostExecute(List<Topic> resultList) {
			super.onPostExecute(resultList);

			// Hiding the bar first lets load-more fire again whether or not this request
			// succeeded.
			foot_progress.setVisibility(View.GONE);

			if (resultList != null) {

				// 下拉刷新
				if (isRefresh) {
					lvTopic.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ DateUtil.getStringDate());
					// After a successful refresh the list jumps back to the top before page one
					// replaces the old rows.
					lvTopic.setSelection(0);
					isRefresh = false;

					topicList.clear();
				}

				// Only topics in the application's current group are turned into string maps for
				// the adapter.
				for (Topic adoc : resultList) {
					// 只显示当前groupid的帖子
					if (adoc.groupid.equals(mApplication.getGroupid())) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("title", adoc.title);
						map.put("haspic", adoc.haspic);
						map.put("istop", adoc.istop);
						map.put("isposts", adoc.isposts);
						map.put("addtime", adoc.addtime);
						map.put("count_comment", adoc.count_comment);
						map.put("username", adoc.username);
						map.put("face", adoc.face);
						map.put("userid", adoc.userid);
						map.put("topicid", adoc.topicid);
						map.put("hasjoined", adoc.hasjoined);
						topicList.add(map);
					}
				}

				mAdapter.notifyDataSetChanged();

				// Completion is judged on server rows before filtering. A full page of 10 keeps
				// state 1 even if few rows match, while 6 rows mean the list is full. No matching
				// rows at all shows the empty text.
				if (topicList.size() == 0) {
					curLvDataState = 4;
					foot_more.setText(getString(R.string.load_empty));

				} else if (resultList.size() == 0 || resultList.size() < 10) {
					curLvDataState = 3;
					foot_more.setText(getString(R.string.load_full));
				} else {
					curLvDataState = 1;
					foot_more.setText(getString(R.string.load_more));
				}
			} else {
				// 请求失败：结束刷新，退回页码，恢复底部文字
				if (isRefresh) {
					lvTopic.onRefreshComplete(getString(R.string.ISTR242));
					isRefresh = false;
				} else if (pageIndex > 1) {
					// A failed page load reverts the increment made when scrolling and keeps state
					// 1, so reaching the footer again retries that page.
					pageIndex--;
					foot_more.setText(R.string.load_more);
				}
				showShortToast(getString(R.string.ISTR242));
			}

		}

	}

}
