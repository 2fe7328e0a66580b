/*
 * Shows the user's saved items on three swipeable tabs: favourites read from a local SQLite table,
 * consulted experts from another local table, and topics fetched page by page from a server. The
 * tab labels and the ViewPager stay in step. A label tap sets the pager page. onPageSelected then
 * slides the underline, sets the edit label from that tab's static delete flag, and builds the
 * second or third list on its first visit. currIndex, updated only in onPageSelected, decides
 * which list the edit button and item clicks act on. A hospital or consult row tap fetches details
 * on a worker thread, and mUIHandler then opens the detail screen on the main thread. Topic pages
 * load through CollectTopicTask, driven by pull-to-refresh and by scrolling to the footer, with
 * pageIndex and curLvDataState tracking what to load next.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.db.DBHelper;
import com.lansano.app.android.maleaskdoc.entity.Topic;
import com.lansano.app.android.maleaskdoc.http.HttpUtils;
import com.lansano.app.android.maleaskdoc.ui.adapter.CollectConsultAdapter;
import com.lansano.app.android.maleaskdoc.ui.adapter.CollectHospitalAdapter;
import com.lansano.app.android.maleaskdoc.ui.adapter.CollectTopicAdapter;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListHospexpert;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListImageAndText;
import com.lansano.app.android.maleaskdoc.ui.adapter.ViewPagerAdapter;
import com.lansano.app.android.maleaskdoc.utils.DateUtil;
import com.lansano.app.android.maleaskdoc.view.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the back and edit clicks, the topic list's scroll and
 * refresh events, and the item clicks of all three lists, so each handler branches on the view id
 * or on currIndex.
 */
public class MyCollectActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener{
	private ImageView ivBack;
	private TextView tvTitle, tvEdit, tvHospital, tvConsult,tvTopic;
	private ImageView ivLine;
	private ViewPager viewPager;
	private List<View> views;
	private View viewHospital, viewConsult, viewTopic;
	private ListView lvHospital, lvConsult;
	private PullToRefreshListView lvTopic;
	
	/**
	 * These flags are static, so they keep their values across instances of the activity until
	 * onDestroy sets all three back to false.
	 */
	public static boolean isShowHospitalDel=false; // 是否显示医院删除选项
	public static boolean isShowConsultDel=false; // 是否显示咨询专家删除选项
	public static boolean isShowTopicDel=false; // 是否显示话题删除选项
	private CollectHospitalAdapter mHospitalAdapter;
	private CollectConsultAdapter mConsultAdapter;
	private CollectTopicAdapter mTopicAdapter;
	
	private ArrayList<HashMap<String, Object>> hospitalList;// 我的收藏－医院：数据列表
	private ArrayList<HashMap<String, Object>> consultList;// 我的收藏－咨询专家：数据列表
	private ArrayList<HashMap<String, String>> topicList;		// 我的收藏－话题：数据列表
	/**
	 * Set by onRefresh and cleared in onPostExecute. While it is true, the next result replaces
	 * topicList instead of being appended, and the pull-to-refresh header is closed.
	 */
	private boolean isRefresh;
	
	private View footerView;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private TextView tvHospitalFooter, tvConsultFooter; // 收藏数量显示
	/**
	 * Starts at 0 and is set by onPostExecute: 1 when a full page came back and more may follow, 3
	 * when the last page was reached, 4 when no topic matched. Only 1 lets a scroll to the footer
	 * load the next page, so no paging happens before the first result arrives.
	 */
	private int curLvDataState; // 当前listview显示状态
	/**
	 * 1-based page sent with each topic request. onRefresh resets it to 1, a scroll to the footer
	 * raises it, and a failed non-refresh load above page 1 steps it back.
	 */
	private int pageIndex = 1; // 页码
	
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	
	/**
	 * Message codes for mUIHandler; each one selects the detail screen that the fetched object
	 * opens.
	 */
	private static final int WHAT_DID_LOAD_DATA_HOSPITAL = 0;
	private static final int WHAT_DID_LOAD_DATA_CONSULT = 1;
	private static final int WHAT_DID_LOAD_EXPERTDATA = 2;
	
