/*
 * Shows one disease's full description, fetched from the server and rendered into an HTML template
 * inside a WebView. onCreate reads the "id" and "jibing" extras set by JibingActivity.onItemClick,
 * shows a progress dialog and calls loadDataDetail, which downloads JSON on a plain background
 * thread through getHttpContent. That thread always posts exactly one message to mUIHandler,
 * carrying either a MapListJibing or null. On the main thread the handler copies the fields into
 * this activity and calls loadwebview, which substitutes them into the asset template and
 * dismisses the dialog. The bottom bar buttons also close the JibingActivity list through
 * AppManager before finishing.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.maleaskdoc.AppManager;
import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListImageAndText;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListJibing;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListYaopin;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListYaopinAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疾病详细说明
 */
public class JibingDetailActivity extends BaseActivity {

	WebView webdetail;
	private String id;
	private String jibingname;
	/**
	 * Separators used when building the request URL in loadDataDetail.
	 */
	private String wenhao="?";private String xiegang="/";private String andhao="&";

	TextView txtheader,txtback,txtpingjiamore;
	WebView mWebView;
	LinearLayout linjieshao;

	MapListYaopinAdapter mAdapterYaopin;
	List<MapListYaopin> dataArrayYaopin = new ArrayList<MapListYaopin>();
	List<MapListImageAndText> dataArrayHosp = new ArrayList<MapListImageAndText>();

	//首页、小组、我的
	@ViewInject(R.id.main_botom_home)
	private ImageView ivHome;
	@ViewInject(R.id.main_botom_member)
	private ImageView ivMember;

	private ProgressDialog mProgressDialog;
	public static final int PROGRESS = 0;
	public static final int WEBVIEW = 1;

	// 疾病详细内容
	private String pinyin;
	private String keshi;
	private String keshi2;
	private String keywords;
	private String zhengzhuang;
	private String buwei;
	private String jiancha;
	private String xiangguanjibing;

