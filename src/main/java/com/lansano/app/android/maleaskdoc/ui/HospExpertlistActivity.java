/*
 * Shows a pull-down list of one hospital's experts, filtered by the department and expert name
 * passed in the launching intent, and opens a detail screen when an expert is tapped. loadData,
 * onRefresh and onMore each start a worker thread that builds a query URL from string resources
 * and fetches it with getHttpContent. The thread parses the "rows" JSON array into
 * MapListHospexpert items and posts the list, or null on a network or JSON error, to mUIHandler
 * with the code of the action that asked for it. On the main thread the handler replaces or
 * extends dataArray, which backs the adapter, and then tells the pull-down view that the action
 * has ended. onCreate and onResume also fill any unset fields of the shared GlobalApp with
 * defaults.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.Installation;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListHospexpert;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListHospexpertAdapter;
import com.lansano.app.android.maleaskdoc.view.PullDownViewExpert;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospExpertlistActivity extends BaseActivity implements
PullDownViewExpert.OnPullDownListener,
AdapterView.OnItemClickListener {
	/**
	 * Message codes that let mUIHandler tell a first load, a pull-to-refresh and a load-more
	 * apart, so it knows whether to replace or append and which pull-down callback to fire.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Used only by onMore to work out the next page number. The query itself sends the page size
	 * as the literal "10", so the two must agree.
	 */
	private static final int PAGE_SIZE = 10;
	EditText edithosp;
	ImageView imgqry;

	private PullDownViewExpert mPullDownView;
	private ListView mListView;

	MapListHospexpertAdapter mAdapter;

	/**
	 * URL separators joined between the resource strings when the request URLs are built.
	 */
	private String wenhao = "?";
	private String xiegang = "/";
	private String andhao = "&";
	private int curpage = 1;
	/**
	 * Set from the intent extras in onCreate. expertname is replaced by the search box text when a
	 * non-blank search is made.
	 */
	String hospid;
	String hospname;
	String keshi;
	String expertname;

	/**
	 * The adapter is built over this same list, so changes made in mUIHandler appear after
	 * notifyDataSetChanged. onItemClick indexes into it and onMore uses its size to pick the next
	 * page.
	 */
	List<MapListHospexpert> dataArray = new ArrayList<MapListHospexpert>();

	/**
	 * Used by the no-network dialog. "返回" closes the screen, and "打开网络" opens the system wireless
	 * settings and then closes this screen as well.
	 */
	private DialogInterface.OnClickListener cls = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				HospExpertlistActivity.this.finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				Intent intent = new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				HospExpertlistActivity.this.startActivityForResult(intent, 0);
				HospExpertlistActivity.this.finish();
				break;
			default:
				break;
			}

		}
	};

	private Handler mUIHandler = new Handler() {
		@SuppressWarnings({ "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				// A null list means the request failed. dataArray is left as it was, but
				// notifyDidLoad still runs below so the pull-down view leaves its loading state.
				if (msg.obj != null) {
					try {
						// Clearing first makes a first load replace whatever was shown before, for
						// example the results of an earlier search.
						dataArray.clear();
						ArrayList<MapListHospexpert> templist = null;
						templist = (ArrayList<MapListHospexpert>) msg.obj;
						Iterator<MapListHospexpert> it = templist.iterator();
						if (templist.size() > 0) {
							while (it.hasNext()) {
								MapListHospexpert item = it.next();
								dataArray.add(item);
							}
							mAdapter.notifyDataSetChanged();
						} else {
							mAdapter.notifyDataSetChanged();
							Log.v("hospkeshilist:", "没有取得专家数据");
							Toast.makeText(HospExpertlistActivity.this,
									"暂无更多医院专家信息！", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
					}
				}
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_DID_REFRESH:
				if (msg.obj != null) {
					try {
						dataArray.clear();
						ArrayList<MapListHospexpert> templist = null;
						templist = (ArrayList<MapListHospexpert>) msg.obj;
						Iterator<MapListHospexpert> it = templist.iterator();
						if (templist.size() > 0) {
							while (it.hasNext()) {
								MapListHospexpert item = it.next();
								dataArray.add(item);
							}
							mAdapter.notifyDataSetChanged();
						} else {
							mAdapter.notifyDataSetChanged();
							Log.v("hospkeshilist:", "没有取得专家数据");
							Toast.makeText(HospExpertlistActivity.this,
									"暂无更多医院专家信息！", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
					}

				}
				mPullDownView.notifyDidRefresh();
				break;
			// Load-more appends without clearing. An empty page leaves the list unchanged and only
			// shows the toast.
			case WHAT_DID_MORE:
				if (msg.obj != null) {
					try {
						ArrayList<MapListHospexpert> templist = null;
						templist = (ArrayList<MapListHospexpert>) msg.obj;
						Iterator<MapListHospexpert> it = templist.iterator();
						if (templist.size() > 0) {
							while (it.hasNext()) {
								MapListHospexpert item = it.next();
								dataArray.add(item);
							}
							mAdapter.notifyDataSetChanged();
						} else {
							Log.v("hospkeshilist:", "没有取得专家数据");
							Toast.makeText(HospExpertlistActivity.this,
									"暂无更多医院专家信息！", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
					}
				}
				// Runs whether or not data arrived, so the footer's loading state always ends.
				mPullDownView.notifyDidMore();
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.hospexpertlist);
		
		//接收传递过来的参数
		Bundle bundle=getIntent().getExtras();
		// Assumes the intent carries extras. keshi and expertname must be present, because the
		// request builders call equals on them.
		hospid=bundle.getString("hospid");
		hospname=bundle.getString("hospname");
		keshi=bundle.getString("keshi");
		expertname = bundle.getString("expertname");
		
		GlobalApp gla = (GlobalApp) getApplicationContext();
		try {
			//取得屏幕宽度和高度
			if (gla.getGcity() == null) {
				// The screen size is recorded only while gcity is still null, so a null gcity
				// marks that GlobalApp has not been filled yet.
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				gla.setGscreenwidth(dm.widthPixels);
				gla.setGscreenheight(dm.heightPixels);
				gla.setGcity("");
			}

			if (gla.getGprovince() == null) {
				gla.setGprovince("");
			}

			if (gla.getGhospname() == null) {
				gla.setGhospname("");
			}

			// The device id is taken from Installation with dashes and spaces stripped and is sent
			// with every expert query. It and the stored list positions are reset only while
			// gkeshi is null.
			if (gla.getGkeshi() == null) {
				gla.setGkeshi("");
				String deviceid = Installation.id(this).replaceAll("-", "")
						.replaceAll(" ", "");
				gla.setDeviceid(deviceid);
				gla.setHomerefreshtag(0);
				gla.setGposition("0");
			    gla.setGfavposition("0");
				gla.setGzixunposition("0");
				gla.setGhospexpertpos("0");
				gla.setGhospkeshipos("0");
			}
		} catch (Exception e) {

		}
		
		//设置标题和返回事件
		TextView txtheader = (TextView) findViewById(R.id.toptxtid);
		txtheader.setText(hospname);
		TextView txtback = (TextView) findViewById(R.id.imgfanhuiid);
		//返回事件
		txtback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HospExpertlistActivity.this.finish();
			}
		});

		mPullDownView = (PullDownViewExpert) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);// 注册点击事件
		mAdapter = new MapListHospexpertAdapter(this, dataArray, mListView);
		mListView.setAdapter(mAdapter);
		mListView.setChoiceMode(android.widget.AbsListView.CHOICE_MODE_SINGLE);// 选择模式
		mPullDownView.enableAutoFetchMore(true, 1);

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network the user gets a non-cancelable dialog. loadData at the end of
		// onCreate is still called either way.
		if (networkInfo == null || !networkInfo.isAvailable()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("联网失败")
					.setMessage("联网失败，请检查您的网络连接")
					.setCancelable(false)
					.setPositiveButton("返回", cls)
					.setNegativeButton("打开网络", cls);
			builder.show();
		}
		
		//查询事件
		edithosp = (EditText) mPullDownView.findViewById(R.id.textexpert);
		imgqry = (ImageView) mPullDownView.findViewById(R.id.topqrybtn);

		// The box is prefilled with the incoming expert name, so the first load and the visible
		// text match.
		edithosp.setText(expertname);

		imgqry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tempexpertname=edithosp.getText().toString().trim();
				// Blank input is ignored, so a search never clears the name filter. Only a
				// non-empty name triggers a new first-page load.
				if (!tempexpertname.equals("")) {
					expertname=tempexpertname;
					loadData();
				}
			}
		});
		
		// Keeps the keyboard hidden on entry even though the box already holds text.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(edithosp.getWindowToken(), 0);

		// Clears the stored expert position before the first load.
		gla.setGhospexpertpos("0");
		loadData();
	}
	
	/**
	 * Reads the whole response into memory in 512-byte chunks and decodes it as UTF-8. Connect and
	 * read time out after 20 seconds each. The stream is closed in finally before any IOException
	 * is rethrown to the caller.
	 */
	public String getHttpContent(String htmlUrl) throws IOException,
	InterruptedException {
		InputStream input = null;
		int count = 0;
		String encoding = "UTF-8";
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			URL url = new URL(htmlUrl);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(20000);
			urlConn.setReadTimeout(20000);
			input = urlConn.getInputStream();
			byte[] bytes = new byte[512];
			for (int len; (len = input.read(bytes)) != -1;) {
				buffer.write(bytes, 0, len);
				count += len;
			}
		} catch (MalformedURLException malformedException) {
			malformedException.getMessage();
			throw malformedException;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (input != null) {
				input.close();
			}
		}
		return new String(buffer.toByteArray(), encoding);

	}

	/**
	 * Scrolls to the top first, because the handler will replace the list with page 1.
	 */
	private void loadData() {
		mListView.setSelection(0);
		new Thread(new Runnable() {// 启动子线程，解析json数据！
					public void run() {
						ArrayList<MapListHospexpert> listItem = new ArrayList<MapListHospexpert>();
						String getstr = xiegang + getString(R.string.u1) + xiegang
								+ getString(R.string.ss29) + getString(R.string.sevtag1)
								+ getString(R.string.sevtag2);
						MapListHospexpert map;
						GlobalApp gla = (GlobalApp) getApplicationContext();
						// 取得设备ID
						String ideviceid = gla.getDeviceid();
						String tempkeshi = "";
						// An empty department is sent as an empty value. Otherwise it is
						// URL-encoded with the one-argument URLEncoder.encode, which uses the
						// platform default charset.
						if (keshi.equals("")) {
							tempkeshi = "";
						} else {
							tempkeshi = URLEncoder.encode(keshi);
						}
						
						String tempexpertname = "";
						if (expertname.equals("")) {
							tempexpertname = "";
						} else {
							tempexpertname = URLEncoder.encode(expertname);
						}

						// The URL is the base and app name, the path built in getstr, then query
						// pairs whose keys come from string resources: device id, page "1", size
						// "10", hospital id, department and expert name, joined by "&".
						String url = getString(R.string.appu)
								+ xiegang
								+ getString(R.string.appename)
								+ getstr
								+ wenhao
								+ getString(R.string.pp1)
								+ ideviceid
								+ andhao
								+ getString(R.string.pp3)
								+ "1"
								+ andhao
								+ getString(R.string.pp4)
								+ "10"
								+ andhao
								+ getString(R.string.pp13)
								+ hospid
								+ andhao
								+ getString(R.string.pp7) 
								+ tempkeshi
								+ andhao
								+ getString(R.string.pp29) +  tempexpertname;

						try {
							String codestring = getHttpContent(url);
							JSONObject jsonObject = null;
							jsonObject = new JSONObject(codestring);
							// A missing "rows" key, or any row lacking one of the seven fields
							// read below, throws JSONException. That turns the whole result into
							// null and not a partial list.
							JSONArray jsonArray = jsonObject.getJSONArray("rows");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = (JSONObject) jsonArray
										.opt(i);
								map = new MapListHospexpert(
										jsonObject2.getString("id"), jsonObject2.getString("expertname"),
										jsonObject2.getString("hospname"), jsonObject2.getString("zhicheng"),
										jsonObject2.getString("zhichengtag"), jsonObject2.getString("keshi"),
										jsonObject2.getString("zhiliaojibing"));
								listItem.add(map);
							}

						} catch (ClientProtocolException e) {
							e.printStackTrace();
							listItem = null;
						} catch (IOException e) {
							e.printStackTrace();
							listItem = null;
						} catch (JSONException e) {
							listItem = null;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The message is posted whatever the outcome, so the handler always gets
						// the chance to end the loading state.
						Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
						msg.obj = listItem;
						mUIHandler.sendMessage(msg);
					}
				}).start();

	}

	// 以下是PullDownView的用法
	// 第一个下载后显示的回调函数名称
	public void onRefresh() {
		// Sends the same page-1 request as loadData but posts WHAT_DID_REFRESH, so the handler
		// replaces the list and calls notifyDidRefresh. Unlike loadData it does not scroll to the
		// top.
		new Thread(new Runnable() {
			public void run() {
				ArrayList<MapListHospexpert> listItem = new ArrayList<MapListHospexpert>();
				String getstr = xiegang + getString(R.string.u1) + xiegang
						+ getString(R.string.ss29) + getString(R.string.sevtag1)
						+ getString(R.string.sevtag2);
				MapListHospexpert map;
				GlobalApp gla = (GlobalApp) getApplicationContext();
				// 取得设备ID
				String ideviceid = gla.getDeviceid();
				String tempkeshi = "";
				if (keshi.equals("")) {
					tempkeshi = "";
				} else {
					tempkeshi = URLEncoder.encode(keshi);
				}
				
				String tempexpertname = "";
				if (expertname.equals("")) {
					tempexpertname = "";
				} else {
					tempexpertname = URLEncoder.encode(expertname);
				}

				String url = getString(R.string.appu)
						+ xiegang
						+ getString(R.string.appename)
						+ getstr
						+ wenhao
						+ getString(R.string.pp1)
						+ ideviceid
						+ andhao
						+ getString(R.string.pp3)
						+ "1"
						+ andhao
						+ getString(R.string.pp4)
						+ "10"
						+ andhao
						+ getString(R.string.pp13)
						+ hospid
						+ andhao
						+ getString(R.string.pp7) 
						+ tempkeshi
						+ andhao
						+ getString(R.string.pp29) +  tempexpertname;

				try {
					String codestring = getHttpContent(url);
					JSONObject jsonObject = null;
					jsonObject = new JSONObject(codestring);
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray
								.opt(i);
						map = new MapListHospexpert(
								jsonObject2.getString("id"), jsonObject2.getString("expertname"),
								jsonObject2.getString("hospname"), jsonObject2.getString("zhicheng"),
								jsonObject2.getString("zhichengtag"), jsonObject2.getString("keshi"),
								jsonObject2.getString("zhiliaojibing"));
						listItem.add(map);
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					listItem = null;
				} catch (IOException e) {
					e.printStackTrace();
					listItem = null;
				} catch (JSONException e) {
					listItem = null;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.obj = listItem;
				mUIHandler.sendMessage(msg);
			}
		}).start();
	}

	// 第二个下拉更多后显示的回调函数名称
	public void onMore() {
		new Thread(new Runnable() {
			public void run() {
				// dataArray is read here on the worker thread, before the request is sent.
				int tempsize = dataArray.size();
				int temppage = 1;

				// Page number from the current item count. With 20 items, 20 % 10 is 0, so the
				// page is 20 / 10 + 1 = 3. With 25 items, 25 % 10 is 5, so the page is 25 / 10 + 2
				// = 4. With 0 items the page is 1.
				if (tempsize % PAGE_SIZE > 0) {
					temppage = tempsize / PAGE_SIZE + 2;
				} else if (tempsize % PAGE_SIZE == 0) {
					temppage = tempsize / PAGE_SIZE + 1;
				}

				ArrayList<MapListHospexpert> listItem = new ArrayList<MapListHospexpert>();
				String getstr = xiegang + getString(R.string.u1) + xiegang
						+ getString(R.string.ss29) + getString(R.string.sevtag1)
						+ getString(R.string.sevtag2);
				MapListHospexpert map;
				GlobalApp gla = (GlobalApp) getApplicationContext();
				// 取得设备ID
				String ideviceid = gla.getDeviceid();
				String tempkeshi = "";
				if (keshi.equals("")) {
					tempkeshi = "";
				} else {
					tempkeshi = URLEncoder.encode(keshi);
				}
				
				String tempexpertname = "";
				if (expertname.equals("")) {
					tempexpertname = "";
				} else {
					tempexpertname = URLEncoder.encode(expertname);
				}

				// The same URL as the first load except that the page parameter carries temppage.
				String url = getString(R.string.appu)
						+ xiegang
						+ getString(R.string.appename)
						+ getstr
						+ wenhao
						+ getString(R.string.pp1)
						+ ideviceid
						+ andhao
						+ getString(R.string.pp3)
						+ Integer.toString(temppage)
						+ andhao
						+ getString(R.string.pp4)
						+ "10"
						+ andhao
						+ getString(R.string.pp13)
						+ hospid
						+ andhao
						+ getString(R.string.pp7) 
						+ tempkeshi
						+ andhao
						+ getString(R.string.pp29) +  tempexpertname;

				try {
					String codestring = getHttpContent(url);
					JSONObject jsonObject = null;
					jsonObject = new JSONObject(codestring);
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray
								.opt(i);
						map = new MapListHospexpert(
								jsonObject2.getString("id"), jsonObject2.getString("expertname"),
								jsonObject2.getString("hospname"), jsonObject2.getString("zhicheng"),
								jsonObject2.getString("zhichengtag"), jsonObject2.getString("keshi"),
								jsonObject2.getString("zhiliaojibing"));
						listItem.add(map);
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					listItem = null;
				} catch (IOException e) {
					e.printStackTrace();
					listItem = null;
				} catch (JSONException e) {
					listItem = null;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// WHAT_DID_MORE makes the handler append and not replace.
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg.obj = listItem;
				mUIHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// position is used as a direct index into dataArray. Any failure here, including a bad
			// index, is caught and logged below.
			MapListHospexpert map = dataArray.get(position);
			mAdapter.notifyDataSetChanged();

			GlobalApp gla = (GlobalApp) getApplicationContext();
			// Stores the tapped expert's id in GlobalApp as the current expert position.
			gla.setGhospexpertpos(map.getId());

			// Passes every field of the tapped row to HospExpertdetailActivity, so the detail
			// screen can show it without another request.
			Bundle bundle = new Bundle();
			bundle.putString("id", map.getId());
			bundle.putString("expertname", map.getExpertname());
			bundle.putString("hospname", map.getHospname());
			bundle.putString("zhicheng", map.getZhicheng());
			bundle.putString("zhichengtag", map.getZhichengtag());
			bundle.putString("keshi", map.getKeshi());
			bundle.putString("zhiliaojibing",
					map.getZhiliaojibing());

			Intent detailIntent = new Intent(this,
					HospExpertdetailActivity.class);
			detailIntent.putExtras(bundle);
			startActivity(detailIntent);

		} catch (Exception e) {
			Log.v("news to detail：", e.getMessage());
		}

	}
	
	/**
	 * Starts the analytics session for this screen, paired with onPause. It then repeats
	 * onCreate's GlobalApp defaulting, and on a first fill also resets the nearby drug and
	 * hospital positions.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		GlobalApp gla = (GlobalApp) getApplicationContext();
		try {
			if (gla.getGcity() == null) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				gla.setGscreenwidth(dm.widthPixels);
				gla.setGscreenheight(dm.heightPixels);
				gla.setGcity("");
			}

			if (gla.getGprovince() == null) {
				gla.setGprovince("");
			}

			if (gla.getGhospname() == null) {
				gla.setGhospname("");
			}

			if (gla.getGkeshi() == null) {
				gla.setGkeshi("");
				String deviceid = Installation.id(this).replaceAll("-", "")
						.replaceAll(" ", "");
					gla.setDeviceid(deviceid);
				gla.setHomerefreshtag(0);
				gla.setGposition("0");
			    gla.setGfavposition("0");
				gla.setGzixunposition("0");
				gla.setGneardrugposition("0");
				gla.setGnearhospposition("0");
				gla.setGhospexpertpos("0");
				gla.setGhospkeshipos("0");
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Left empty. This screen looks up its views in onCreate.
	 */
	protected void findViewById() {

	}

	/**
	 * Left empty. Listeners are attached in onCreate.
	 */
	protected void setListener() {

	}

	/**
	 * Left empty. Initial loading starts from onCreate through loadData.
	 */
	protected void init() {


	}

	/**
	 * Ends the analytics session started in onResume.
	 */
	public void onPause() {
		super.onPause(); 
		MobclickAgent.onPause(this);
	}

}
