/*
 * Shows a searchable list of diseases and opens the detail screen for the tapped one. onCreate
 * wires the views and starts a JiBingTask, and the search button and the Enter key each start
 * another one after copying the trimmed text into qryjibing. The task fetches JSON rows off the
 * main thread, and onPostExecute refills mData in place and notifies the adapter. onItemClick then
 * reads the "id" and "jibingname" keys of those maps and passes them to JibingDetailActivity as
 * extras, while the bottom bar buttons switch to other screens and finish this one.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListJibing;
import com.lansano.app.android.maleaskdoc.view.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疾病列表
 */
public class JibingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	//首页、小组、我的
	@ViewInject(R.id.main_botom_home)
	private ImageView ivHome;
	@ViewInject(R.id.main_botom_member)
	private ImageView ivMember;

	private ListView mListView;
	private MyAdapter mAdapter;
	SideBar indexBar;

	EditText editjb;
	/**
	 * Query text read by JiBingTask on its worker thread; it is written on the UI thread just
	 * before each execute(), and an empty value means the request carries no query parameter, so
	 * the full list loads.
	 */
	private String qryjibing="";

	/**
	 * One map per disease with keys "id", "jibingname" and "pinyin"; the same list object is
	 * handed to the adapter, so it is only cleared and refilled, never replaced.
	 */
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.jibinglist);
		ViewUtils.inject(this);
		ivHome.setSelected(true);

		// A value of "1" from getHasMsg selects the member icon variant that carries the message
		// mark.
		if("1".equals(mApplication.getHasMsg())){
			ivMember.setImageResource(R.drawable.main_bottom_member_msg_sel);
		}else{
			ivMember.setImageResource(R.drawable.main_bottom_member_sel);
		}

		//返回
		TextView txtback=(TextView) findViewById(R.id.imgfanhuiid);
		txtback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		editjb = (EditText) findViewById(R.id.texthosp);
		ImageView imgquery=(ImageView) findViewById(R.id.imgquery);
		imgquery.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//隐藏键盘
				InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editjb.getWindowToken(),0);

				String jibing=editjb.getText().toString().trim();
				// An empty query clears the field and leaves qryjibing as "", which makes the next
				// request fetch the unfiltered list.
				if(jibing.equals("")){
					editjb.setText("");
				}
				qryjibing=jibing.trim();
				// Each search starts a new task without cancelling any earlier one, so when
				// several are in flight the one that finishes last decides the list contents.
				new JiBingTask().execute();
			}
		});

		//键盘enter键事件
		editjb.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter triggers a search; the key-up event would
				// otherwise start a second request for the same press.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))                {
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

					String jibing=editjb.getText().toString().trim();
					if(jibing.equals("")){
						editjb.setText("");
					}
					qryjibing=jibing.trim();
					new JiBingTask().execute();
				}
				// Returning false leaves the key event unconsumed, so the EditText still gets its
				// default Enter handling.
				return false;
			}});

		// 把上次点击的地方记录到第一行
		GlobalApp gla = (GlobalApp) getApplicationContext();
		// Reset to "0" on every entry to this screen; onItemClick later overwrites it with the
		// tapped disease's id.
		gla.setGjbposition("0");

		mListView = (ListView) findViewById(R.id.jbListView);
		mAdapter = new MyAdapter(this, mData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		/**
		 * 侧边栏
		 */
		indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setListView(mListView);
		// Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
		// keyboard does appear.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(editjb.getWindowToken(),0);
		}
		imm.hideSoftInputFromWindow(editjb.getWindowToken(), 0);
		// The first load runs with qryjibing still "", so the initial list is unfiltered.
		new JiBingTask().execute();
	}


	/**
	 * 设置列表的click事件
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Any failure here, for example a row map without an "id" key, is caught and logged,
			// and no detail screen opens.
			Map<String, Object> map = mData.get(position);

			GlobalApp gla = (GlobalApp) getApplicationContext();
			// Stores the tapped disease's id in the application object before refreshing the list
			// and opening the detail screen.
			gla.setGjbposition(map.get("id").toString());

			mAdapter.notifyDataSetChanged();

			String jbid = map.get("id").toString();
			Bundle bundle = new Bundle();
			bundle.putString("id", jbid);
			bundle.putString("jibing", map.get("jibingname").toString());

			Intent intent = new Intent(this, JibingDetailActivity.class);
			intent.putExtras(bundle);

			this.startActivity(intent);
		} catch (Exception ex) {
			Log.e("jb to detail：", ex.getMessage());
		}
	}
	//首页、小组、我的
	@OnClick(R.id.main_botom_home)
	public void hospitalClick(View v){
		// For a logged-in user ("1") a CheckMsgTask is started before switching screens; finishing
		// this activity keeps it out of the back stack.
		if("1".equals(mApplication.getIsLogin())){
			new CheckMsgTask(this,mApplication).execute();
		}
		startActivity(new Intent(this, HosplistActivity.class));
		this.finish();
	}
	@OnClick(R.id.main_botom_community)
	public void communityClick(View v){
		if("1".equals(mApplication.getIsLogin())){
			new CheckMsgTask(this,mApplication).execute();
		}
		startActivity(new Intent(this, GroupDetailActivity.class));
		this.finish();
	}
	@OnClick(R.id.main_botom_member)
	public void centerClick(View v){
		if("1".equals(mApplication.getIsLogin())){
			new CheckMsgTask(this,mApplication).execute();
			startActivity(new Intent(this, MemberLoginedActivity.class));
		}else{
			startActivity(new Intent(this, MemberActivity.class));
		}
		this.finish();
	}
	@Override
	protected void init() {}
	@Override
	protected void findViewById() {}
	@Override
	protected void setListener() {}
	/**
	 * 获取疾病
	 */
	class JiBingTask extends AsyncTask<Void, Void, List<MapListJibing>> {
		@Override
		protected List<MapListJibing> doInBackground(Void... params) {
			//参数请求
			RequestParams param = new RequestParams();
			// Every request carries the device id and the department from the application object,
			// under keys taken from string resources.
			param.addQueryStringParameter(getString(R.string.ak), mApplication.getDeviceid());//设备id
			param.addQueryStringParameter(getString(R.string.pp8), mApplication.getKeshi());//科室
			if(!"".equals(qryjibing)&&qryjibing!=null){
				param.addQueryStringParameter(getString(R.string.pp93), qryjibing);//查询参数
			}
			//接口连接
			String url = new StringBuffer()
					.append(getString(R.string.appu))
					.append(getString(R.string.sprit))
					.append(getString(R.string.appename))
					.append(getString(R.string.sprit))
					.append(getString(R.string.u1))
					.append(getString(R.string.sprit))
					.append(getString(R.string.ss46))
					.append(getString(R.string.sevtag1))
					.append(getString(R.string.sevtag2)).toString();

			String result = null;
			HttpUtils http = new HttpUtils();
			// Sets the xUtils HTTP cache expiry to 10000 ms, so a repeated GET of the same URL
			// within ten seconds may be answered from the cache.
			http.configCurrentHttpCacheExpiry(10000);
			try {
				// sendSync blocks this worker thread; any HttpException or IOException leaves
				// result null.
				ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url, param);
				result = responseStream.readString();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			List<MapListJibing> list;
			list = new ArrayList<MapListJibing>();
			MapListJibing map;
			// Expects a body like {"rows":[{"id":..,"jibingname":..,"pinyin":..}]}; a row missing
			// any of these keys throws JSONException.
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						map = new MapListJibing(jsonObject2.getString("id"),
								jsonObject2.getString("jibingname"),
								jsonObject2.getString("pinyin"));
						list.add(map);
					}
					return list;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}// end if
			// Reached either when result is null, which returns null and is shown as a load
			// failure, or after a JSONException, in which case the rows parsed before the bad one
			// are returned.
			return result == null ? null : list;
		}

		@Override
		protected void onPostExecute(List<MapListJibing> list) {
			super.onPostExecute(list);
			// null means the request itself failed; an empty list is not treated as an error and
			// simply empties the screen.
			if (list == null) {
				Toast.makeText(JibingActivity.this, "加载失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				return;
			}
			HashMap<String, Object> map;
			if (mData != null) {
				mData.clear();
			}
			// Converts each MapListJibing back into the key/value map form that the adapter and
			// onItemClick read.
			for (MapListJibing jibing : list) {
				map = new HashMap<String, Object>();
				map.put("id", jibing.getId());
				map.put("jibingname", jibing.getJibingname());
				map.put("pinyin", jibing.getPinyin());
				mData.add(map);
			}
			mAdapter.notifyDataSetChanged();
		}

	}
	/**
	 * Forwards the lifecycle to MobclickAgent so Umeng analytics records the session on this
	 * screen.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
