/*
 * Shows a paged, pull-to-refresh list of users for a follow relation, loading ten users per
 * request. init reads the "followtype", "userid" and "from" extras, picks the title, attaches the
 * footer and adapter, and starts a FriendTask. FriendTask posts the request off the UI thread,
 * parses the "rows" array into User objects, and then, on the UI thread, appends them to
 * friendList, which is shared with FollowFriendAdapter, and sets curLvDataState and the footer
 * text. Scrolling to the footer while the state is 1 fetches the next page, and pull-to-refresh
 * reloads page 1, replacing the rows only on success.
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
import com.lansano.app.android.maleaskdoc.entity.User;
import com.lansano.app.android.maleaskdoc.http.HttpUtils;
import com.lansano.app.android.maleaskdoc.ui.adapter.FollowFriendAdapter;
import com.lansano.app.android.maleaskdoc.utils.DateUtil;
import com.lansano.app.android.maleaskdoc.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：关注的人，他关注的人
 */
public class MyFriendActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		PullToRefreshListView.OnRefreshListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvRight;
	private PullToRefreshListView lvFriend;
	private View footerView;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private ArrayList<HashMap<String, String>> friendList;
	private FollowFriendAdapter mAdapter;
	/**
	 * One-based page number sent with each request. It is raised before a load-more request and
	 * lowered again if that request fails.
	 */
	private int pageIndex = 1;
	private String  followtype, userid, from;
	/**
	 * True from onRefresh until its result arrives; it tells onPostExecute to clear the old rows
	 * and close the refresh header.
	 */
	private boolean isRefresh;
	/** listview中的数据状态 */
	private int curLvDataState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friend);

		// Views must be looked up first, because setListener and init both use the fields assigned
		// here.
		findViewById();
		setListener();
		init();
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) this.findViewById(R.id.iv_common_back);
		tvTitle = (TextView) this.findViewById(R.id.tv_common_title);
		tvRight = (TextView) this.findViewById(R.id.tv_common_right);
		lvFriend = (PullToRefreshListView) this
				.findViewById(R.id.lv_my_friend);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		lvFriend.setOnScrollListener(this);
		lvFriend.setOnRefreshListener(this);
		lvFriend.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		// 接收变量
		final Intent intent = getIntent();
		followtype = intent.getStringExtra("followtype");
		userid = intent.getStringExtra("userid");
		from = intent.getStringExtra("from");
		//我的粉丝 ，我的关注，用户粉丝，用户关注
		if("0".equals(followtype)){
			if("usersapce".equals(from)){
				tvTitle.setText(getString(R.string.ISTR221));
			}else{
				tvTitle.setText(getString(R.string.ISTR179));
			}
		}else{
			if("usersapce".equals(from)){
				tvTitle.setText(getString(R.string.ISTR222));
			}else{
				tvTitle.setText(getString(R.string.ISTR206));
			}
		}
		
		tvRight.setVisibility(View.GONE);

		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footerView.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);

		friendList = new ArrayList<HashMap<String, String>>();
		// The adapter receives friendList, and onPostExecute changes that list and then calls
		// notifyDataSetChanged.
		mAdapter = new FollowFriendAdapter(this,mApplication, friendList);

		// The footer is added before setAdapter, which older ListView versions require.
		lvFriend.addFooterView(footerView);
		lvFriend.setAdapter(mAdapter);

		new FriendTask().execute();
	}

	class FriendTask extends AsyncTask<Integer, Void, List<User>> {
		int type;

		@Override
		protected List<User> doInBackground(Integer... params) {
			// When isCanceled is set, no request is made and null is returned, which onPostExecute
			// handles like a failed request.
			if (!isCanceled) {
				List<User> list = null;
				HashMap<String, Object> parms = new HashMap<String, Object>();
				parms.put(getString(R.string.ak), mApplication.getDeviceid());
				parms.put(getString(R.string.pp43), userid);
				parms.put(getString(R.string.pp81),followtype);
				parms.put(getString(R.string.pp52), pageIndex);
				// The page size of 10 matches the "fewer than 10" test in onPostExecute that marks
				// the last page.
				parms.put(getString(R.string.pp53), 10);

				StringBuffer url = new StringBuffer(
						getString(R.string.myburl))
						.append(getString(R.string.murl))
						.append(getString(R.string.ss84))
						.append(getString(R.string.sevtag1)).append(
								getString(R.string.sevtag2));
				String s = null;
				try {
					// Network or JSON failures leave list null. onPostExecute then ends the refresh or
					// rolls back the page, and the rows and curLvDataState stay as they were.
					s = HttpUtils.doPost(url.toString(), parms);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (s != null) {
					try {
						JSONObject object = new JSONObject(s);
						// The response must be a JSON object with a "rows" field. getString
						// returns that array's text for Gson to parse, and a missing field throws
						// JSONException, leaving list null.
						String jsonStr = object.getString("rows");
						list = new Gson().fromJson(jsonStr,
								new TypeToken<List<User>>() {
								}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return list;
			} else {
				return null;
			}

		}

		@Override
		protected void onPostExecute(List<User> list) {
			super.onPostExecute(list);
			// The spinner is hidden on every result, which reopens the load-more gate in
			// onScrollStateChanged.
			foot_progress.setVisibility(View.GONE);
			if (null != list) {
				if (isRefresh) {
					lvFriend.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ DateUtil.getStringDate());
					lvFriend.setSelection(0);
					isRefresh = false;
					// Old rows are cleared only once a refresh succeeds, so a failed refresh keeps
					// the current list on screen.
					friendList.clear();
				}

				for (User u : list) {
					HashMap<String, String> m = new HashMap<String, String>();
					m.put("username", u.username);
					m.put("sex", u.sex);
					m.put("groupname", u.groupname);
					m.put("rolename", u.rolename);
					m.put("face", u.face);
					m.put("userid", u.userid);
					
					friendList.add(m);
				}
				mAdapter.notifyDataSetChanged();

				// 数据是否加载完全
				if (friendList.size() == 0) {
					curLvDataState = 4;
					foot_more.setText(getString(R.string.load_empty));
				} else if (list.size() == 0 || list.size() < 10) {
					curLvDataState = 3;
					foot_more.setText(getString(R.string.ISTR212, friendList.size()));
					footerView.setBackgroundColor(getResources().getColor(
							R.color.grennbg));
				} else {
					curLvDataState = 1;
					footerView.setBackgroundColor(getResources().getColor(
							R.color.white));
					foot_more.setText(getString(R.string.load_more));
				}
			} else {
				// 请求失败：结束刷新，退回页码，恢复底部文字
				if (isRefresh) {
					lvFriend.onRefreshComplete(getString(R.string.ISTR242));
					isRefresh = false;
				} else if (pageIndex > 1) {
					// Lowering the page means the next scroll to the footer requests the same page
					// again. A failed refresh needs no rollback, because onRefresh already set
					// pageIndex to 1.
					pageIndex--;
					foot_more.setText(R.string.load_more);
				}
				showShortToast(getString(R.string.ISTR242));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// The flag is set before the task starts so that its result is treated as a replacement
		// rather than an append.
		isRefresh = true;
		pageIndex = 1;
		new FriendTask().execute();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Scroll events are passed on to the list so it can track its pull-to-refresh header.
		lvFriend.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		lvFriend.onScrollStateChanged(view, scrollState);

		// With no rows, load-more is never triggered; an empty list can only be reloaded by
		// refreshing.
		if (friendList.size() == 0)
			return;

		boolean scrollEnd = false;
		try {
			// The footer counts as reached when its position is the last visible one; any
			// exception counts as not reached.
			if (view.getPositionForView(footerView) == view
					.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}

		// 滚动到尾部加载数据
		if (scrollEnd && curLvDataState == 1) {
			// A visible spinner means a request is still running, so this check stops a second
			// page from being requested before the first returns.
			if (foot_progress.getVisibility() == View.GONE) {
				pageIndex++;
				new FriendTask().execute();
				foot_more.setText(R.string.load_ing);
				foot_progress.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> partent, View view, int position,
			long id) {
		// Position 0 is skipped and rows are offset by one, so position 1 reads friendList[0];
		// taps on the footer are ignored.
		if (position != 0 && (view != footerView)) {
			int index = position-1;
			// The chosen index is stored in the application and the list is redrawn; onDestroy
			// resets it to -1.
			mApplication.setGcommonposition(index);
			mAdapter.notifyDataSetChanged();
			HashMap<String, String> map = friendList.get(index);
			String userid = map.get("userid");
			// Tapping your own user id opens MemberLoginedActivity with no extras; any other user
			// opens UserSpaceActivity with that user's id and name.
			if (userid.equals(mApplication.getUserId_2())) {
				startActivity(new Intent(MyFriendActivity.this, MemberLoginedActivity.class));
			} else {
				Intent intent = new Intent(MyFriendActivity.this, UserSpaceActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("username", map.get("username"));
				startActivity(intent);
			}

		}

	}

	@Override
	protected void onDestroy() {
		// Clears the shared selection so the next screen that reads it starts with none.
		mApplication.setGcommonposition(-1);
		super.onDestroy();
	}

}