	private String gaishu;
	private String bingyin;
	private String zhengzhuangmiaoshu;
	private String zhiliao;
	private String yufang;
	private String zhenduanjianbie;
	private String bingfazheng;
	private String param1;
	private String param2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.jibingdetail);
		ViewUtils.inject(this);
		ivHome.setSelected(true);

		if("1".equals(mApplication.getHasMsg())){
			ivMember.setImageResource(R.drawable.main_bottom_member_msg_sel);
		}else{
			ivMember.setImageResource(R.drawable.main_bottom_member_sel);
		}

		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with the bundle built in JibingActivity.onItemClick.
		Bundle bundle = this.getIntent().getExtras();
		id = bundle.getString("id");
		jibingname = bundle.getString("jibing");

		//返回
		txtback=(TextView) findViewById(R.id.imgfanhuiid);
		txtback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		// 展示标题
		txtheader = (TextView) findViewById(R.id.toptxtid);
		// The name from the list is shown at once; the handler later replaces jibingname with the
		// server's value, which goes into the page, not into this header.
		txtheader.setText(jibingname);

		// 进度条.
		mProgressDialog = new ProgressDialog(this, R.style.dialog);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("正在加载，请稍候...");
		// Shown before the load starts; both outcomes of the WHAT_DID_LOAD_DATA message lead to
		// its dismissal.
		mProgressDialog.show();

		webdetail = (WebView) findViewById(R.id.webid);
		WebSettings webSettings = webdetail.getSettings();
		// 疾病页模板不含脚本，网页里的内容来自网络，不让它运行脚本
		webSettings.setJavaScriptEnabled(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webdetail.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// webview中滚动条的风格
		webdetail.requestFocus();// 触摸焦点起作用
		//把当前实例以"detailui"提供给网页脚本（脚本已关闭，网页调用不到）
		webdetail.addJavascriptInterface(this, "detailui");

		loadDataDetail();
	}

	/**
	 * Message code posted by the loader thread and matched in mUIHandler.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	/**
	 * Downloads the whole body of htmlUrl with a 20-second connect timeout and a 20-second read
	 * timeout, logs and rethrows any failure, and closes the stream in every case.
	 */
	public String getHttpContent(String htmlUrl) throws IOException, InterruptedException {
		URL url = null;
		HttpURLConnection urlConn = null;

		InputStream is = null;
		int count = 0;
		int ch = 0;
		byte[] buf = new byte[512];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			url = new URL(htmlUrl);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(20000);
			urlConn.setReadTimeout(20000);

			is = urlConn.getInputStream();
			// Copies 512-byte chunks until read returns -1; decoding waits until all bytes are
			// collected, so a multi-byte UTF-8 character split across two chunks is still decoded
			// correctly.
			while (true) {
				ch = is.read(buf);
				if (ch == -1) {
					break;
				}
				baos.write(buf, 0, ch);
				count += ch;
			}
		} catch (MalformedURLException me) {
			me.getMessage();
			throw me;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return new String(baos.toByteArray(), "UTF-8");
	}

	private void loadDataDetail() {
		// Runs on a new thread because a blocking HTTP call is not allowed on the main thread;
		// views are touched only later, through mUIHandler.
		new Thread(new Runnable() {
			public void run() {
				MapListJibing map = null;
				
				String getstr=new StringBuffer()
						.append(xiegang)
						.append(getString(R.string.u1))
						.append(xiegang)
						.append(getString(R.string.ss51))
						.append(getString(R.string.sevtag1))
						.append(getString(R.string.sevtag2)).toString();
				//获取设备
				GlobalApp gla=(GlobalApp)getApplicationContext();
				String ideviceid=gla.getDeviceid();
				//获取地址
				String url=new StringBuffer()
						.append(getString(R.string.appu)).append(xiegang)
						.append(getString(R.string.appename)).append(getstr).append(wenhao)
						.append(getString(R.string.pp10)).append(id).append(andhao)
						.append(getString(R.string.pp1)).append(ideviceid).toString();
				
				try {
					//获取页面内容
					String codestring = getHttpContent(url);
					// Strips a leading byte order mark, which JSONObject would otherwise reject as
					// the start of the text.
					if (codestring != null && codestring.startsWith("\uFEFF")) {
						codestring = codestring.substring(1);
					}
					//解析json
					JSONObject jsonObject = new JSONObject(codestring);
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					
					// Only the first row is used; an empty "rows" array, or any missing key below,
					// throws JSONException and leaves map null.
					JSONObject jsonObject2 = jsonArray.getJSONObject(0);
					map = new MapListJibing(jsonObject2.getString("id"),
							jsonObject2.getString("jibingname"),
							jsonObject2.getString("pinyin"),
							jsonObject2.getString("keshi"),
							jsonObject2.getString("keshi2"),
							jsonObject2.getString("keywords"),
							jsonObject2.getString("zhengzhuang"),

							jsonObject2.getString("buwei"),
							jsonObject2.getString("jiancha"),
							jsonObject2.getString("xiangguanjibing"),
							jsonObject2.getString("gaishu"),
							jsonObject2.getString("bingyin"),

							jsonObject2.getString("zhengzhuangmiaoshu"),
							jsonObject2.getString("zhiliao"),
							jsonObject2.getString("yufang"),
							jsonObject2.getString("zhenduanjianbie"),
							jsonObject2.getString("bingfazheng"),
							jsonObject2.getString("param1"),
							jsonObject2.getString("param2")
					);
				} catch (IOException e) {
					// Every failure is only logged; map stays null, and the null message below
					// tells the UI to report the failure.
					e.printStackTrace();
				} catch (JSONException e) {
					Log.e("newsdetail:", e.getMessage());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Sent whether or not loading succeeded, so the handler always gets a chance to
				// dismiss the progress dialog.
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = map;
				mUIHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and handleMessage may update the WebView and dialog.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
					case WHAT_DID_LOAD_DATA:
						if(msg.obj == null){
							mProgressDialog.dismiss();
							Toast.makeText(JibingDetailActivity.this, "加载失败，请检查网络连接", Toast.LENGTH_SHORT).show();
						}else{
							// If copying throws, the error is swallowed and loadwebview still runs
							// with whatever fields were assigned before the failure.
							try {
								MapListJibing map = (MapListJibing) msg.obj;

								jibingname = map.getJibingname();
								pinyin = map.getPinyin();
								keshi = map.getKeshi();
								keshi2 = map.getKeshi2();
								keywords = map.getKeywords();
								zhengzhuang = map.getZhengzhuang();

								buwei = map.getBuwei();
								jiancha = map.getJiancha();
								xiangguanjibing = map.getXiangguanjibing();
								gaishu = map.getGaishu();
								bingyin = map.getBingyin();

								zhengzhuangmiaoshu = map.getZhengzhuangmiaoshu();
								zhiliao = map.getZhiliao();
								yufang = map.getYufang();
								zhenduanjianbie = map.getZhenduanjianbie();
								bingfazheng = map.getBingfazheng();
								param1 = map.getParam1();
								param2 = map.getParam2();
							} catch (Exception ex) {
							}
							loadwebview();
						}
						break;
					default:
						break;
				}
			} catch (Exception ex) {
			}
			super.handleMessage(msg);
		}
	};

	//根据数据加载网页
	public void loadwebview() {
		String prompt="";
		AssetManager assets =getApplicationContext().getResources().getAssets();
		try {
			// The template is read whole into memory; if opening or reading fails, prompt stays ""
			// and every replace below works on an empty string, so an empty page is loaded.
			InputStream inputStream =assets.open("jibing_show.html");
			byte[] buffer =new byte[inputStream.available()];
			inputStream.read(buffer);
			prompt =new String(buffer);
			inputStream.close();
		}catch(IOException e) {
			Log.e("load html","Couldn't open news_template.html",e);
		}
		
		// replace swaps every literal occurrence; "[DTAG1]" does not match inside "[DTAG10]"
		// because its closing bracket must follow the 1 directly.
		String htmlinfo=prompt.replace("[DTAG1]",jibingname);
		htmlinfo=htmlinfo.replace("[DTAG2]", keshi+" "+ keshi2);
		htmlinfo=htmlinfo.replace("[DTAG4]", zhengzhuang);
		htmlinfo=htmlinfo.replace("[DTAG5]", jiancha);

		// "&&&&" must become a double quote before "&&" becomes a single quote: "a&&&&b&&c" turns
		// into a"b&&c and then a"b'c, whereas the other order would yield a''b'c.
		gaishu=gaishu.replace("&&&&", "\"");gaishu=gaishu.replace("&&", "'");
		bingyin=bingyin.replace("&&&&", "\"");bingyin=bingyin.replace("&&", "'");
		zhengzhuangmiaoshu=zhengzhuangmiaoshu.replace("&&&&", "\"");zhengzhuangmiaoshu=zhengzhuangmiaoshu.replace("&&", "'");
		zhiliao=zhiliao.replace("&&&&", "\"");zhiliao=zhiliao.replace("&&", "'");
		yufang=yufang.replace("&&&&", "\"");yufang=yufang.replace("&&", "'");
		zhenduanjianbie=zhenduanjianbie.replace("&&&&", "\"");zhenduanjianbie=zhenduanjianbie.replace("&&", "'");
		bingfazheng=bingfazheng.replace("&&&&", "\"");bingfazheng=bingfazheng.replace("&&", "'");

		// The long text sections are inserted only after their quote markers have been restored.
		htmlinfo=htmlinfo.replace("[DTAG6]", gaishu);
		htmlinfo=htmlinfo.replace("[DTAG7]", bingyin);
		htmlinfo=htmlinfo.replace("[DTAG8]", zhengzhuangmiaoshu);
		htmlinfo=htmlinfo.replace("[DTAG9]", zhiliao);
		htmlinfo=htmlinfo.replace("[DTAG10]", yufang);
		htmlinfo=htmlinfo.replace("[DTAG11]", zhenduanjianbie);
		htmlinfo=htmlinfo.replace("[DTAG12]", bingfazheng);
		
		// The asset base URL lets relative references in the template resolve to files under the
		// app's assets.
		webdetail.loadDataWithBaseURL("file:///android_asset/", htmlinfo, "text/html","utf-8",null);
		mProgressDialog.dismiss();
	}

	//首页、小组、我的
	@OnClick(R.id.main_botom_home)
	public void hospitalClick(View v){
		if("1".equals(mApplication.getIsLogin())){
			new CheckMsgTask(this,mApplication).execute();
		}
		startActivity(new Intent(this, HosplistActivity.class));
		// Also finishes the JibingActivity list, so leaving from the detail screen does not return
		// to it later.
		AppManager.getAppManager().finishActivity(JibingActivity.class);
		this.finish();
	}
	@OnClick(R.id.main_botom_community)
	public void communityClick(View v){
		if("1".equals(mApplication.getIsLogin())){
			new CheckMsgTask(this,mApplication).execute();
		}
		startActivity(new Intent(this, GroupDetailActivity.class));
		AppManager.getAppManager().finishActivity(JibingActivity.class);
		this.finish();
	}
	@OnClick(R.id.main_botom_member)
	public void centerClick(View v){
		// Logged-in users ("1") trigger a CheckMsgTask and go to MemberLoginedActivity; all others
		// go to MemberActivity.
		if("1".equals(mApplication.getIsLogin())){
			new CheckMsgTask(this,mApplication).execute();
			startActivity(new Intent(this, MemberLoginedActivity.class));
		}else{
			startActivity(new Intent(this, MemberActivity.class));
		}
		AppManager.getAppManager().finishActivity(JibingActivity.class);
		this.finish();
	}
	@Override
	protected void init() {}
	@Override
	protected void findViewById() {}
	@Override
	protected void setListener() {}

	/**
	 * MobclickAgent calls report this screen's resume and pause to Umeng analytics.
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
