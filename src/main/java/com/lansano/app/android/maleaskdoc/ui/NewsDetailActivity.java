/*
 * Shows one news article. onCreate reads the article id from the launching intent, shows a spinner
 * and starts loadDataDetail on a worker thread, which fetches JSON over HTTP and posts a
 * MapListNews to mUIHandler. The handler copies its fields into the activity and calls
 * loadwebview, which fills an asset HTML template and renders it in the WebView. Script in that
 * page can call startZixun, which fetches a hospital record, opens SwtActivity and records the
 * consultation both locally and on the server. Bottom buttons save a favorite to a local SQLite
 * database, open a share panel, or show a comment dialog whose text is posted on a worker thread,
 * with every network result reaching the UI only through mUIHandler messages.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.db.DBHelper;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListImageAndText;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListNews;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity {

	/**
	 * Article id from the "id" intent extra; it is used in the detail request, the favorite row
	 * and the comment request.
	 */
	private String id;
	private String typeid;
	private String typename;
	/**
	 * Used both as the favorite lookup key and in the share text.
	 */
	private String title;
	private String keywords;
	private String shorttitle;
	private String description;
	private String money;
	private String writer;
	/**
	 * loadwebview shows only its first 10 characters.
	 */
	private String pubdate;
	/**
	 * HTML fragment that loadwebview rewrites before inserting it into the template.
	 */
	private String body;
	private String click;
	private String pinglun;
	private String smallpic;
	private String province;
	private String city;
	private String status;
	/**
	 * Value of the "FromNM" extra; when it equals "YES", leaving this page also starts
	 * HomeActivity.
	 */
	private String fromnm;

	/**
	 * Shown in onCreate and dismissed by loadwebview, by a failed load, or in onPause.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * PROGRESS is the dialog id of the comment dialog, used with showDialog, onCreateDialog and
	 * removeDialog.
	 */
	public static final int PROGRESS = 0;
	public static final int WEBVIEW = 1;

	TextView txtback, txtheader;
	TextView txtpingjiamore;

	WebView mWebView, webdetail;

	/**
	 * Separators joined into request URLs: the query start, the path separator and the parameter
	 * separator.
	 */
	private String wenhao = "?";
	private String xiegang = "/";
	private String andhao = "&";

	/**
	 * Each worker thread sends exactly one of these codes with its result in obj, where null means
	 * the work failed.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_PINGJIA = 2;

	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread and may
	 * touch views; worker threads hand their results here instead of updating views themselves.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case WHAT_DID_LOAD_DATA:
					// A null obj means the request or JSON parsing failed in loadDataDetail.
					if (msg.obj != null) {
						try {
							MapListNews newsmap = (MapListNews) msg.obj;

							typeid = newsmap.getTypeid();
							typename = newsmap.getTypename();
							title = newsmap.getTitle();
							keywords = newsmap.getKeywords();
							shorttitle = newsmap.getShorttitle();
							description = newsmap.getDescription();
							money = newsmap.getMoney();
							writer = newsmap.getWriter();
							pubdate = newsmap.getPubdate();
							body = newsmap.getBody();
							click = newsmap.getClick();
							pinglun = newsmap.getPinglun();
							smallpic = newsmap.getSmallpic();
							province = newsmap.getProvince();
							city = newsmap.getCity();
							status = newsmap.getStatus();

							txtheader.setText(typename);
							txtpingjiamore.setText(pinglun);

						} catch (Exception e) {

						}
						// loadwebview still runs if copying the fields threw, and it is the step
						// that dismisses the spinner on success.
						loadwebview();
					} else {
						// This branch must dismiss the spinner itself because loadwebview is
						// skipped.
						mProgressDialog.dismiss();
						toastr("加载失败，请检查网络连接");
					}
					break;
				case WHAT_DID_REFRESH:
					if (msg.obj != null) {
						try {
							// obj comes from loadHospDetail; its URL, name and id are passed on to
							// SwtActivity.
							MapListImageAndText hospmap = (MapListImageAndText) msg.obj;
							Bundle bundle = new Bundle();
							bundle.putString("url", hospmap.getShangwutongurl());
							bundle.putString("title", hospmap.getHospname());
							bundle.putString("hospid", hospmap.getId());

							Intent mIntent = new Intent(NewsDetailActivity.this, SwtActivity.class);
							mIntent.putExtras(bundle);
							startActivity(mIntent);

							// save database
							submitzixun(hospmap.getId(), hospmap.getHospname(), "1");

						} catch (Exception ex) {
						}
					}
					// Runs after every hospital result, null or not, so the article is fetched
					// again and re-rendered.
					loadDataDetail();
					break;
				case WHAT_DID_PINGJIA:
					if (msg.obj != null) {
						// "short" comes from the local length check in the dialog worker, and "ok"
						// from the server; any other reply shows nothing.
						String result = (String) msg.obj;
						if (result.equals("ok")) {
							Toast.makeText(getBaseContext(), "评价已提交！", Toast.LENGTH_SHORT).show();
						}
						else if(result.equals("short")){
							Toast.makeText(getBaseContext(), "字数忒少了啊！", Toast.LENGTH_SHORT).show();
						}
					} else {
						// null means the HTTP request threw.
						toastr("评价提交失败，请检查网络连接");
					}
					break;

				}
			} catch (Exception e) {
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsdetail);

		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("id");
		fromnm = bundle.getString("FromNM");

		txtback = (TextView) findViewById(R.id.imgfanhuiid);
		txtback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With FromNM "YES", HomeActivity is started before this activity finishes.
				if (fromnm.equals("YES")) {
					Intent homeIntent = new Intent(NewsDetailActivity.this, HomeActivity.class);
					startActivity(homeIntent);
				}
				finish();
			}
		});

		txtpingjiamore = (TextView) findViewById(R.id.txtpingjia);
		txtpingjiamore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mintent = new Intent(NewsDetailActivity.this, NewsCommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("newsid", id);
				bundle.putString("newstype", typeid);
				bundle.putString("typename", typename);
				mintent.putExtras(bundle);
				startActivity(mintent);
			}

		});

		txtheader = (TextView) findViewById(R.id.toptxtid);

		// Shown before the fetch starts so it covers the whole load.
		mProgressDialog = new ProgressDialog(this, R.style.dialog);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("正在加载，请稍候...");

		mProgressDialog.show();

		webdetail = (WebView) findViewById(R.id.webid);
		WebSettings webSettings = webdetail.getSettings();

		// JavaScript is enabled so the template's script can call the detailui bridge.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		webdetail.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webdetail.requestFocus();
		// 正文来自网络，网页脚本只能调用模板用到的 startZixun
		webdetail.addJavascriptInterface(new Object() {
			// Exposed to page script as detailui.startZixun; it runs on a WebView thread, not the
			// UI thread, and only starts a worker through loadHospDetail.
			public void startZixun(String hid) {
				NewsDetailActivity.this.startZixun(hid);
			}
		}, "detailui");

		// First fetch of the article; its result arrives as WHAT_DID_LOAD_DATA.
		loadDataDetail();

		ImageView imgfav = (ImageView) findViewById(R.id.detail_botom_fav);
		imgfav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//保存本地数据库
				DBHelper dbHelper = new DBHelper(NewsDetailActivity.this, "/data/data/com.lansano.app.android.maleaskdoc/data/iaskdocnew.db");
				SQLiteDatabase db = dbHelper.getWritableDatabase();

				try {
					
					// Duplicates are detected by title, not by id: an existing title skips the
					// insert, yet the success toast still shows.
					String[] args = { title };
					Cursor c = db.rawQuery("SELECT objectname FROM favorite WHERE objectname= ? ", args);

					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// Timestamps are written in GMT+8 as yyyy-MM-dd HH:mm:ss, the same form
					// submitzixun uses.
					sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));// 东8区
					String nowdt = sDateFormat.format(new Date());
					if (c.getCount() == 0) {
						db.execSQL("INSERT INTO favorite(oid,objectname,objectType,favoriteName,createTime) VALUES(?,?,'3','说吧',?)", new Object[] { id, title, nowdt });
					}

					c.close();
					db.close();
					// 添加收藏成功

					toastr("添加收藏成功！");
				} catch (Exception ex) {
					db.close();

				}

			}
		});

		ImageView imgshare = (ImageView) findViewById(R.id.detail_botom_share);
		imgshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalApp gla = ((GlobalApp) getApplicationContext());

				// The share text quotes the app name and includes the appu URL and the article
				// title.
				String sharestr = "嗨，我通过" + "\"" + getString(R.string.app_name) + "\"" + "APP " + getString(R.string.appu) + " 关注了新闻：" + title;
				gla.mController.setShareContent(sharestr);

				String contentUrl = getString(R.string.appu);
				// Registers the two WX platforms on gla.mController with gla.appID and the appu
				// URL before the share panel opens.
				gla.mController.getConfig().supportWXPlatform(NewsDetailActivity.this, gla.appID, contentUrl);
				gla.mController.getConfig().supportWXCirclePlatform(NewsDetailActivity.this, gla.appID, contentUrl);

				gla.mController.openShare(NewsDetailActivity.this, false);
			}
		});

		ImageView imgpingjia = (ImageView) findViewById(R.id.detail_botom_pingjia);
		imgpingjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens dialog PROGRESS, which onCreateDialog builds.
				showDialog(PROGRESS);
			}
		});

	}

	@Override
	protected void init() {

	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onBackPressed() {
		// Mirrors the back-text handler, so both exits behave the same.
		if (fromnm.equals("YES")) {
			Intent homeIntent = new Intent(NewsDetailActivity.this, HomeActivity.class);
			startActivity(homeIntent);
		}
		finish();

	}

	private void toastr(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Blocking GET with 20000 ms connect and read timeouts. It copies the stream in 512-byte
	 * chunks into memory and decodes the whole buffer as UTF-8 only at the end, so a multi-byte
	 * character split across two reads is still decoded correctly. Errors are rethrown to the
	 * caller, and the stream is closed in finally either way.
	 */
	public String getHttpContent(String htmlurl) throws IOException, InterruptedException {
		URL url = null;
		InputStream is = null;
		int count = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			url = new URL(htmlurl);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(1000 * 20);
			urlConn.setReadTimeout(1000 * 20);
			is = urlConn.getInputStream();

			byte[] buf = new byte[512];

			int ch = -1;
			while ((ch = is.read(buf)) != -1) {
				baos.write(buf, 0, ch);
				count += ch;
			}
		} catch (MalformedURLException me) {
			String merror = me.getMessage();
			throw me;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (is != null) {
				is.close();
				is = null;
			}
		}
		return new String(baos.toByteArray(), "UTF-8");
	}

	/**
	 * Runs on a new thread and always posts WHAT_DID_LOAD_DATA, carrying a MapListNews on success
	 * or null when the request or the parsing fails.
	 */
	private void loadDataDetail() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MapListNews newsmap = null;

				String getstr = xiegang + getString(R.string.u1) + xiegang + getString(R.string.ss36) + getString(R.string.sevtag1) + getString(R.string.sevtag2);
				// The URL is appu, appename and a path built from resource strings, then "?" and
				// the pp10 parameter followed by the article id.
				String url = getString(R.string.appu) + xiegang + getString(R.string.appename) + getstr + wenhao + getString(R.string.pp10) + id;

				try {
					String codestring = getHttpContent(url);
					if (codestring != null) {
						// Strips a leading UTF-8 byte order mark, which would otherwise make the
						// text invalid JSON.
						if (codestring.startsWith("\ufeff")) {
							codestring = codestring.substring(1);
						}
					}
					JSONObject jsonObject = new JSONObject(codestring);
					JSONArray jsonArray = jsonObject.getJSONArray("rows");

					// Only the first element of "rows" is used; an empty array throws
					// JSONException and leaves newsmap null.
					JSONObject jsonObject2 = jsonArray.getJSONObject(0);

					// getString throws when a key is missing, so a single absent field fails the
					// whole load.
					newsmap = new MapListNews(jsonObject2.getString("id"), jsonObject2.getString("typeid"), jsonObject2.getString("typename"), jsonObject2.getString("title"),
							jsonObject2.getString("keywords"), jsonObject2.getString("shorttitle"), jsonObject2.getString("description"), jsonObject2.getString("money"),
							jsonObject2.getString("writer"), jsonObject2.getString("pubdate"), jsonObject2.getString("body"), jsonObject2.getString("click"),
							jsonObject2.getString("pinglun"), jsonObject2.getString("smallpic"), jsonObject2.getString("province"), jsonObject2.getString("city"),
							jsonObject2.getString("status"));

				} catch (IOException e) {
					e.printStackTrace();

				} catch (JSONException ex) {
					Log.e("newsdetail:", ex.getMessage());

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = newsmap;
				mUIHandler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * Must run on the UI thread after the handler has set title, pubdate, click and body, because
	 * it touches the WebView and dismisses the spinner.
	 */
	public void loadwebview() {
		// Open our local file
		String prompt = "";
		AssetManager assets = getApplicationContext().getResources().getAssets();
		try {
			InputStream inputStream = assets.open("news_template.html");

			// available() is taken as the asset size and read in one call. If the template cannot
			// be opened, prompt stays empty and the page renders blank.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			prompt = new String(buffer);
			inputStream.close();
		} catch (IOException e) {
			Log.e("load html", "Couldn't open news_template.html", e);
		}

		// For a pubdate of the form yyyy-MM-dd HH:mm:ss this keeps yyyy-MM-dd; a value shorter
		// than 10 characters throws here.
		String tmpdate = pubdate.substring(0, 10);
		// [DTAG1] to [DTAG4] are placeholders in news_template.html for the title, date, click
		// count and body.
		String htmlinfo = prompt.replace("[DTAG1]", title).replace("[DTAG2]", tmpdate);
		htmlinfo = htmlinfo.replace("[DTAG3]", click);

		// replace show html picture
		body = body.replace("&&&&", "\"");
		body = body.replace("&&", "'");

		// Relative upload/ paths become absolute server URLs, since the page's base URL points at
		// the assets.
		body = body.replace("upload/", getString(R.string.appu) + xiegang + getString(R.string.appename) + xiegang + "upload/");
		htmlinfo = htmlinfo.replace("[DTAG4]", body);

		// The asset base URL lets the template load its own files from assets.
		webdetail.loadDataWithBaseURL("file:///android_asset/", htmlinfo, "text/html", "utf-8", null);
		mProgressDialog.dismiss();
	}

	public void startZixun(String hid) {
		loadHospDetail(hid);

	}

	/**
	 * Follows the same fetch, parse and post steps as loadDataDetail, posting WHAT_DID_REFRESH
	 * with a MapListImageAndText or null; a JSONException is swallowed silently.
	 */
	private void loadHospDetail(final String hid) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				MapListImageAndText hospmap = null;
				String getstr = xiegang + getString(R.string.u1) + xiegang + getString(R.string.ss15) + getString(R.string.sevtag1) + getString(R.string.sevtag2);
				String url = getString(R.string.appu) + xiegang + getString(R.string.appename) + getstr + wenhao + getString(R.string.pp10) + hid;

				try {
					String codestring = getHttpContent(url);
					if (codestring != null) {
						if (codestring.startsWith("\ufeff")) {
							codestring = codestring.substring(1);
						}
					}
					JSONObject jsonObject = new JSONObject(codestring);
					JSONArray jsonArray = jsonObject.getJSONArray("rows");

					JSONObject jsonObject2 = jsonArray.getJSONObject(0);

					hospmap = new MapListImageAndText(jsonObject2.getString("id"), jsonObject2.getString("hospname"), jsonObject2.getString("hosplevel"), jsonObject2.getString("leixing"),
							jsonObject2.getString("yewuleixing"), jsonObject2.getString("province"), jsonObject2.getString("city"), jsonObject2.getString("shangwutongurl"),
							jsonObject2.getString("smallpic"), jsonObject2.getString("zhiding"), jsonObject2.getString("isvip"), jsonObject2.getString("pingjia"), jsonObject2.getString("addr"),
							jsonObject2.getString("tel"));

				} catch (IOException e) {
					e.printStackTrace();

				} catch (JSONException ex) {

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.obj = hospmap;
				mUIHandler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * Worker that first inserts a row into zixuninfo and then reports the consultation to the
	 * server; the reply is ignored and failures are only printed.
	 */
	private void submitzixun(final String hid, final String hname, final String zixuntag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// save in local database
				DBHelper dbHelper = new DBHelper(NewsDetailActivity.this.getApplicationContext(), "/data/data/com.lansano.app.android.maleaskdoc/data/iaskdocnew.db");
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));// 东8区
				String nowdt = sDateFormat.format(new Date());

				try {

					db.execSQL("INSERT INTO zixuninfo(oid,zixunleibie,zixuntime,zixunyiyuan) values(?,?,?,?)", new Object[] { hid, zixuntag, nowdt, hname });

					db.close();
				} catch (Exception ex) {

				}

				String getstr = xiegang + getString(R.string.u1) + xiegang + getString(R.string.ss10) + getString(R.string.sevtag1) + getString(R.string.sevtag2);

				GlobalApp gla = ((GlobalApp) getApplicationContext());

				// A null department is normalised to empty so equals cannot throw; an empty value
				// is sent unencoded and any other value is URL-encoded.
				if (gla.getGkeshi() == null) {
					gla.setGkeshi("");
				}
				String tempkeshi="";
				if(gla.getGkeshi().equals("")){
					tempkeshi="";
				}
				else{
					tempkeshi=URLEncoder.encode(gla.getGkeshi());
				}
				
				// Sends device id, hospital id, department and zixuntag as parameters joined with
				// "&".
				String url = getString(R.string.appu) + xiegang + getString(R.string.appename) + getstr + wenhao + getString(R.string.pp1) + gla.getDeviceid() + andhao
						+ getString(R.string.pp13) + hid + andhao + getString(R.string.pp7) +tempkeshi + andhao + getString(R.string.pp14) + zixuntag;

				try {
					getHttpContent(url);
				} catch (IOException e) {
					e.printStackTrace();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	// Dialog
	protected Dialog onCreateDialog(int id) {

		// Built once per showDialog until removeDialog discards it, so each opening captures the
		// current id and typeid.
		final Dialog alert = new Dialog(this, R.style.dialog);

		View linclose = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.shuobapopview,
				null);
		final EditText edtneirong = (EditText) linclose.findViewById(R.id.edtneirong);
		edtneirong.setFocusable(true);
		edtneirong.requestFocus();
		
		// Copied into finals for the inner classes; typeid holds whatever the last successful load
		// set, which may be null.
		final String snewsid = this.id;
		final String stypeid = typeid;
		
		ImageView imgsubmit = (ImageView) linclose.findViewById(R.id.imgok);
		imgsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pjneirong1 = edtneirong.getText().toString().trim();
				int ilength1=pjneirong1.length();
				// Empty text is rejected here without starting a thread; the worker re-checks the
				// length because it reads the field again.
				if(ilength1==0){
					Toast.makeText(getBaseContext(), "评价不能为空呀！", Toast.LENGTH_SHORT).show();
				}
				else{
					new Thread(new Runnable() {

						@Override
						public void run() {

							String pjneirong = edtneirong.getText().toString().trim();

							int ilength=pjneirong.length();

							if (pjneirong.equals("")) {
								pjneirong = "";
							} else {
								pjneirong = URLEncoder.encode(pjneirong);
							}

							GlobalApp gla = ((GlobalApp) getApplicationContext());
							String ideviceid = gla.getDeviceid();

							String scity = gla.getGlocalcity();
							if (scity.equals("")) {
								scity = "";
							} else {
								scity = URLEncoder.encode(scity);
							}

							String getstr = xiegang + getString(R.string.u1) + xiegang + getString(R.string.ss39) + getString(R.string.sevtag1) + getString(R.string.sevtag2);
							// City is URL-encoded unless empty, and the URL ends with a trailing
							// "&".
							String url = getString(R.string.appu) + xiegang + getString(R.string.appename) + getstr + wenhao + getString(R.string.pp1) + ideviceid + andhao + getString(R.string.pp35)
									+ stypeid + andhao + getString(R.string.pp36) + snewsid + andhao + getString(R.string.pp39) + pjneirong + andhao + getString(R.string.pp6) + scity + andhao;

							String codestring = null;
							try {
								// One-character text ("a" gives ilength 1) is answered "short"
								// locally, with no request sent.
								if(pjneirong.equals("") || ilength<2){
									codestring="short";
								}
								else{
									codestring = getHttpContent(url);	
								}
							} catch (IOException e) {
								e.printStackTrace();

							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							Message msg = mUIHandler.obtainMessage(WHAT_DID_PINGJIA);
							msg.obj = codestring;
							mUIHandler.sendMessage(msg);

						}
					}).start();
					// removeDialog, unlike dismiss, discards the cached dialog, so the next
					// showDialog calls onCreateDialog again.
					removeDialog(PROGRESS);
				}

				
			}
		});

		ImageView imgclose = (ImageView) linclose.findViewById(R.id.imgclose);
		imgclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				removeDialog(PROGRESS);
			}
		});

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		alert.addContentView(linclose, params);

		edtneirong.requestFocus();
		// Asks for the soft keyboard; onFocusChange acts 100 ms later, after the dialog has had
		// time to appear.
		this.onFocusChange(edtneirong.isFocusable());

		// modify dialog window layout
		Window window = alert.getWindow();

		// Docks the dialog at the bottom edge at the screen width stored in GlobalApp.
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.y = 0;
		GlobalApp gla = ((GlobalApp) getApplicationContext());
		lp.width = gla.getGscreenwidth();

		window.setAttributes(lp);

		return alert;
	}

	
	// 有焦点时弹出输入法，否则隐藏输入法
	private void onFocusChange(Boolean hasFocus) {

		final Boolean isFocus = hasFocus;
		View linclose = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.shuobapopview,
				null);
		final EditText edtneirong = (EditText) linclose.findViewById(R.id.edtneirong);
		
		(new Handler()).postDelayed(new Runnable() {

			public void run() {

				InputMethodManager imm = (InputMethodManager) edtneirong.getContext()

				.getSystemService(Context.INPUT_METHOD_SERVICE);

				// With focus, toggleSoftInput with SHOW_FORCED shows the keyboard; otherwise it
				// hides the keyboard using edtneirong's window token.
				if (isFocus) {

					imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);

				} else {

					imm.hideSoftInputFromWindow(

					edtneirong.getWindowToken(), 0);

				}

			}

		}, 100);

	}

	public void onResume() {
		super.onResume();
		// Reports resume and pause of this screen to MobclickAgent.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		// Dismissed here so the spinner does not stay over the window once the activity leaves the
		// foreground.
		mProgressDialog.dismiss();
	}

}
