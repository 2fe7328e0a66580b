/*
 * Shows a paged list of hospitals, either for the province and city in mApplication or, when the
 * intent carries a search word wd, for the hospitals that match it. init wires up the list, footer
 * and adapter and starts the first HospListTask. Pull-to-refresh resets to page one and replaces
 * the rows, while scrolling to the footer fetches the next page and appends it. curLvDataState,
 * set after each load, together with the footer's progress bar decides whether another page may be
 * requested. The screen also carries the bottom tab bar and the region picker, and opens
 * HospDetailActivity for a tapped row.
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.entity.Hospital;
import com.lansano.app.android.maleaskdoc.ui.adapter.NearbyHospListAdapter;
import com.lansano.app.android.maleaskdoc.utils.DateUtil;
import com.lansano.app.android.maleaskdoc.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院列表（底部导航“医院”）：所选地区的医院，或名称含搜索词 wd 的医院
 */
public class HosplistActivity extends BaseActivity implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener,PullToRefreshListView.OnRefreshListener{
	
	private NearbyHospListAdapter mAdapter;
	
	/**
	 * Backing list shared with mAdapter; it changes only in onPostExecute on the UI thread,
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<Hospital> hospList;
	
	/**
	 * Set by onRefresh and cleared in onPostExecute; it tells the finished task to replace the
	 * rows rather than append to them.
	 */
	private boolean isRefresh;
	/**
	 * Page number sent with each request, starting at 1; onRefresh resets it, and a scroll to the
	 * footer raises it before the next task reads it.
	 */
	private int pageIndex=1;
	
	//当前ListView数据状态：1 可加载更多，3 已全部加载，4 无数据
	private int curLvDataState;
	
	//搜索词，可为null
	private String wd;
	