	/**
	 * Used as the path separator and the query mark when detail URLs are built from string
	 * resources in onItemClick.
	 */
	String xiegang = "/";
	String wenhao = "?";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设定该页面的布局
		setContentView(R.layout.my_collect);
		// Order matters: findViewById creates the pager pages that setListener and init use, and
		// init fills the first tab's list.
		findViewById();
		setListener();
		init();
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.iv_common_back);
		tvTitle = (TextView) findViewById(R.id.tv_common_title);
		tvEdit = (TextView) findViewById(R.id.tv_common_right);
		
		tvHospital = (TextView) findViewById(R.id.tv_my_collect_hospital);
		tvConsult = (TextView) findViewById(R.id.tv_my_collect_consult);
		tvTopic = (TextView) findViewById(R.id.tv_my_collect_topic);
		ivLine = (ImageView) findViewById(R.id.iv_my_collect_line);
		
		// initImageView must run before initViewPager, because the page listener created there
		// reads offset and bmpW when it is constructed.
		initImageView();
		initViewPager();
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		tvEdit.setOnClickListener(this);
		// The indices match the page order that initViewPager adds the pages in: hospital,
		// consult, topic.
		tvHospital.setOnClickListener(new MyOnClick(0));
		tvConsult.setOnClickListener(new MyOnClick(1));
		tvTopic.setOnClickListener(new MyOnClick(2));
	}

	@Override
	protected void init() {
		tvTitle.setText(getString(R.string.ISTR5));
		tvEdit.setText(getString(R.string.ISTR176));
		
		// Only the first tab's list is built here; the consult and topic lists are built the first
		// time their pages are selected.
		lvHospital = (ListView) viewHospital.findViewById(R.id.lv_common_collect);
		TextView empty = (TextView) viewHospital.findViewById(R.id.empty);
		empty.setText("您还没有收藏过医院");
		hospitalList = new ArrayList<HashMap<String,Object>>();
		mHospitalAdapter = new CollectHospitalAdapter(MyCollectActivity.this, hospitalList);
		// 底部数量显示
		View view = LayoutInflater.from(MyCollectActivity.this).inflate(R.layout.footer_view, null);
		tvHospitalFooter = (TextView) view.findViewById(R.id.tv_footer_view);
		// The footer is added before setAdapter, which older ListView versions require. It
		// occupies the position just after the last data row, which onItemClick skips.
		lvHospital.addFooterView(view);
		lvHospital.setAdapter(mHospitalAdapter);
		lvHospital.setEmptyView(empty);
		lvHospital.setOnItemClickListener(this);
		// Runs synchronously on the main thread, so the hospital list is filled before onCreate
		// returns.
		loadHospitalData();
	}
	
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.my_collect_viewpager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		
		// The first two pages inflate the same layout, so each page's list and empty view are
		// looked up through that page's own root view and not through the activity.
		viewHospital = inflater.inflate(R.layout.common_collect, null);
		viewConsult = inflater.inflate(R.layout.common_collect, null);
		viewTopic = inflater.inflate(R.layout.common_follow, null);
		
		views.add(viewHospital);
		views.add(viewConsult);
		views.add(viewTopic);
		
		// 填充ViewPager的数据适配器
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * 初始化动画,这个就是页卡滑动时 下面的横线也滑动的效果
	 */
	private void initImageView() {
		bmpW = ivLine.getLayoutParams().width;// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取手机的分辨率
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Initial shift of the line, centring it under the first tab. For example, with screenW
		// 1080 and bmpW 200, offset is (1080/3 - 200)/2 = 80.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		// Shifts the line image inside ivLine so it starts centred under the first tab label.
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		ivLine.setImageMatrix(matrix);// 设置动画初始位置
	}
	
	/**
	 * 页卡切换监听
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Step between tabs, one tab width. For example, with screenW 1080 and bmpW 200, offset is
		 * 80 and one is 2*80+200 = 360 pixels per tab.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = offset * 2;// 页卡1 -> 页卡3 偏移量
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageSelected(int position) {
			// The animation starts at the old tab's x (one*currIndex) and ends at the new one. For
			// example, moving from tab 0 to tab 2 with one = 360 runs from 0 to 720 pixels.
			// currIndex is updated only after this, because the start point needs the old value.
			Animation animation = new TranslateAnimation(one*currIndex, one*position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			ivLine.startAnimation(animation);
			// Each tab restores the edit label from its own flag, so delete mode is remembered per
			// tab while the user swipes.
			if (position == 0) { // 点击医院
				if (isShowHospitalDel) {
					tvEdit.setText(getString(R.string.ISTR91));
				} else {
					tvEdit.setText(getString(R.string.ISTR176));
				}
			}else if (position == 1) { // 点击咨询专家
				if (isShowConsultDel) {
					tvEdit.setText(getString(R.string.ISTR91));
				} else {
					tvEdit.setText(getString(R.string.ISTR176));
				}
				// The null check builds and loads the consult list only on the first visit. Later
				// visits reuse it without reloading from the database.
				if (lvConsult == null) {
					lvConsult = (ListView) viewConsult.findViewById(R.id.lv_common_collect);
					TextView empty = (TextView) viewConsult.findViewById(R.id.empty);	
					empty.setText("您还没有咨询过医生");
					consultList = new ArrayList<HashMap<String,Object>>();
					mConsultAdapter = new CollectConsultAdapter(MyCollectActivity.this, consultList);
					// 底部数量显示
					View view = LayoutInflater.from(MyCollectActivity.this).inflate(R.layout.footer_view, null);
					tvConsultFooter = (TextView) view.findViewById(R.id.tv_footer_view);
					lvConsult.addFooterView(view);
					lvConsult.setAdapter(mConsultAdapter);
					lvConsult.setEmptyView(empty);
					lvConsult.setOnItemClickListener(MyCollectActivity.this);
					loadConsultData();
				}
			}else if (position == 2) { // 点击话题
				if (isShowTopicDel) {
					tvEdit.setText(getString(R.string.ISTR91));
				} else {
					tvEdit.setText(getString(R.string.ISTR176));
				}
				// On the first visit the topic list is built and the first page is requested with
				// pageIndex still 1.
				if (lvTopic == null) {
					lvTopic = (PullToRefreshListView) viewTopic.findViewById(R.id.lv_common_follow);
					footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
					foot_more = (TextView) footerView.findViewById(R.id.listview_foot_more);
					foot_progress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
					
					topicList = new ArrayList<HashMap<String,String>>();
					mTopicAdapter = new CollectTopicAdapter(MyCollectActivity.this, mApplication, topicList);
					lvTopic.addFooterView(footerView);
					lvTopic.setAdapter(mTopicAdapter);
					// Registering the activity as the scroll listener routes lvTopic's scroll
					// events through onScroll and onScrollStateChanged below, which pass them back
					// to lvTopic.
					lvTopic.setOnScrollListener(MyCollectActivity.this);
					lvTopic.setOnRefreshListener(MyCollectActivity.this);
					lvTopic.setOnItemClickListener(MyCollectActivity.this);
					new CollectTopicTask().execute();
				}
			}
		}
	}
	
	/**
	 * Tapping a tab label only changes the pager page. ViewPager then calls onPageSelected when
	 * the page actually changes, and that call does the animation and setup work.
	 */
	class MyOnClick implements View.OnClickListener{
		int index=0;
		
		MyOnClick(int i){
			index=i;
		}
		
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;

		case R.id.tv_common_right: // 删除
			// currIndex becomes 1 or 2 only through onPageSelected, which creates that tab's
			// adapter first, so the adapter used in each branch already exists. Each branch flips
			// its tab's flag, swaps the label, and redraws the rows.
			if(currIndex == 0){
				if (isShowHospitalDel) {
					isShowHospitalDel = false;
					tvEdit.setText(getString(R.string.ISTR176));
					mHospitalAdapter.notifyDataSetChanged();
				} else {
					isShowHospitalDel = true;
					tvEdit.setText(getString(R.string.ISTR91));
					mHospitalAdapter.notifyDataSetChanged();

				}
			}else if(currIndex == 1){
				if (isShowConsultDel) {
					isShowConsultDel = false;
					tvEdit.setText(getString(R.string.ISTR176));
					mConsultAdapter.notifyDataSetChanged();
				} else {
					isShowConsultDel = true;
					tvEdit.setText(getString(R.string.ISTR91));
					mConsultAdapter.notifyDataSetChanged();

				}
			}else if(currIndex == 2){
				if (isShowTopicDel) {
					isShowTopicDel = false;
					tvEdit.setText(getString(R.string.ISTR176));
					mTopicAdapter.notifyDataSetChanged();
				} else {
					isShowTopicDel = true;
					tvEdit.setText(getString(R.string.ISTR91));
					mTopicAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A pull starts again from page 1. isRefresh makes onPostExecute replace the list instead
		// of appending to it.
		pageIndex = 1;
		isRefresh = true;
		new CollectTopicTask().execute();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lvTopic.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		lvTopic.onScrollStateChanged(view, scrollState);
		// With no topics there is no footer to reach, so no next page is requested.
		if (topicList.size() == 0) {
			return;
		}
		// 判定滚动到底部
		boolean scrollEnd = false;
		// The list has scrolled to the end when the footer is the last visible row. If
		// getPositionForView throws, this is treated as not at the end.
		try {
			if (view.getPositionForView(footerView) == view.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}
		// All three conditions must hold: the footer is reached, curLvDataState is 1 (more pages
		// may exist), and the progress bar is hidden (no load in flight). The progress bar is
		// shown right after the task starts, so a second scroll event cannot start the same page
		// twice. For example, pageIndex goes from 1 to 2.
		if (scrollEnd && curLvDataState == 1 && foot_progress.getVisibility() == View.GONE) {
			pageIndex++;
			new CollectTopicTask().execute();
			foot_more.setText(R.string.load_ing);
			foot_progress.setVisibility(View.VISIBLE);
		}
	}
	
	private void loadHospitalData() {
		// Reads every favorite row, highest objectID first. The row count goes into the footer
		// through the ISTR211 format string, and each row becomes a map whose keys onItemClick and
		// the adapter read.
		DBHelper mDBHelper = new DBHelper(MyCollectActivity.this,"/data/data/com.lansano.app.android.maleaskdoc/data/iaskdocnew.db");
		SQLiteDatabase sdb = mDBHelper.getWritableDatabase();
		String sql = "SELECT objectID," +
				"oid,objectname,createTime,objectType,favoriteName FROM favorite ORDER BY objectID DESC ";
		Cursor c = sdb.rawQuery(sql, null);
		tvHospitalFooter.setText(getString(R.string.ISTR211, c.getCount()));
		while (c.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("objid", c.getString(0));
			map.put("oid", c.getString(1));
			map.put("objectname", c.getString(2));
			map.put("createTime", c.getString(3));
			map.put("objectType", c.getString(4));
			map.put("favoriteName", c.getString(5));

			hospitalList.add(map);
		}
		c.close();
		sdb.close();
		mHospitalAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载本地数据库咨询专家的数据到view
	 */
	private void loadConsultData() {
		DBHelper bd = new DBHelper(MyCollectActivity.this,"/data/data/com.lansano.app.android.maleaskdoc/data/iaskdocnew.db");
		SQLiteDatabase sdb = bd.getWritableDatabase();

		// Only rows with zixunleibie '1' are shown. The hospital and time columns are stored under
		// the same keys that hospital rows use, objectname and createTime, but these rows have no
		// objectType key.
		String sql = "SELECT itemid," + "oid,zixunyiyuan,zixuntime FROM zixuninfo where zixunleibie='1' ORDER BY itemid DESC ";

		Cursor c = sdb.rawQuery(sql, null);
		tvConsultFooter.setText(getString(R.string.ISTR211,c.getCount()));
		while (c.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("objid", c.getString(0));
			map.put("oid", c.getString(1));
			map.put("objectname", c.getString(2));
			map.put("createTime", c.getString(3));

			consultList.add(map);
		}
		c.close();
		sdb.close();
		mConsultAdapter.notifyDataSetChanged();
	}

	//点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position hospitalList.size() is the count footer, so it is ignored. The row's objid is
		// stored in GlobalApp and the list is redrawn before the network fetch starts. objectType
		// "1" fetches hospital data, "2" fetches expert data, and any other value does nothing
		// further.
		if(currIndex == 0){	
			if (position == hospitalList.size()) {
				return;
			}
			final Map<String, Object> map = hospitalList.get(position);
			GlobalApp gla = (GlobalApp) getApplicationContext();// 传递参数
			gla.setGfavposition(map.get("objid").toString());
			
			mHospitalAdapter.notifyDataSetChanged();
			final String hid = map.get("oid").toString();
			final String objtype = map.get("objectType").toString();
			if (objtype.equals("1")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// This local shadows the row map. It stays null if the request or parse
						// fails, and the message is still sent, but mUIHandler ignores a null
						// object.
						MapListImageAndText map = null;
						// 医院资料 index10
						String getstr = xiegang+getString(R.string.u1)+xiegang+getString(R.string.ss15)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
						String url = getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr+wenhao+getString(R.string.pp10)+hid;
						try {
							final String codestring = getHttpContent(url);
							JSONObject json = new JSONObject(codestring);
							JSONArray rows = json.getJSONArray("rows");
							JSONObject n;
							// Only the first row is used. If rows is empty, opt returns null and
							// the next getString throws NullPointerException, which is caught and
							// leaves map null.
							n = (JSONObject) rows.opt(0);
							map = new MapListImageAndText(n.getString("id"),
									n.getString("hospname"), n
											.getString("hosplevel"), n
											.getString("leixing"), n
											.getString("yewuleixing"), n
											.getString("province"), n
											.getString("city"), n
											.getString("shangwutongurl"), n
											.getString("smallpic"), n
											.getString("zhiding"), n.getString("isvip"),n.getString("pingjia"),n.getString("addr"),n.getString("tel"));
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch ( JSONException e) {
						} catch (NullPointerException e) {
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The message is posted to mUIHandler, which was created on the main
						// thread with the activity, so the detail screen is started on the main
						// thread and not on this worker.
						Message msg = mUIHandler
								.obtainMessage(WHAT_DID_LOAD_DATA_HOSPITAL);
						msg.obj = map;
						mUIHandler.sendMessage(msg);
					}
				}).start();
				
			} else if (objtype.equals("2")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						MapListHospexpert map = null;
						// Same request shape as the hospital fetch, but with the ss30 service
						// part, and the reply is read as expert fields.
						String getstr = xiegang+getString(R.string.u1)+xiegang+getString(R.string.ss30)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
						String url = getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr+wenhao+getString(R.string.pp10)+hid;
						try {
							final String codestring = getHttpContent(url);
							JSONObject json = new JSONObject(codestring);
							JSONArray rows = json.getJSONArray("rows");
							JSONObject n;
							n = (JSONObject) rows.opt(0);
							map = new MapListHospexpert(n.getString("id"),
									n.getString("expertname"), n
											.getString("hospname"), n
											.getString("zhicheng"), n
											.getString("zhichengtag"), n
											.getString("keshi"), n
											.getString("zhiliaojibing"));
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch ( JSONException e) {
						} catch (NullPointerException e) {
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_EXPERTDATA);
						msg.obj = map;
						mUIHandler.sendMessage(msg);
					}
				}).start();
			}
		}else if(currIndex == 1){
			// Consult rows skip the footer the same way, and then always fetch hospital details
			// for the row's oid through the same endpoint as objectType "1".
			if (position == consultList.size()) {
				return;
			}
			final Map<String, Object> map = consultList.get(position);
			GlobalApp gla = (GlobalApp) getApplicationContext();// 传递参数
			gla.setGzixunposition(map.get("objid").toString());
			
			mConsultAdapter.notifyDataSetChanged();
			final String hid = map.get("oid").toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					MapListImageAndText map = null;
					// 医院资料 index10
					String getstr = xiegang+getString(R.string.u1)+xiegang+getString(R.string.ss15)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
					String url = getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr+wenhao+getString(R.string.pp10)+hid;
					try {
						final String codestring = getHttpContent(url);
						JSONObject json = new JSONObject(codestring);
						JSONArray rows = json.getJSONArray("rows");
						JSONObject n;
						n = (JSONObject) rows.opt(0);
						map = new MapListImageAndText(n.getString("id"),
								n.getString("hospname"), n
										.getString("hosplevel"), n
										.getString("leixing"), n
										.getString("yewuleixing"), n
										.getString("province"), n
										.getString("city"), n
										.getString("shangwutongurl"), n
										.getString("smallpic"), n
										.getString("zhiding"), n.getString("isvip"),n.getString("pingjia"),n.getString("addr"),n.getString("tel"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler
							.obtainMessage(WHAT_DID_LOAD_DATA_CONSULT);
					msg.obj = map;
					mUIHandler.sendMessage(msg);
				}
			}).start();
		}else if(currIndex == 2){
			// Position 0 is skipped and rows map to topicList index position - 1, so the list view
			// has one row ahead of the data. The footer row is also ignored.
			if (position == 0 || view == footerView)
				return;
			mApplication.setGtopicosition(position - 1);
			mTopicAdapter.notifyDataSetChanged();
			HashMap<String, String> map = topicList.get(position - 1);
			// The topic's user and topic ids are passed as extras to TopicDetailActivity.
			Intent intent = new Intent(MyCollectActivity.this, TopicDetailActivity.class);
			intent.putExtra("userid", map.get("userid"));
			intent.putExtra("username", map.get("username"));
			intent.putExtra("topicid", map.get("topicid"));
			startActivity(intent);
		}
	}
	
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Every hospital field from the fetched object is copied into Bundle extras for
			// HospDetailActivity.
			case WHAT_DID_LOAD_DATA_HOSPITAL:				// 跳转到 医院详情页
				if (msg.obj != null) {
					MapListImageAndText map = (MapListImageAndText) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putString("id", map.getId());
					bundle.putString("hospname", map.getHospname());
					bundle.putString("hosplevel", map.getHosplevel());
					bundle.putString("leixing", map.getLeixing());
					bundle.putString("yewuleixing", map.getYewuleixing());
					bundle.putString("province", map.getProvince());
					bundle.putString("city", map.getCity());
					bundle.putString("shangwutongurl", map.getShangwutongurl());
					bundle.putString("smallpic", map.getSmallpic());
					bundle.putString("zhiding", map.getZhiding());
					bundle.putString("isvip", map.getIsvip());
					bundle.putString("pingjia", map.getPingjia());
					bundle.putString("addr", map.getAddr());
					bundle.putString("tel", map.getTel());

					Intent sa = new Intent(MyCollectActivity.this,
							HospDetailActivity.class);
					sa.putExtras(bundle);
					MyCollectActivity.this.startActivity(sa);
				}
				break;

			// Builds the same hospital extras as the first case, but the whole step is wrapped in
			// a try.
			case WHAT_DID_LOAD_DATA_CONSULT:			// 跳转到 医院详情页	
				if (msg.obj != null) {
					try {
						MapListImageAndText map = (MapListImageAndText) msg.obj;
						Bundle bundle = new Bundle();
						bundle.putString("id", map.getId());
						bundle.putString("hospname", map.getHospname());
						bundle.putString("hosplevel", map.getHosplevel());
						bundle.putString("leixing", map.getLeixing());
						bundle.putString("yewuleixing", map.getYewuleixing());
						bundle.putString("province", map.getProvince());
						bundle.putString("city", map.getCity());
						bundle.putString("shangwutongurl", map.getShangwutongurl());
						bundle.putString("smallpic", map.getSmallpic());
						bundle.putString("zhiding", map.getZhiding());
						bundle.putString("isvip", map.getIsvip());
						bundle.putString("pingjia", map.getPingjia());
						bundle.putString("addr", map.getAddr());
						bundle.putString("tel", map.getTel());

						Intent sa = new Intent(MyCollectActivity.this,HospDetailActivity.class);
						sa.putExtras(bundle);
						MyCollectActivity.this.startActivity(sa);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
				
			// Expert fields go to HospExpertdetailActivity. An exception here is swallowed and no
			// screen opens.
			case WHAT_DID_LOAD_EXPERTDATA:			// 跳转到 医生详情页	
				if (msg.obj != null) {
					try {
						MapListHospexpert map = (MapListHospexpert) msg.obj;
						Bundle bundle = new Bundle();
						bundle.putString("id", map.getId());// 编号
						bundle.putString("expertname", map.getExpertname());// 名字
						bundle.putString("hospname", map.getHospname());// 医院
						bundle.putString("zhicheng", map.getZhicheng());
						bundle.putString("zhichengtag", map.getZhichengtag());
						bundle.putString("keshi", map.getKeshi());
						bundle.putString("zhiliaojibing", map.getZhiliaojibing());

						Intent az = new Intent(MyCollectActivity.this,HospExpertdetailActivity.class);
						az.putExtras(bundle);
						MyCollectActivity.this.startActivity(az);
					} catch (Exception e) {
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	// 根据url地址返回网页内容字符串
	public String getHttpContent(String htmlUrl)
			throws IOException, InterruptedException {
		// Reads the whole response body in 512-byte chunks into baos. The stream is closed in
		// finally, and each exception is logged and rethrown, so the caller's catch decides what
		// happens next.
		byte[] buf = new byte[512];// 设置一个512个字节大小的缓冲区
		int count = 0, len;// count为当前读取到的总数，len为每次实际读取的数量
		InputStream is = null;
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			URL url = null;
			url = new URL(htmlUrl);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// Connecting and reading each get 20000 ms, 20 seconds, before a timeout exception.
			urlConn.setConnectTimeout(20000);// 连接超时 单位毫秒
			urlConn.setReadTimeout(20000);// 读取超时 单位毫秒
			is = urlConn.getInputStream();
			while ((len = is.read(buf)) != -1)// 循环读取网络流直到没有为止
			{
				baos.write(buf, 0, len);
				count += len;
			}
		} catch (MalformedURLException me) {
			me.getMessage();
			throw me;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (is != null) {
				is.close();// 关闭输入流
			}
		}
		// Decoding happens only after all bytes are collected, so a multi-byte UTF-8 character
		// split across two 512-byte reads is still decoded whole.
		return new String(baos.toByteArray(), "UTF-8"); // 返回网页的源码
	}
	
	@Override
	protected void onDestroy() {
		// The static flags and the GlobalApp positions are reset here, so the next visit starts
		// with no tab in delete mode and with every stored position set to -1.
		isShowHospitalDel = false;
		isShowConsultDel = false;
		isShowTopicDel = false;
		mApplication.setGtopicosition(-1);
		mApplication.setGfavposition("-1");
		mApplication.setGzixunposition("-1");
		super.onDestroy();
	}
	
	/**
	 * Loads one topic page for the current pageIndex. doInBackground posts device id, user id,
	 * password, page and page size, then parses the "rows" array with Gson into Topic objects.
	 * onPostExecute merges the page into topicList on the main thread and sets curLvDataState and
	 * the footer text.
	 */
	class CollectTopicTask extends AsyncTask<Integer, Void, List<Topic>> {
		int type;

		@Override
		protected List<Topic> doInBackground(Integer... params) {
			List<Topic> list = null;
			// When isCanceled is set the request is skipped and null is returned, so onPostExecute
			// handles it as a failed request.
			if (!isCanceled) {
				HashMap<String, Object> parms = new HashMap<String, Object>();
				parms.put(getString(R.string.ak), mApplication.getDeviceid());
				parms.put(getString(R.string.pp43), mApplication.getUserId_2());
				parms.put(getString(R.string.pp45), mApplication.getPwd());
				parms.put(getString(R.string.pp52), pageIndex);
				// The page size is 10, and onPostExecute compares the returned count against this
				// value.
				parms.put(getString(R.string.pp53), 10);
				StringBuffer url = new StringBuffer(getString(R.string.myburl)).append(getString(R.string.murl)).append(getString(R.string.ss82)).append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2));
				String result = null;
				try {
					result = HttpUtils.doPost(url.toString(), parms);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A network or parse failure leaves list null, and onPostExecute then keeps the
				// rows, ends a refresh and steps the page back.
				if (result != null) {
					JSONObject json;
					try {
						json = new JSONObject(result);
						String jsonStr = json.getString("rows");
						Gson gson = new Gson();
						list = gson.fromJson(jsonStr,
								new TypeToken<List<Topic>>() {
								}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Topic> result) {
			super.onPostExecute(result);
			// The progress bar is hidden before anything else, which lets onScrollStateChanged
			// start another page once the footer is reached again.
			foot_progress.setVisibility(View.GONE);
			if (result != null) {
				// On a refresh the old rows are cleared just before page 1 is appended, and the
				// list scrolls back to the top.
				if (isRefresh) {
					lvTopic.onRefreshComplete((getString(R.string.pull_to_refresh_update) + DateUtil.getStringDate()));
					lvTopic.setSelection(0);
					isRefresh = false;
					topicList.clear();
				}
				// 只保留与当前用户groupid相同的话题
				for (Topic topic : result) {
					// The filter means topicList can grow by fewer rows than the server returned.
					if (topic.groupid.equals(mApplication.getGroupid())) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("title", topic.title);
						map.put("haspic", topic.haspic);
						map.put("istop", topic.istop);
						map.put("isposts", topic.isposts);
						map.put("addtime", topic.addtime);
						map.put("count_comment", topic.count_comment);
						map.put("username", topic.username);
						map.put("face", topic.face);
						map.put("userid", topic.userid);
						map.put("topicid", topic.topicid);
						map.put("hasjoined", topic.hasjoined);
						topicList.add(map);
					}
				}
				mTopicAdapter.notifyDataSetChanged();
				// State 4 means no topic matched the group, and further scrolling loads nothing.
				if (topicList.size() == 0) {
					curLvDataState = 4;
					foot_more.setText(getString(R.string.load_empty));
				} else {
					// The end test uses the unfiltered result size. For example, 10 returned
					// topics with 3 matching still set state 1 and allow the next page, while 7
					// returned set state 3 and show the total count through ISTR211.
					if (result.size() == 0 || result.size() < 10) { // 返回数量不足一页，表示已无更多数据
						curLvDataState = 3;
						foot_more.setText(getString(R.string.ISTR211,topicList.size()));
						footerView.setBackgroundColor(getResources().getColor(R.color.grennbg));
					} else {
						// State 1 lets the next scroll to the footer load pageIndex + 1.
						curLvDataState = 1;
						foot_more.setText(getString(R.string.load_more));
						footerView.setBackgroundColor(getResources().getColor(R.color.white));
					}
				}
			} else {
				// 请求失败：结束刷新，退回未取到的页码，提示用户
				if (isRefresh) {
					lvTopic.onRefreshComplete((getString(R.string.pull_to_refresh_update) + DateUtil.getStringDate()));
					isRefresh = false;
				} else if (pageIndex > 1) {
					pageIndex--;
					foot_more.setText(R.string.load_more);
				}
				showShortToast("加载失败，请检查网络连接");
			}
		}
	}

}
