/*
 * Shows one group's detail screen: a header with the group's name, member and topic counts and
 * icon, above a paged, pull-to-refresh list of that group's topics. init starts GroupTask, which
 * fills the header, and TopicTask, which fetches one page through requestTopicList and appends it
 * to topicList, the list shared with GroupDetailAdapter. The fields pageIndex, type, wd and
 * isRefresh are shared state that the popup filter, pull-to-refresh, scroll paging and search
 * results set before starting a new TopicTask. Each task reads that state when it runs and adjusts
 * it again in onPostExecute.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.entity.Group;
import com.lansano.app.android.maleaskdoc.entity.Topic;
import com.lansano.app.android.maleaskdoc.http.HttpUtils;
import com.lansano.app.android.maleaskdoc.ui.adapter.GroupDetailAdapter;
import com.lansano.app.android.maleaskdoc.utils.BitmapHelp;
import com.lansano.app.android.maleaskdoc.utils.DateUtil;
import com.lansano.app.android.maleaskdoc.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组详情Activity
 * 
 */
public class GroupDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshListView.OnRefreshListener,
		AbsListView.OnScrollListener {
	/** 返回按钮 */
	private ImageView ivBack;
	/** 发表话题按钮 */
	private TextView tvSendTopic;
	/** 标题 */
	private TextView tvTitle;
	/** 搜索按钮 */
	private ImageView ivSearch;
	/**
	 * Header row inflated from group_detail_title and added above the topics; GroupTask writes the
	 * group's data into its child views, and onItemClick ignores taps on it.
	 */
	private View titleView;
	/** 小组ID */
	private String groupId;
	/** 小组图标 */
	private String groupIcon;
	/** 小组名称 */
	private String groupName;
	/** 小组管理者 */
	private String groupmName;
	/** 小组成员总数 */
	private String countUser;
	/** 话题总数 */
	private String countTopic;
	/**
	 * Pull-to-refresh list; this activity forwards its scroll callbacks to it and calls
	 * onRefreshComplete when a refresh request ends.
	 */
	private PullToRefreshListView lvTopic;
	private GroupDetailAdapter mAdapter;
	/**
	 * Backing list handed to GroupDetailAdapter, so it is cleared or appended in place and
	 * followed by notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<HashMap<String, String>> topicList;
	/** 当前页 */
	private int pageIndex = 1;
	/**
	 * Footer row whose text and progress bar show the paging state; onScrollStateChanged treats it
	 * being the last visible row as reaching the bottom.
	 */
	private View footerView;
	private TextView foot_more;
	private ProgressBar foot_progress;
	/** 当前ListView的状态 */
	private int curLvDataState;
	/** 是否是刷新操作 */
	private boolean isRefresh;
	/** 开始滚动时最后一个可见的位置 */
	private int firstPosition;
	/**
	 * Filled by ViewUtils.inject in onCreate, not by findViewById, so it is only usable after that
	 * call.
	 */
	@ViewInject(R.id.main_botom_community)
	private ImageView ivCommunity;
	@ViewInject(R.id.main_botom_member)
	private ImageView ivMember;

	/** 弹出窗口 */
	private PopupWindow popWin;
	/**
	 * Topic kinds sent as the type parameter, as decimal strings. The field type starts at 0, so
	 * the first load and the default refresh use LAST_REPLY.
	 */
	private final int LAST_REPLY = 0;
	private final int NEW_SEND = 1;
	private final int ONLY_GOOD = 2;
	private final int ONLY_CONSULT = 3;
	private RadioGroup rgTopicType;
	private RadioButton lastReply, newSend, onlyGood;
	/** 当前弹出窗口中选择项 */
	private int type;
	/**
	 * Title text captured when the popup opens; onClick compares it with the chosen option to skip
	 * reloading when the kind did not change.
	 */
	private String title;
	/** 当前搜索内容 */
	private String wd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// inject must run before init, because init uses the injected ivCommunity and ivMember,
		// and it also binds the OnClick handlers at the bottom of the class.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail);
		ViewUtils.inject(this);
		findViewById();
		setListener();
		init();
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.iv_common_back);
		ivSearch = (ImageView) findViewById(R.id.iv_group_detail_search);
		tvTitle = (TextView) findViewById(R.id.tv_common_title);
		tvSendTopic = (TextView) findViewById(R.id.tv_common_right);
		lvTopic = (PullToRefreshListView) findViewById(R.id.lv_group_detail);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		tvTitle.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		tvSendTopic.setOnClickListener(this);
		lvTopic.setOnItemClickListener(this);
		lvTopic.setOnRefreshListener(this);
		lvTopic.setOnScrollListener(this);
	}

	@Override
	protected void init() {
		// 初始化底部按钮
		ivCommunity.setSelected(true);
		// The member tab uses a separate icon when the application reports a pending message with
		// the value "1".
		if ("1".equals(mApplication.getHasMsg())) {
			ivMember.setImageResource(R.drawable.main_bottom_member_msg_sel);
		} else {
			ivMember.setImageResource(R.drawable.main_bottom_member_sel);
		}
		tvTitle.setText(R.string.ISTR77);
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				getResources().getDrawable(R.drawable.topbar_ico_arrow_down),
				null);
		tvTitle.setCompoundDrawablePadding(10);
		tvSendTopic.setText(R.string.ISTR78);
		// Header and footer are added before setAdapter; older Android versions reject
		// addHeaderView after an adapter is set.
		titleView = LayoutInflater.from(this).inflate(
				R.layout.group_detail_title, null);
		groupId = mApplication.getGroupid();
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footerView.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		topicList = new ArrayList<HashMap<String, String>>();
		mAdapter = new GroupDetailAdapter(this, mApplication, topicList);
		lvTopic.addHeaderView(titleView);
		lvTopic.addFooterView(footerView);
		lvTopic.setAdapter(mAdapter);
		// 填充小组详情数据
		new GroupTask().execute();
		// 填充话题列表数据
		new TopicTask().execute(0);
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks from the title bar and, once showPopupWindow has registered this
		// activity on them, from the popup's three radio buttons.
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;
		case R.id.tv_common_title:
			showPopupWindow();
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(
							R.drawable.topbar_ico_arrow_up),
					null);
			break;
		case R.id.iv_group_detail_search:
			Intent searchIntent = new Intent(this, SearchActivity.class);
			searchIntent.putExtra("groupid", groupId);
			// Request code 5 is shared with the topic screens; onActivityResult looks only at
			// resultCode, where 13 carries a search term.
			startActivityForResult(searchIntent, 5);
			break;
		case R.id.tv_common_right:
			// Posting needs login state "1"; otherwise a toast is shown and the login screen is
			// opened with request code 11.
			if ("1".equals(mApplication.getIsLogin())) {
				Intent intent = new Intent(this, SendTopicActivity.class);
				intent.putExtra("groupid", groupId);
				startActivityForResult(intent, 5);
			} else {
				showShortToast(getString(R.string.ISTR215));
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(loginIntent, 11);
			}
			break;
		case R.id.rb_topic_type_last_reply:
			// dismiss fires the dismiss listener first, which sets type and may reset pageIndex,
			// before the title text changes below.
			popWin.dismiss();
			tvTitle.setText(R.string.ISTR77);
			// title still holds the text from when the popup opened, so choosing the current kind
			// again leaves the list as it is. Picking it from another kind clears the list and
			// selection and reloads page 1.
			if (!getString(R.string.ISTR77).equals(title)) {
				mApplication.setGtopicosition(-1);
				pageIndex = 1;
				topicList.clear();
				mAdapter.notifyDataSetChanged();
				new TopicTask().execute(LAST_REPLY);
			}
			break;
		case R.id.rb_topic_type_new_send:
			popWin.dismiss();
			newSend.setChecked(true);
			tvTitle.setText(R.string.ISTR79);
			if (!getString(R.string.ISTR79).equals(title)) {
				mApplication.setGtopicosition(-1);
				pageIndex = 1;
				topicList.clear();
				mAdapter.notifyDataSetChanged();
				new TopicTask().execute(NEW_SEND);
			}
			break;
		case R.id.rb_topic_type_only_good:
			popWin.dismiss();
			onlyGood.setChecked(true);
			tvTitle.setText(R.string.ISTR80);
			if (!getString(R.string.ISTR80).equals(title)) {
				mApplication.setGtopicosition(-1);
				pageIndex = 1;
				topicList.clear();
				mAdapter.notifyDataSetChanged();
				new TopicTask().execute(ONLY_GOOD);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出窗口
	 */
	private void showPopupWindow() {
		// A new popup view is inflated on every call, so rgTopicType and the radio button fields
		// always refer to the window currently showing.
		View popView = LayoutInflater.from(this).inflate(R.layout.topic_type_list,
				null);
		if (popView != null) {
			rgTopicType = (RadioGroup) popView.findViewById(R.id.rg_topic_type);
			lastReply = (RadioButton) popView
					.findViewById(R.id.rb_topic_type_last_reply);
			newSend = (RadioButton) popView
					.findViewById(R.id.rb_topic_type_new_send);
			onlyGood = (RadioButton) popView
					.findViewById(R.id.rb_topic_type_only_good);
			lastReply.setOnClickListener(this);
			newSend.setOnClickListener(this);
			onlyGood.setOnClickListener(this);
		}
		title = tvTitle.getText().toString();
		// Preselects the radio button matching the current title so the popup opens with the
		// active kind checked. A title equal to ISTR81 leaves no button preselected.
		if (getString(R.string.ISTR77).equals(title)) {
			rgTopicType.check(R.id.rb_topic_type_last_reply);
		} else if (getString(R.string.ISTR79).equals(title)) {
			rgTopicType.check(R.id.rb_topic_type_new_send);
		} else if (getString(R.string.ISTR80).equals(title)) {
			rgTopicType.check(R.id.rb_topic_type_only_good);
		} else if (getString(R.string.ISTR81).equals(title)) {
		}
		// The width comes from DIMEN_200PX and the height wraps its content; the last argument
		// makes the window focusable.
		popWin = new PopupWindow(popView, (int) getResources().getDimension(
				R.dimen.DIMEN_200PX), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popWin.setFocusable(true);
		popWin.setTouchable(true);
		popWin.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the window dismiss it on older
		// Android versions.
		popWin.setBackgroundDrawable(new ColorDrawable());
		popWin.setAnimationStyle(R.style.AnimationFade);
		popWin.showAsDropDown(tvTitle, (int) -getResources().getDimension(
				R.dimen.DIMEN_20PX), (int) -getResources().getDimension(
				R.dimen.DIMEN_10PX));
		// Dismissing records the checked choice in type and, when the choice changed, resets to
		// page 1, so later refresh, paging and search reloads use the chosen kind.
		popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// lastType lets the listener reset paging only when the checked kind differs from
				// the previous one. With no button checked, type keeps its old value.
				int lastType = type;
				tvTitle.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(
								R.drawable.topbar_ico_arrow_down),
						null);
				int checkedRadioButtonId = rgTopicType
						.getCheckedRadioButtonId();
				if (checkedRadioButtonId == R.id.rb_topic_type_last_reply) {
					type = LAST_REPLY;
				} else if (checkedRadioButtonId == R.id.rb_topic_type_new_send) {
					type = NEW_SEND;
				} else if (checkedRadioButtonId == R.id.rb_topic_type_only_good) {
					type = ONLY_GOOD;
				}
				if (type != lastType) {
					pageIndex = 1;
				}
			}
		});
	}

	/**
	 * 请求某种类型的话题列表数据，供AsyncTask异步调用
	 * 
	 * @param type
	 *            . 最新回复:0 最新发表:1 只看精华:2 只看专家咨询:3
	 * @return 服务器返回结果，请求失败时为null
	 */
	public String requestTopicList(String type) {
		// Runs on a TopicTask background thread and reads pageIndex, groupId and wd from fields at
		// call time, so callers set those before starting the task.
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put(getString(R.string.ak), mApplication.getDeviceid());
		parms.put(getString(R.string.pp50), groupId);
		parms.put(getString(R.string.pp52), pageIndex);
		// Page size is fixed at 10. TopicTask.onPostExecute relies on that number: a page with
		// fewer than 10 rows marks the list as complete.
		parms.put(getString(R.string.pp53), 10);
		parms.put(getString(R.string.pp54), type);
		// The search term is sent only once onActivityResult has stored one, and it then stays on
		// every later request of this screen.
		if (wd != null) {
			parms.put(getString(R.string.pp63), wd);
		}

		StringBuffer url = new StringBuffer(getString(R.string.myburl))
				.append(getString(R.string.murl))
				.append(getString(R.string.ss59))
				.append(getString(R.string.sevtag1))
				.append(getString(R.string.sevtag2));
		// Any exception from the POST is printed and leaves result null, which callers treat as a
		// failed request.
		String result = null;
		try {
			result = HttpUtils.doPost(url.toString(), parms);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 小组信息
	 * 
	 */
	class GroupTask extends AsyncTask<Void, Void, List<Group>> {

		@Override
		protected List<Group> doInBackground(Void... params) {
			// Fetches the group record with the device id and groupId, then turns the response's
			// "rows" array into Group objects with Gson.
			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put(getString(R.string.ak), mApplication.getDeviceid());
			parms.put(getString(R.string.pp50), groupId);
			StringBuffer url = new StringBuffer(getString(R.string.myburl))
					.append(getString(R.string.murl))
					.append(getString(R.string.ss102))
					.append(getString(R.string.sevtag1))
					.append(getString(R.string.sevtag2));
			String result = null;
			try {
				result = HttpUtils.doPost(url.toString(), parms);
			} catch (Exception e) {
				e.printStackTrace();
			}
			List<Group> list = null;
			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);
					String dataStr = object.getString("rows");
					list = new Gson().fromJson(dataStr,
							new TypeToken<List<Group>>() {
							}.getType());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Group> list) {
			super.onPostExecute(list);
			if (list == null) {
				return;
			}
			// Every entry overwrites the same header views, so with several groups the last one is
			// what shows.
			for (Group group : list) {
				TextView tvGroupName = (TextView) titleView
						.findViewById(R.id.tv_group_detail_name);
				tvGroupName.setText(group.groupname);
				TextView tvCountUser = (TextView) titleView
						.findViewById(R.id.tv_group_detail_member);
				// Expects count_user and count_topic to be integer strings, since they go through
				// Integer.parseInt before formatting.
				tvCountUser.setText(getString(R.string.ISTR65,
						Integer.parseInt(group.count_user)));
				TextView tvcountTopic = (TextView) titleView
						.findViewById(R.id.tv_group_detail_topic);
				tvcountTopic.setText(getString(R.string.ISTR66,
						Integer.parseInt(group.count_topic)));
				ImageView ivGroupIcon = (ImageView) titleView
						.findViewById(R.id.iv_group_detail_icon);

				// The icon URL is the imgurl resource, then two path segments from resources, then
				// the group's groupicon value, joined with "/".
				String imageUrl = new StringBuffer(getString(R.string.imgurl))
						.append(getString(R.string.ss53)).append("/")
						.append(getString(R.string.ss54)).append("/")
						.append(group.groupicon).toString();
				mApplication.bitmapUtils.display(ivGroupIcon, imageUrl,
						callback);
			}
		}
	}

	/**
	 * 话题列表数据
	 * 
	 * 最新回复:0 最新发表:1 只看精华:2 只看专家咨询:3
	 * 
	 */
	class TopicTask extends AsyncTask<Integer, Void, List<Topic>> {
		int type;

		@Override
		protected List<Topic> doInBackground(Integer... params) {
			// The kind is kept on the task for the whole request; page and search term are read
			// from the activity fields when the request runs.
			type = params[0];
			String result = null;
			List<Topic> list = null;
			// While isCanceled is set, no request is made and null is returned, which
			// onPostExecute handles like a failed request.
			if (!isCanceled) {
				if (type == LAST_REPLY) {
					result = requestTopicList(Integer.toString(LAST_REPLY));
				} else if (type == NEW_SEND) {
					result = requestTopicList(Integer.toString(NEW_SEND));
				} else if (type == ONLY_GOOD) {
					result = requestTopicList(Integer.toString(ONLY_GOOD));
				} else if (type == ONLY_CONSULT) {
					result = requestTopicList(Integer.toString(ONLY_CONSULT));
				}
				if (result != null) {
					try {
						JSONObject object = new JSONObject(result);
						// 只需要获取json中的rows数据
						String dataStr = object.getString("rows");
						list = new Gson().fromJson(dataStr, new TypeToken<List<Topic>>() {
								}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Topic> list) {
			super.onPostExecute(list);
			if (list != null) {
				foot_progress.setVisibility(View.GONE);
				// On a refresh the old rows are cleared only now that new data has arrived, so the
				// list keeps its content while the request is pending.
				if (isRefresh) {
					String nowDate = DateUtil.getStringDate();
					lvTopic.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ nowDate);
					lvTopic.setSelection(0);
					isRefresh = false;// 取消刷新
					topicList.clear();// 清除原有数据
				}
				for (Topic topic : list) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("topicid", topic.topicid);
					map.put("userid", topic.userid);
					map.put("title", topic.title);
					map.put("username", topic.username);
					map.put("haspic", topic.haspic);
					map.put("istop", topic.istop);
					map.put("isposts", topic.isposts);
					map.put("uptime", topic.uptime);
					map.put("count_comment", topic.count_comment);
					map.put("face", topic.face);
					map.put("adurl", topic.adurl);
					topicList.add(map);
				}

				// Example: page 1 returns 10 topics, giving state 1 and allowing more paging; a
				// later page of 7 gives state 3; no topics at all gives state 4. Only state 1 lets
				// onScrollStateChanged request another page.
				if (topicList.size() == 0) {
					curLvDataState = 4;
					foot_more.setText(getString(R.string.load_empty));
				} else if (list.size() == 0 || list.size() < 10) {
					curLvDataState = 3;
					foot_more.setText(getString(R.string.load_full));
				} else {
					curLvDataState = 1;
					foot_more.setText(getString(R.string.load_more));
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// 请求失败：结束刷新，退回页码，恢复底部文字
				foot_progress.setVisibility(View.GONE);
				if (isRefresh) {
					lvTopic.onRefreshComplete(getString(R.string.ISTR242));
					isRefresh = false;
				} else if (pageIndex > 1) {
					// Undoes the increment made by onScrollStateChanged before the failed page
					// request, so scrolling to the bottom retries the same page.
					pageIndex--;
					foot_more.setText(R.string.load_more);
				}
				showShortToast(getString(R.string.ISTR242));
			}
		}
	}

	@Override
	public void onRefresh() {
		// 标记Ref=true,表示是刷新操作
		isRefresh = true;
		pageIndex = 1;
		if (type == LAST_REPLY) {
			new TopicTask().execute(LAST_REPLY);
		} else if (type == NEW_SEND) {
			new TopicTask().execute(NEW_SEND);
		} else if (type == ONLY_GOOD) {
			new TopicTask().execute(ONLY_GOOD);
		} else if (type == ONLY_CONSULT) {
			new TopicTask().execute(ONLY_CONSULT);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwards the event so the pull-to-refresh list can track its own header state.
		lvTopic.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 手指开始拖动滚动时
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			// 返回当前可见区域的最后一条数据的index
			firstPosition = lvTopic.getLastVisiblePosition();
		}
		// Compares the last visible row now with the one recorded when dragging began. Example: 12
		// at the start and 8 now means the list moved up, so the search icon shows; the reverse
		// hides it, and equal values leave it as it is.
		int lastPosition = lvTopic.getLastVisiblePosition();
		if (firstPosition > lastPosition) {
			ivSearch.setVisibility(View.VISIBLE);
		} else if (firstPosition < lastPosition) {
			ivSearch.setVisibility(View.GONE);
		}
		lvTopic.onScrollStateChanged(view, scrollState);

		// 判断是否在最底部
		if (topicList.size() == 0) {
			return;
		}
		boolean scrollEnd = false;
		try {
			// The footer's adapter position equal to the last visible position means the footer is
			// on screen at the bottom; an exception while resolving it counts as not at the
			// bottom.
			if (view.getPositionForView(footerView) == view
					.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}
		// A hidden progress bar means no page request is running, which blocks a second request
		// for the same scroll.
		if (scrollEnd && curLvDataState == 1 &&
		// 判断是否在加载
				foot_progress.getVisibility() == View.GONE) {
			// The page number is raised before the task starts because requestTopicList reads it
			// from the field; a failure lowers it again.
			pageIndex++;
			if (type == LAST_REPLY) {
				new TopicTask().execute(LAST_REPLY);
			} else if (type == NEW_SEND) {
				new TopicTask().execute(NEW_SEND);
			} else if (type == ONLY_GOOD) {
				new TopicTask().execute(ONLY_GOOD);
			}
			foot_more.setText(R.string.load_ing);
			foot_progress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on the header or footer rows are ignored.
		if (view != titleView && view != footerView) {
			// Subtracting 2 turns the list position into a topicList index, so this assumes two
			// rows come before the first topic.
			int topicposition = position - 2;
			// The tapped index is stored on the application before refreshing the adapter;
			// choosing another kind and onDestroy set it back to -1.
			mApplication.setGtopicosition(topicposition);
			mAdapter.notifyDataSetChanged();
			HashMap<String, String> map = topicList.get(topicposition);
			if (map != null) {
				// Rows with an empty adurl and a topicid other than "0" open the topic detail
				// screen; any other row opens adurl in a WebView.
				if ("".equals(map.get("adurl"))
						&& !"0".equals(map.get("topicid"))) {
					Intent intent = new Intent(this, TopicDetailActivity.class);
					intent.putExtra("userid", map.get("userid"));
					intent.putExtra("username", map.get("username"));
					intent.putExtra("topicid", map.get("topicid"));
					startActivityForResult(intent, 5);
				} else {
					Intent intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("url", map.get("adurl"));
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 13 brings a search term in the "wd" extra. It is stored, the list is cleared
		// and page 1 of the current kind is reloaded with the term.
		if (resultCode == 13) {
			wd = data.getStringExtra("wd");
			pageIndex = 1;
			topicList.clear();
			mAdapter.notifyDataSetChanged();
			if (type == LAST_REPLY) {
				new TopicTask().execute(LAST_REPLY);
			} else if (type == NEW_SEND) {
				new TopicTask().execute(NEW_SEND);
			} else if (type == ONLY_GOOD) {
				new TopicTask().execute(ONLY_GOOD);
			} else if (type == ONLY_CONSULT) {
				new TopicTask().execute(ONLY_CONSULT);
			}
		} else if (resultCode == 6) {
			Intent intent = new Intent(this, GroupDetailActivity.class);
			intent.putExtra("groupid", groupId);
			intent.putExtra("groupicon", groupIcon);
			intent.putExtra("groupname", groupName);
			intent.putExtra("groupmname", groupmName);
			intent.putExtra("count_user", countUser);
			intent.putExtra("count_topic", countTopic);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the selected topic position stored on the application, so it does not carry over
		// to a later screen.
		mApplication.setGtopicosition(-1);
	}

	/**
	 * Replaces the loaded icon with the result of BitmapHelp.getBitmapByRoundBorder at the
	 * DIMEN_30PX size before the superclass displays it, so the header shows that processed
	 * bitmap.
	 */
	BitmapLoadCallBack<ImageView> callback = new SimpleBitmapLoadCallBack<ImageView>() {
		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			super.onLoadCompleted(
					container,
					uri,
					BitmapHelp.getBitmapByRoundBorder(
							bitmap,
							(int) getResources().getDimension(
									R.dimen.DIMEN_30PX)), config, from);
		}
	};

	/**
	 * Each bottom tab first starts a message check when the login state is "1", then opens its
	 * screen and finishes this one.
	 */
	@OnClick(R.id.main_botom_community)
	public void communityClick(View v) {
		if ("1".equals(mApplication.getIsLogin())) {
			new CheckMsgTask(this, mApplication).execute();
		}
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	@OnClick(R.id.main_botom_hospital)
	public void hospitalClick(View v) {
		if ("1".equals(mApplication.getIsLogin())) {
			new CheckMsgTask(this, mApplication).execute();
		}
		Intent intent = new Intent(this, HosplistActivity.class);
		startActivity(intent);
		finish();
	}

	@OnClick(R.id.main_botom_member)
	public void centerClick(View v) {
		// The member tab goes to the logged-in member screen when the login state is "1" and to
		// the plain member screen otherwise.
		Intent intent = null;
		if ("1".equals(mApplication.getIsLogin())) {
			new CheckMsgTask(this, mApplication).execute();
			intent = new Intent(this, MemberLoginedActivity.class);
		} else {
			intent = new Intent(this, MemberActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