	@ViewInject(R.id.lv_hosplist)
	private PullToRefreshListView lvHospital;
	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_common_right)
	private TextView tvRight;
	@ViewInject(R.id.main_botom_hospital)
	private ImageView ivHospital;
	@ViewInject(R.id.main_botom_member)
	private ImageView ivMember;
	
	// 添加底部加载更多
	private View footerView;

	/**
	 * The footer text shows the load state; the progress bar is visible only while a next-page
	 * load started by scrolling is running, and it doubles as the guard against starting a second
	 * one.
	 */
	private TextView footMore;
	private ProgressBar footProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hosplist);
		ViewUtils.inject(HosplistActivity.this);
		
		init();
	}
	
	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void init() {
		wd = getIntent().getStringExtra("wd");
		// Without wd the title is the generic list title; with it the title is the search word.
		tvTitle.setText(wd == null ? "医院列表" : wd);
		// 当前地区
		if (!"".equals(mApplication.getGcity())) {
			tvRight.setText(mApplication.getGcity());
		} else if (!"".equals(mApplication.getGprovince())) {
			tvRight.setText(mApplication.getGprovince());
		} else {
			tvRight.setText(getString(R.string.txtseldiqu));
		}
		// The down arrow on the region label marks it as the button that opens the region picker.
		tvRight.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.ico_arrow_down), null);
		// 初始化底部按钮
		ivHospital.setSelected(true);
		if ("1".equals(mApplication.getHasMsg())) {
			ivMember.setImageResource(R.drawable.main_bottom_member_msg_sel);
		} else {
			ivMember.setImageResource(R.drawable.main_bottom_member_sel);
		}
		lvHospital.setOnItemClickListener(this);
		lvHospital.setOnScrollListener(this);
		lvHospital.setOnRefreshListener(this);
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		footMore = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		hospList = new ArrayList<Hospital>();
		mAdapter = new NearbyHospListAdapter(this,mApplication,hospList);
		lvHospital.addFooterView(footerView);
		lvHospital.setAdapter(mAdapter);
		// 首次加载已按当前地区
		mApplication.setHomerefreshtag(0);
		// The first load starts here. The flag was cleared just above because this load already
		// uses the current region; onResume, which follows onCreate, would otherwise fetch page
		// one a second time.
		new HospListTask().execute();
	}
	
	@OnClick(R.id.iv_common_back)
	public void back(View view){
		this.finish();
	} 
	
	/**
	 * 选择城市
	 * 
	 * @param view
	 */
	@OnClick(R.id.layout_common_right)
	public void selectCity(View view) {
		// Request code 15 is the one onActivityResult checks for.
		startActivityForResult(new Intent(this, SelectDiqu.class), 15);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the region label changes here; the list itself reloads through the homerefreshtag
		// check in onResume.
		if (requestCode == 15 && data != null && data.hasExtra("city")) {
			tvRight.setText(data.getStringExtra("city"));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 第0行是下拉刷新的头部
		if (position != 0&&view!=footerView){
			// The header row shifts adapter positions by one; for example, the third hospital
			// arrives as position 3 and maps to hospList index 2.
			int temposition = position-1;
			// The chosen row index goes into shared state before the adapter redraws; onDestroy
			// sets it back to -1.
			mApplication.setGcommonposition(temposition);
			mAdapter.notifyDataSetChanged()	;	
			Hospital temp =hospList.get(temposition);
			// The detail screen receives every field as a string, with pingjia converted by
			// String.valueOf.
			Bundle bundle = new Bundle();
			bundle.putString("id", temp.id);//id
			bundle.putString("hospname", temp.hospname);//医院 名字
			bundle.putString("hosplevel", temp.hosplevel);//医院级别
			bundle.putString("leixing", temp.leixing);
			bundle.putString("yewuleixing", temp.yewuleixing);
			bundle.putString("province", temp.province);
			bundle.putString("city", temp.city);
			bundle.putString("shangwutongurl", temp.shangwutongurl);
			bundle.putString("smallpic", temp.smallpic);
			bundle.putString("zhiding", temp.zhiding);//是否置顶
			bundle.putString("isvip", temp.isvip);//是否VIP
			bundle.putString("pingjia", String.valueOf(temp.pingjia));//分数
			bundle.putString("addr", temp.addr);//地址
			bundle.putString("tel", temp.tel);//电话
			
			Intent intent = new Intent(HosplistActivity.this,HospDetailActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}	
	
	@OnClick(R.id.main_botom_home)
	public void homeClick(View v) {
		// Logged-in users ("1") get a background message check before the switch; each bottom tab
		// starts its activity and finishes this one so the tabs do not pile up.
		if ("1".equals(mApplication.getIsLogin())) {
			new CheckMsgTask(this, mApplication).execute();
		}
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}

	@OnClick(R.id.main_botom_community)
	public void communityClick(View v) {
		if ("1".equals(mApplication.getIsLogin())) {
			new CheckMsgTask(this, mApplication).execute();
		}
		startActivity(new Intent(this, GroupDetailActivity.class));
		finish();
	}

	@OnClick(R.id.main_botom_member)
	public void centerClick(View v) {
		Intent intent = null;
		// Logged-in users go to the signed-in member screen, everyone else to the plain member
		// screen.
		if ("1".equals(mApplication.getIsLogin())) {
			new CheckMsgTask(this, mApplication).execute();
			intent = new Intent(this, MemberLoginedActivity.class);
		} else {
			intent = new Intent(this, MemberActivity.class);
		}
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 地区改变后从第1页重新加载
		if (mApplication.getHomerefreshtag() == 1) {
			// A value of 1 asks for a reload from page one; resetting it first keeps the next
			// resume from reloading again.
			mApplication.setHomerefreshtag(0);
			onRefresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the row index so a stale value is not left in shared state after this screen
		// closes.
		mApplication.setGcommonposition(-1);
	}
	
	/**
	 * Fetches one page on a background thread and merges it on the UI thread; any network or parse
	 * failure becomes an empty page rather than an error.
	 */
	class HospListTask extends AsyncTask<Void, Void, List<Hospital>>{

		@Override
		protected List<Hospital> doInBackground(Void... params) {
			// The empty list is the result whenever the request is skipped or fails, or its JSON
			// cannot be parsed.
			List<Hospital> data = Collections.emptyList();
			if(!isCanceled){
				// 按名称搜索时不按地区筛选；"不限城市"即不按城市筛选
				String province = wd == null ? mApplication.getGprovince() : "";
				String city = wd == null ? mApplication.getGcity() : "";
				if ("不限城市".equals(city)) {
					city = "";
				}
				// The endpoint address is built from string resources joined by the sprit
				// resource.
				String url = new StringBuffer(getString(R.string.appu)).append(getString(R.string.sprit))
						.append(getString(R.string.appename)).append(getString(R.string.sprit))
						.append(getString(R.string.u1)).append(getString(R.string.sprit))//请求服务地址
						.append(getString(R.string.ss25)).append(getString(R.string.sevtag1))
						.append(getString(R.string.sevtag2))
						.toString();
				RequestParams parm=new RequestParams();
				// Sends the device id, page number, page size 10, province, city and search word;
				// onPostExecute uses the same 10 to spot the last page.
				parm.addQueryStringParameter(getString(R.string.ak), mApplication.getDeviceid());
				parm.addQueryStringParameter(getString(R.string.pp52), String.valueOf(pageIndex));
				parm.addQueryStringParameter(getString(R.string.pp53), String.valueOf(10));
				parm.addQueryStringParameter(getString(R.string.pp49), province);
				parm.addQueryStringParameter(getString(R.string.pp85), city);
				parm.addQueryStringParameter(getString(R.string.pp63), wd == null ? "" : wd);
				String hospJson = null;
				HttpUtils httpUtils = new HttpUtils();
				// This is xUtils' HttpUtils, not the app's own class of that name; responses are
				// cached for 10000 ms.
				httpUtils.configCurrentHttpCacheExpiry(10000);
				try {
					// sendSync blocks this background thread; either exception leaves hospJson
					// null.
					ResponseStream responseStream = httpUtils.sendSync(HttpRequest.HttpMethod.GET, url, parm);
					hospJson = responseStream.readString();
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(hospJson!=null){
					try {
						JSONObject jsObj = new JSONObject(hospJson);
						// Rows are read from the JSON object's "rows" field, and Gson maps them
						// onto Hospital.
						String sBack = jsObj.getString("rows");
						Gson gson = new Gson();
						data = gson.fromJson(sBack, new TypeToken<List<Hospital>>(){}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(List<Hospital> data) {
			super.onPostExecute(data);
			// Hiding the spinner is what lets the next scroll to the footer request another page.
			footProgress.setVisibility(View.GONE);
			// A refresh scrolls to the top and clears the old rows before the new first page is
			// added, so pages never mix across a refresh.
			if(isRefresh){
				//刷新操作
				lvHospital.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ DateUtil.getStringDate());
				lvHospital.setSelection(0);
				isRefresh = false;
				hospList.clear();
			}
			for (Hospital hosp : data) {  
				hospList.add(hosp);
            }  
			mAdapter.notifyDataSetChanged()	;
			
			// Example: an empty first page gives state 4, a page of 7 rows gives 3, and a full
			// page of 10 gives 1. A full last page therefore keeps state 1 until the following
			// request comes back short or empty, which then gives 3.
			if (hospList.size() == 0) {
				curLvDataState = 4;
				footMore.setText(getString(R.string.load_empty));
			} else if (data.size() < 10) {
				curLvDataState = 3;
				footMore.setText(getString(R.string.load_full));			
			}else {
				curLvDataState = 1;
				footMore.setText(getString(R.string.load_more));
			}
		}
		
	}

	@Override
	public void onRefresh() {
		// Starting again from page 1 with isRefresh set makes onPostExecute replace the rows.
		isRefresh = true;
		pageIndex=1;
		new HospListTask().execute();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This activity is registered as the list's scroll listener, so it passes each event on to
		// the list's own handlers.
		lvHospital.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		lvHospital.onScrollStateChanged(view, scrollState);
		boolean scrollEnd = false;
		// Nothing is paged while the list is empty, which also covers state 4.
		if(hospList.size() > 0){
			try {
				// The end counts as reached when the footer is the last visible position; any
				// exception from the lookup is treated as not at the end.
				if (view.getPositionForView(footerView) == view
						.getLastVisiblePosition())
					scrollEnd = true;
			} catch (Exception e) {
				scrollEnd = false;
			}

			// 滚到底部且可加载更多时取下一页
			if (scrollEnd && curLvDataState == 1) {
				// A visible spinner means a page load is already running, so the scroll is
				// ignored. pageIndex is raised before the task starts so that the task requests
				// the next page.
				if (footProgress.getVisibility() == View.GONE) {						
					pageIndex++;
					new HospListTask().execute();
					footMore.setText(R.string.load_ing);
					footProgress.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
