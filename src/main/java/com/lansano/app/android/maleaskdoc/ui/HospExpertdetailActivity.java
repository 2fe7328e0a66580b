/*
 * Shows one expert's detail page in a WebView built from an HTML asset template. onCreate reads
 * the expert's fields from the intent extras and starts a worker thread that fetches the hospital
 * record. That result comes back to the UI handler as WHAT_DID_REFRESH, which sets the consult URL
 * and template kind and then starts a second fetch for the expert details. Its result,
 * WHAT_DID_LOAD_DATA, fills the template and dismisses the progress dialog. Fields taken from the
 * results are written only inside the handler, so each step sees the previous step's values. The
 * favorite and share buttons both use the pair hospname-expertname.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.db.DBHelper;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListHospexpert;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListImageAndText;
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

public class HospExpertdetailActivity extends BaseActivity {
	public static final int PROGRESS = 0;
	public static final int WEBVIEW = 1;
	/**
	 * Query start, path separator and parameter separator, joined between string resources to
	 * build every request URL.
	 */
	private String wenhao="?";
	private String xiegang="/";
	private String andhao="&";
	private String id;
	private String hospid;
	private String hospname;
	private String expertname;
	private String zhicheng;
	private String zhichengtag;
	private String keshi;
	private String zhiliaojibing;
	/**
	 * "0" selects doctor_template.html and "1" selects doctor_template2.html; it becomes "1" only
	 * when the hospital record has a non-empty shangwutongurl.
	 */
	private String zjxingzhi;//专家性质

	private String shanchang;
	private String jianjie;
	private String menzhenshijian;
	private String menzhenquyu;
	private String guahaofei;
	/**
	 * Consult URL passed to SwtActivity; it is set to "" when the hospital record has none.
	 */
	private String zjxixunurl;
	
	WebView mWebView ;

	private ProgressDialog mProgressDialog;
	WebView webdetail;
	/**
	 * WHAT_DID_LOAD_DATA carries a MapListHospexpert with the expert texts, and WHAT_DID_REFRESH
	 * carries a MapListImageAndText with the hospital record.
	 */
	private static final int WHAT_DID_LOAD_DATA=0;
	private static final int WHAT_DID_REFRESH=1;
	private static final int WHAT_DID_PINGJIA=2;
	/**
	 * The handler is created as the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch the WebView and dialog.
	 */
	private Handler mUIHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try{
				switch(msg.what){
				case WHAT_DID_LOAD_DATA:
				{
					// A null obj means the detail fetch or parse failed; the five detail fields
					// then stay null, and loadwebview turns them into empty text or cleared slots.
					if (msg.obj != null) {
						try{
							MapListHospexpert hospmap=(MapListHospexpert)msg.obj;
							jianjie=hospmap.getJianjie();
							shanchang=hospmap.getShanchang();
							menzhenquyu=hospmap.getMenzhenquyu();
							guahaofei=hospmap.getGuahaofei();
							menzhenshijian=hospmap.getMenzhenshijian();
						}catch(Exception e)
						{}
						
					}
					// Runs even on failure, so the page still renders and the progress dialog is
					// dismissed.
					loadwebview();
				}
				break;
				case WHAT_DID_REFRESH:
					if (msg.obj != null) {
						try{
							MapListImageAndText hospmap=(MapListImageAndText)msg.obj;
							hospid=hospmap.getId();
							zjxixunurl= hospmap.getShangwutongurl();
							
							// Example: a JSON null shangwutongurl arrives here as ""
							// (loadHospDetail maps it), giving "0"; any non-empty URL gives "1".
							if(zjxixunurl!=null)
							{
								if(!zjxixunurl.equals(""))
								{
									zjxingzhi="1";
								}
								else
								{
									zjxingzhi="0";
									zjxixunurl="";
								}
							}
							else
							{
								zjxingzhi="0";
								zjxixunurl="";
							}
						}catch(Exception e)
						{}
						
					}
					// The second fetch starts only after the first result is applied, so zjxingzhi
					// is final before loadwebview reads it. If the hospital fetch failed, it keeps
					// the "0" set in onCreate.
					loadDataDetail();
					break;
				}
			}catch(Exception e)
			{}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void init() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospexpertdetail);

		// Precondition: the launching intent must carry extras with these keys, because
		// getExtras() returning null would throw here.
		Bundle bundle = getIntent().getExtras();// 获取intent中的bundle
		id = bundle.getString("id");
		hospname=bundle.getString("hospname");
		expertname=bundle.getString("expertname");
		zhicheng=bundle.getString("zhicheng");
		zhichengtag=bundle.getString("zhichengtag");
		this.keshi=bundle.getString("keshi");
		this.zhiliaojibing=bundle.getString("zhiliaojibing");
		// Default to the plain template until hospital data says otherwise.
		zjxingzhi="0";
		
		txtback = (TextView) findViewById(R.id.imgfanhuiid);
		// 后退事件
		txtback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtheader = (TextView)findViewById(R.id.toptxtid);
		txtheader.setText(hospname);
		
		//收藏
		ImageView imgfav=(ImageView)findViewById(R.id.detail_botom_fav);
		imgfav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DBHelper dbHelper=new DBHelper(HospExpertdetailActivity.this, "/data/data/com.lansano.app.android.maleaskdoc/data/iaskdocnew.db"); 
	    		SQLiteDatabase db=dbHelper.getWritableDatabase(); 
	    		Cursor c=null;
	    		try{
	    			// The favorite key is hospname-expertname, so the same expert name in two
	    			// hospitals makes two entries.
	    			String[] args={hospname+"-"+expertname}; 
		    		c=db.rawQuery("SELECT objectname FROM favorite WHERE objectname= ? ", args); 
	    			// Timestamp is "yyyy-MM-dd HH:mm:ss" in GMT+8, whatever the device zone.
	    			SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
	    		 	sDateFormat.setTimeZone  (TimeZone.getTimeZone("GMT+8"));
	    			String nowdt=sDateFormat.format(new java.util.Date());
	    			// Insert only when no row has this key, so repeated taps leave a single row.
	    			// The success toast below still shows for an existing favorite.
	    			if(c.getCount()==0)
	    			{
		    			db.execSQL("INSERT INTO favorite(oid,objectname,objectType,favoriteName,createTime)" +
		    					" VALUES(?,?,'2','专家',?)", new Object[]{id, hospname+"-"+expertname, nowdt});
	    			}
		    		c.close();
		    		db.close();
		    		toastr("添加收藏成功！");
	    		}catch(Exception ee)
	    		{
	    			if(c!=null)c.close();
	    			db.close();
	    		}
			}
		});
		
		//分享
		ImageView imgshare=(ImageView)findViewById(R.id.detail_botom_share);
		imgshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares a text naming the app, its URL string and hospital-expert through the
				// GlobalApp controller, after enabling the two platforms that supportWXPlatform
				// and supportWXCirclePlatform configure.
				GlobalApp gla = (GlobalApp) getApplicationContext();
				String sharestr="嗨，我通过\""+getString(R.string.app_name)+"\"APP "+getString(R.string.appu)+" 关注了医院医生："+hospname+"-"+expertname;
				gla.mController.setShareContent(sharestr);
				String contentUrl=getString(R.string.appu);
				// 配置需要分享的相关平台
				gla.mController.getConfig().supportWXPlatform(HospExpertdetailActivity.this, gla.appID, contentUrl);
				gla.mController.getConfig().supportWXCirclePlatform(HospExpertdetailActivity.this, gla.appID, contentUrl);
				gla.mController.openShare(HospExpertdetailActivity.this, false);
			}
		});
		
		// 进度对话框设置
		mProgressDialog = new ProgressDialog(this,R.style.dialog);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("正在加载，请稍候...");
		// Shown before any fetch starts; dismissed by loadwebview or by onPause.
		mProgressDialog.show();
		

		webdetail = (WebView) this.findViewById(R.id.webid);
		WebSettings webSettings = webdetail.getSettings();
        // JavaScript is enabled and the activity is exposed as "detailui", so page scripts can
        // call its public methods such as startZixun and fixtime.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webdetail.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webdetail.requestFocus();
        webdetail.addJavascriptInterface(this, "detailui");
      
		// Starts the chain: hospital fetch, then detail fetch, then page render.
		loadHospDetail();
	}



	@Override
	protected void findViewById() {

	}

	@Override
	protected void setListener() {

	}
	private void toastr(final String text) {
		Toast.makeText(HospExpertdetailActivity.this, text, Toast.LENGTH_SHORT).show();
	}
	// 获得内容
	public String getHttpContent(String htmlUrl) throws IOException,
			InterruptedException {

		// Blocking download, so callers run it on worker threads. It reads the body in 512-byte
		// chunks into memory and decodes it as UTF-8, with 20-second connect and read timeouts.
		// IOExceptions are printed and rethrown, and the stream is closed in finally.
		InputStream is = null;
		String page = "";
		// 连接网络
		URL url = null;
		HttpURLConnection urlConn = null;

		// 返回的数据
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int count = 0;

		try {
			url = new URL(htmlUrl);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(20000);
			urlConn.setReadTimeout(20000);

			is = urlConn.getInputStream();
			byte[] buf = new byte[512];
			do {
				int ch = is.read(buf); // 返回读到的字符数
				if (ch == -1)
					break;
				baos.write(buf, 0, ch);
				count += ch;
			} while (true);

		} catch (MalformedURLException me) {

			page = me.getMessage();
			throw me;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// 关闭输入流
			if (is != null) {
				is.close();
			}
		}
		// 得到网页内容
		page = new String(baos.toByteArray(), "UTF-8");
		return page;
	}
	// 加载数据
	private void loadHospDetail() {
		// Worker thread. Any failure (network, bad JSON, missing key, empty rows) leaves hospmap
		// null, and the message is still posted so the chain continues.
		new Thread(new Runnable() {

			@Override
			public void run() {
				MapListImageAndText hospmap = null;
				// URL is appu/appename/u1/ss44 + sevtag1 + sevtag2 ? pp10 + the expert id, all
				// taken from string resources.
				String getstr=xiegang+getString(R.string.u1)+xiegang+getString(R.string.ss44)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
				String url=getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr
				+wenhao+getString(R.string.pp10)+id;
				try {
					String codestring=getHttpContent(url);
					
					JSONObject jsonObject = new JSONObject(codestring);
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					// Only the first row is used. opt(0) gives null for an empty array, so the
					// next getString throws NullPointerException, which is caught below.
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(0);
					// A null shangwutongurl becomes ""; any other missing key throws JSONException
					// and leaves hospmap null.
					hospmap=new MapListImageAndText(
							   jsonObject2.getString("id"),
							   jsonObject2.getString("hospname"),
							   jsonObject2.getString("hosplevel"),
							   jsonObject2.getString("leixing"),
							   jsonObject2.getString("yewuleixing"),
							   jsonObject2.getString("province"),
							   jsonObject2.getString("city"),
							   jsonObject2.isNull("shangwutongurl")?"":jsonObject2.getString("shangwutongurl"),
							   jsonObject2.getString("smallpic"),
							   jsonObject2.getString("zhiding"),
							   jsonObject2.getString("isvip"),
							   jsonObject2.getString("pingjia"),
							   jsonObject2.getString("addr"),
							   jsonObject2.getString("tel")
							   );
				}
				catch (IOException e) 
				{
					e.printStackTrace();
						
				} catch (JSONException e) {
				} catch (NullPointerException e) {
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.obj = hospmap;
				mUIHandler.sendMessage(msg);
			}
		}).start();
	}
	// 加载数据
	private void loadDataDetail() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				MapListHospexpert hospmap = null;
				// Same request shape as loadHospDetail but with ss30, returning the expert's five
				// text fields.
				String getstr=xiegang+getString(R.string.u1)+xiegang+getString(R.string.ss30)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
				String url=getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr
				+wenhao+getString(R.string.pp10)+id;
				
				try {
					String codestring=getHttpContent(url);
					
					JSONObject jsonObject = new JSONObject(codestring);
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(0);
					hospmap=new MapListHospexpert(
							   jsonObject2.getString("jianjie"),
							   jsonObject2.getString("shanchang"),
							   jsonObject2.getString("menzhenquyu"),
							   jsonObject2.getString("guahaofei"),
							   jsonObject2.getString("menzhenshijian")
							   );
				}
				catch (IOException e) 
				{
					e.printStackTrace();
						
				} catch (JSONException e) {
				} catch (NullPointerException e) {
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Posted in every case, so loadwebview always runs once this fetch ends.
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = hospmap;
				mUIHandler.sendMessage(msg);
			}
		}).start();
	}
	//加载专家详情模板
    public void loadwebview()
    {
    	// Renders the page. It picks the template by zjxingzhi, replaces [DTAG1] to [DTAG7] with
    	// HTML-escaped values, and fills the clinic slots [DMZCLASSn] and [DMZTAGn]. If the asset
    	// cannot be read, prompt stays "" and an empty page loads.
    	String prompt = "";
        try {
			AssetManager assetManager = getApplicationContext().getResources().getAssets();
			InputStream inputStream;
			GlobalApp newgla = (GlobalApp) getApplicationContext();
				if(zjxingzhi.equals("0"))
				{
					inputStream = assetManager.open("doctor_template.html");
				}
				else
				{
					inputStream = assetManager.open("doctor_template2.html");
				}
			byte[] b = new byte[inputStream.available()];
			inputStream.read(b);
			prompt =  new String(b);
			inputStream.close();
		} catch (IOException e) {
			Log.e("load html", "Couldn't open news_template.html", e);
		}
		// Values are escaped so a "<" in a name shows as text. String.replace changes every
		// occurrence of a tag.
		String htmlinfo=prompt.replace("[DTAG1]", TextUtils.htmlEncode(expertname));
		htmlinfo =htmlinfo.replace("[DTAG2]", TextUtils.htmlEncode(hospname));
		htmlinfo =htmlinfo.replace("[DTAG3]", TextUtils.htmlEncode(zhicheng));
		htmlinfo =htmlinfo.replace("[DTAG4]", TextUtils.htmlEncode(keshi));
		htmlinfo =htmlinfo.replace("[DTAG5]", TextUtils.htmlEncode(zhiliaojibing));
		// Null when the detail fetch failed; substitutes empty text.
		htmlinfo =htmlinfo.replace("[DTAG6]", shanchang==null?"":TextUtils.htmlEncode(shanchang));
		htmlinfo =htmlinfo.replace("[DTAG7]", jianjie==null?"":TextUtils.htmlEncode(jianjie));
		
		String[] quyuArr =new String[1];
		quyuArr[0]="";
		String[] shijianArr =new String[1];
		shijianArr[0]="";
		String[] feiArr =new String[1];
		feiArr[0]="";
		//加载门诊时间及其它
		try
		{
			// A limit of -1 keeps trailing empty fields, so each position maps to slot position+1.
			// If any of the three fields is null, the NullPointerException jumps to the catch,
			// which clears the slots.
			shijianArr = menzhenshijian.split("\\|",-1);
			quyuArr = menzhenquyu.split("\\|",-1);
			feiArr = guahaofei.split("\\|",-1);
			
			
			if (shijianArr.length==0) 
			{
				for (int i = 0; i < 21; i++) 
				{
					htmlinfo =htmlinfo.replace("[DMZCLASS"+(i+1)+"]","");
					htmlinfo =htmlinfo.replace("[DMZTAG"+(i+1)+"]","");
				}
			}
			else
			{
				// k counts non-empty times only, so area and fee entries line up with filled
				// times, not with slot numbers. Example: times "A||B", areas "x|y", fees "5|6"
				// fill slot 1 with A, x, 5, clear slot 2, and fill slot 3 with B, y, 6.
				int k=0;
				for (int i = 0; i < shijianArr.length; i++) 
				{
					String tmpshijian=shijianArr[i];
					if (tmpshijian.equals("")) 
					{
						htmlinfo =htmlinfo.replace("[DMZCLASS"+(i+1)+"]","");
						htmlinfo =htmlinfo.replace("[DMZTAG"+(i+1)+"]","");
					} 
					else 
					{
						String tabstr="<span class=\"name\">"+TextUtils.htmlEncode(tmpshijian)+"</span>";
						// With fewer area or fee entries than filled times, the missing spans are
						// simply left out.
						if(k<quyuArr.length)
						{
							String quyustr=quyuArr[k];
							if(!quyustr.equals(""))
							{
								tabstr+="<span class=\"area\">"+TextUtils.htmlEncode(quyustr)+"</span>";
							}
						}
						if(k<feiArr.length)
						{
							String feistr=feiArr[k];
							if(!feistr.equals(""))
							{
								tabstr+="<span class=\"price\">"+TextUtils.htmlEncode(feistr)+"</span>";
							}
						}
						++k;
						// Filled slots get the class "special"; empty ones get "".
						htmlinfo =htmlinfo.replace("[DMZCLASS"+(i+1)+"]","special");
						htmlinfo =htmlinfo.replace("[DMZTAG"+(i+1)+"]",tabstr);
					}
				}
			}
		}
		catch(Exception ee)
		{
			// Clears placeholders 1 to 21. Slots already filled before an exception keep their
			// content, because their tags are already replaced.
			for (int i = 0; i < 21; i++) 
			{
				htmlinfo =htmlinfo.replace("[DMZCLASS"+(i+1)+"]","");
				htmlinfo =htmlinfo.replace("[DMZTAG"+(i+1)+"]","");
			}
		}
		
		
		
		// The asset base URL lets relative references in the template resolve to files under the
		// app's assets.
		webdetail.loadDataWithBaseURL("file:///android_asset/", htmlinfo,
				"text/html", "utf-8", null);

		mProgressDialog.dismiss();
    }
    /**
     * Opens FankuiActivity; public so page scripts can reach it through detailui.
     */
    public void fixtime() {
		Intent intent = new Intent(HospExpertdetailActivity.this, FankuiActivity.class);
		startActivity(intent);
	}

	//咨询
	public void startZixun() {
		// 启动咨询页面
		Bundle bundle = new Bundle();
		// hospid and zjxixunurl come from the hospital fetch, so they are null if that fetch
		// failed or hasn't finished.
		bundle.putString("title", hospname);
		bundle.putString("url", zjxixunurl);
		bundle.putString("hospid", hospid);
		Intent mIntent = new Intent(HospExpertdetailActivity.this, SwtActivity.class);
		
		// 把bundle设置给intent并启动
		mIntent.putExtras(bundle);
		// After opening the consult page, the consult is recorded with category "1".
		this.startActivity(mIntent);
		//记入本地数据库
		submitzixun(hospid,hospname,"1");
		
	}

	//提交咨询
	private void submitzixun(final String hid,final String hname,final String zixuntag) {
		// Worker thread: inserts a zixuninfo row locally, then reports the consult by GET and
		// ignores the response. Errors are caught and printed, or dropped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DBHelper dbHelper=new DBHelper(getApplicationContext(), "/data/data/com.lansano.app.android.maleaskdoc/data/iaskdocnew.db"); 
	    		SQLiteDatabase db=dbHelper.getWritableDatabase(); 
	    		SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		 		sDateFormat.setTimeZone  (TimeZone.getTimeZone("GMT+8"));
				String nowdt=sDateFormat.format(new java.util.Date());
				//记录提交本地数据库
				try
	    		{
	    			db.execSQL("INSERT INTO zixuninfo(oid,zixunleibie,zixuntime,zixunyiyuan)" +
							" values(?,?,?,?)", new Object[]{hid, zixuntag, nowdt, hname});
		    		db.close();
	    		}catch(Exception ee)
	    		{db.close();}
	    		
				String getstr=xiegang+getString(R.string.u1)+xiegang+getString(R.string.ss10)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
				GlobalApp gla = (GlobalApp) getApplicationContext();
				// A null global department is replaced with "" so the check below works; a
				// non-empty value is URL-encoded with the platform default charset.
				if (gla.getGkeshi()==null) 
				{
					gla.setGkeshi("");
				}
				String tempkeshi;
				if(gla.getGkeshi().equals(""))
				{
					tempkeshi="";
				}
				else
				{
					tempkeshi=URLEncoder.encode(gla.getGkeshi());
				}
				
				// Query parameters: device id (pp1), hospital id (pp13), department (pp7) and
				// consult tag (pp14), joined with "&".
				String url=getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr
				+wenhao+getString(R.string.pp1)+gla.getDeviceid()+andhao+getString(R.string.pp13)+
				hid+andhao+getString(R.string.pp7)+tempkeshi+andhao+getString(R.string.pp14)+zixuntag;
				try {
					getHttpContent(url);
				}
				catch (IOException e) 
				{
					e.printStackTrace();
						
				} 
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	


	/**
	 * Back button and title view, bound in onCreate.
	 */
	TextView txtback;
	TextView txtheader;

	@Override
	public void onResume() {
	    super.onResume();
	    // Session start and end for the analytics agent, paired in onResume and onPause.
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	    // Closes the spinner when leaving the foreground even mid-load; a later dismiss from
	    // loadwebview has no effect.
	    mProgressDialog.dismiss();
	}
}
