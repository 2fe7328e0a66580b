/*
 * Shows a paged, pull-to-refresh list of messages in one of two modes, which the right title
 * button switches between. A flag chooses whether LetterTask or MySendLetterTask fetches the page.
 * Both tasks post identical parameters with a page size of 10 and differ only in one URL segment.
 * Each task appends rows to the shared letterList and sets the footer state in curLvDataState,
 * which gates the scroll-triggered load of the next page. Refresh, mode switch and load-more all
 * drive pageIndex, and loadFailed rolls back a failed load-more.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.entity.Message;
import com.lansano.app.android.maleaskdoc.http.HttpUtils;
import com.lansano.app.android.maleaskdoc.ui.adapter.MyLetterListAdapter;
import com.lansano.app.android.maleaskdoc.utils.DateUtil;
import com.lansano.app.android.maleaskdoc.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLetterActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener {
	private ImageView ivBack ;
	private TextView tvTitle;
	private TextView tvRight ;
	private PullToRefreshListView lvLetter;
	/**
	 * One-based page number sent with each request, read when the task runs in the background. It
	 * is incremented by load-more, reset to 1 by refresh or mode switch, and decremented by
	 * loadFailed.
	 */
	private int pageIndex = 1;
	/**
	 * Rows keyed face/username/addtime/content/userid. The list is handed to the adapter in init
	 * and afterwards only changed in place, each change followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> letterList ;
	private MyLetterListAdapter mAdapter ;
	private View footerView;
	/**
	 * 1 means the last page was full and more may follow, 3 means a short last page, 4 means
	 * nothing at all. Only 1 lets scrolling start another load.
	 */
	private int curLvDataState;
	private TextView foot_more ;// 加载更多
	private ProgressBar foot_progress ;// 加载更多进度条
	/**
	 * Set by onRefresh. The next successful result completes the header and clears the list before
	 * appending; success or failure resets it.
	 */
	private boolean isRefresh ;
	/**
	 * Chooses which task runs. Each task's onPostExecute also checks it and drops results from the
	 * mode that is no longer shown.
	 */
	private boolean isMySend ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_letter);
		// Order matters: listeners need the views found first, and init needs both views and
		// listeners in place before its first request.
		findViewById();
		setListener();
		init();
	}
	
	@Override
	protected void findViewById() {
		ivBack = (ImageView)findViewById(R.id.iv_common_back);
		tvTitle=(TextView)findViewById(R.id.tv_common_title);
		tvRight = (TextView)findViewById(R.id.tv_common_right);
		lvLetter = (PullToRefreshListView)findViewById(R.id.lv_my_letter);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		lvLetter.setOnScrollListener(this);
		lvLetter.setOnRefreshListener(this);
	}

	@Override
	protected void init() {
		tvTitle.setText(getString(R.string.ISTR147)) ;
		tvRight.setText(getString(R.string.ISTR193)) ;
		// The footer is added before setAdapter, which older ListView versions require for header
		// and footer views.
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footerView
				.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		letterList = new ArrayList<>();
		mAdapter = new MyLetterListAdapter(this, mApplication, letterList) ;
		lvLetter.addFooterView(footerView);
		lvLetter.setAdapter(mAdapter);
		
		new LetterTask().execute() ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			back() ;
			break;
		case R.id.tv_common_right:
			// Mode switch: the page goes back to 1 and the rows are cleared at once. isRefresh
			// stays false, so the new mode's first page simply appends to the empty list. The flag
			// flips before the task starts, so a late reply for the old mode is ignored.
			pageIndex = 1 ;
			letterList.clear() ;
			mAdapter.notifyDataSetChanged() ;
			if (!isMySend) {
				isMySend = true ;
				tvRight.setText(getString(R.string.ISTR194)) ;
				new MySendLetterTask().execute() ;
			} else {
				isMySend = false ;
				tvRight.setText(getString(R.string.ISTR193)) ;
				new LetterTask().execute() ;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 返回操作
	 */
	private void back() {
		// Result code 6 is set only when the caller passed a positive "count" extra; otherwise no
		// result is set.
		int count = getIntent().getIntExtra("count", 0) ;
		if (count > 0) {
			setResult(6) ;
		}
		this.finish();
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Old rows stay visible until a successful reply arrives; the task then clears them
		// because isRefresh is true.
		pageIndex = 1 ;
		isRefresh = true ;
		if (isMySend) {
			new MySendLetterTask().execute() ;
		} else {
			new LetterTask().execute() ;
		}
	}
	
	/**
	 * 滚动
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwarded so the pull-to-refresh list can track its header while scrolling.
		lvLetter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
	
	/**
	 * 实现滚动状态改变接口
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The list is notified first, even when the load-more check below returns early.
		lvLetter.onScrollStateChanged(view, scrollState);
		if (letterList.size() == 0) {
			return;
		}
		boolean loadMore = false;
		// A footer that is scrolled out of view, or any exception here, counts as not being at the
		// end.
		try {
			loadMore = view.getPositionForView(footerView) == (view
					.getLastVisiblePosition());
		} catch (Exception e) {
		}
		// Example: page 1 returns 10 rows, so the state is 1. Scrolling until the footer is the
		// last visible item makes pageIndex 2 and starts a task. The visible progress bar blocks
		// further loads until onPostExecute hides it.
		if (loadMore && (curLvDataState == 1)
				&& (foot_progress.getVisibility() == View.GONE)) {
			pageIndex++;
			if (isMySend) {
				new MySendLetterTask().execute() ;
			} else {
				new LetterTask().execute();
			}
			foot_more.setText(R.string.load_ing);
			foot_progress.setVisibility(View.VISIBLE);
		}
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

	/** 请求失败：结束刷新，退回页码，恢复底部文字 */
	private void loadFailed() {
		// A refresh failure only closes the header. A load-more failure undoes the increment, so
		// with page 3 failing pageIndex returns to 2 and the next scroll requests 3 again.
		// curLvDataState is left at 1, so that retry is allowed.
		if (isRefresh) {
			lvLetter.onRefreshComplete(getString(R.string.ISTR242));
			isRefresh = false;
		} else if (pageIndex > 1) {
			pageIndex--;
			foot_more.setText(R.string.load_more);
		}
		showShortToast(getString(R.string.ISTR242));
	}

	/**
	 * Fetches one page for the default mode; nothing is sent until execute is called.
	 */
	class LetterTask extends AsyncTask<Void, Void, List<Message>> {

		@Override
		protected List<Message> doInBackground(Void... params) {
			List<Message> messages = null ;
			// When isCanceled is set, null is returned, so onPostExecute takes its failure branch.
			if (! isCanceled) {
				// 联网获取数据
				Map<String, Object> parms = new HashMap<>() ;
				parms.put(getString(R.string.ak), mApplication.getDeviceid());
				parms.put(getString(R.string.pp43), mApplication.getUserId_2());
				parms.put(getString(R.string.pp45), mApplication.getPwd());
				parms.put(getString(R.string.pp52), pageIndex);
				// Page size 10, which matches the ">= 10" full-page test in onPostExecute.
				parms.put(getString(R.string.pp53), 10);
				parms.put(getString(R.string.pp84), "1");
				StringBuffer url = new StringBuffer(getString(R.string.myburl)) ;
				// The URL is built only from string resources; this segment is the sole difference
				// from MySendLetterTask.
				url.append(getString(R.string.murl)).append(getString(R.string.ss90))
					.append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2)) ;
				String json = null ;
				try {
					// Any exception leaves json null, so a null list is returned and onPostExecute
					// calls loadFailed.
					json = HttpUtils.doPost(url.toString(), parms) ;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (json != null) {
					try {
						JSONObject jo = new JSONObject(json) ;
						// A reply without "rows" throws JSONException, which is caught here and
						// also ends in a null result.
						String jsonString = jo.getString("rows") ;
						Gson gson = new Gson() ;
						messages = gson.fromJson(jsonString, new TypeToken<List<Message>>(){}.getType()) ;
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
			// 已切换到发件箱时，收件箱的迟到结果不再加入列表
			if (isMySend) {
				return ;
			}
			// Hidden first, so load-more is unblocked whether the reply succeeded or failed.
			foot_progress.setVisibility(View.GONE);
			if (messages != null) {
				if (isRefresh) {
					lvLetter.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ DateUtil.getStringDate());
					lvLetter.setSelection(0);
					isRefresh = false ;
					letterList.clear() ;
				}
				for (Message message : messages) {
					HashMap<String, String> content = new HashMap<>() ;
					content.put("face", message.face) ;
					content.put("username", message.username) ;
					content.put("addtime", message.addtime) ;
					content.put("content", message.content) ;
					content.put("userid", message.userid) ;
					letterList.add(content) ;
				}
				mAdapter.notifyDataSetChanged() ;
				
				// An empty list after appending means there is nothing to show at all, so the
				// state becomes 4.
				if (letterList.size() == 0) {
					curLvDataState = 4;
					foot_more.setText(getString(R.string.load_empty));
					footerView.setBackgroundColor(getResources().getColor(R.color.white)) ;
					return;
				}

				// Example: pages of 10 and then 4 rows give state 1 and then state 3. The footer
				// then shows ISTR211 formatted with the total of 14.
				if ((messages.size() != 0) && (messages.size() >= 10)) {
					curLvDataState = 1;
					foot_more.setText(getString(R.string.load_more));
					footerView.setBackgroundColor(getResources().getColor(R.color.white)) ;
				} else {
					curLvDataState = 3;
					foot_more.setText(getString(R.string.ISTR211, letterList.size()));
					footerView.setBackgroundColor(getResources().getColor(R.color.grennbg)) ;
					return;
				}
			} else {
				loadFailed();
			}
		}
	}

	/**
	 * Same flow as LetterTask, but with the ss95 URL segment and the inverse isMySend check for
	 * dropping late results.
	 */
	class MySendLetterTask extends AsyncTask<Void, Void, List<Message>> {

		@Override
		protected List<Message> doInBackground(Void... params) {
			List<Message> messages = null ;
			if (! isCanceled) {
				// 联网获取数据
				Map<String, Object> parms = new HashMap<>() ;
				parms.put(getString(R.string.ak), mApplication.getDeviceid());
				parms.put(getString(R.string.pp43), mApplication.getUserId_2());
				parms.put(getString(R.string.pp45), mApplication.getPwd());
				parms.put(getString(R.string.pp52), pageIndex);
				parms.put(getString(R.string.pp53), 10);
				parms.put(getString(R.string.pp84), "1");
				StringBuffer url = new StringBuffer(getString(R.string.myburl)) ;
				url.append(getString(R.string.murl)).append(getString(R.string.ss95))
						.append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2)) ;
				String json = null ;
				try {
					json = HttpUtils.doPost(url.toString(), parms) ;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (json != null) {
					try {
						JSONObject jo = new JSONObject(json) ;
						String jsonString = jo.getString("rows") ;
						Gson gson = new Gson() ;
						messages = gson.fromJson(jsonString, new TypeToken<List<Message>>(){}.getType()) ;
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
			// 已切换到收件箱时，发件箱的迟到结果不再加入列表
			if (!isMySend) {
				return ;
			}
			foot_progress.setVisibility(View.GONE);
			if (messages != null) {
				if (isRefresh) {
					lvLetter.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ DateUtil.getStringDate());
					lvLetter.setSelection(0);
					isRefresh = false ;
					letterList.clear() ;
				}
				for (Message message : messages) {
					HashMap<String, String> content = new HashMap<>() ;
					content.put("face", message.face) ;
					content.put("username", message.username) ;
					content.put("addtime", message.addtime) ;
					content.put("content", message.content) ;
					content.put("userid", message.userid) ;
					letterList.add(content) ;
				}
				mAdapter.notifyDataSetChanged() ;
				
				if (letterList.size() == 0) {
					curLvDataState = 4;
					foot_more.setText(getString(R.string.load_empty));
					footerView.setBackgroundColor(getResources().getColor(R.color.white)) ;
					return;
				}

				if ((messages.size() != 0) && (messages.size() >= 10)) {
					curLvDataState = 1;
					foot_more.setText(getString(R.string.load_more));
					footerView.setBackgroundColor(getResources().getColor(R.color.white)) ;
				} else {
					curLvDataState = 3;
					foot_more.setText(getString(R.string.ISTR211, letterList.size()));
					footerView.setBackgroundColor(getResources().getColor(R.color.grennbg)) ;
					return;
				}
			} else {
				loadFailed();
			}
		}
	}
}
