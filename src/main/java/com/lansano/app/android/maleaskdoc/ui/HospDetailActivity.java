/*
 * Shows one hospital's detail page by filling an HTML template from app assets and loading it into
 * a WebView. onCreate reads the hospital's basic fields from the launching intent and starts
 * loadDataDetail on a worker thread. Its result, delivered through mUIHandler on the main thread,
 * starts three more fetches: reviews, news, and experts (the last only when shangwutongurl is
 * set). Each of those replies stores an HTML fragment in a field and calls loadwebview, which
 * rebuilds the whole page from the current fields. Script in the page calls back into the activity
 * through the "detailui" bridge, and the page's expert and news indexes point into expertarr and
 * newsarr.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.Installation;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.db.DBHelper;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListHospexpert;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院详细页面
 */
public class HospDetailActivity extends BaseActivity{

    public static final int PROGRESS = 0;
    public static final int WEBVIEW = 1;
    private ProgressDialog mProgressDialog;
    /**
     * Message codes for mUIHandler. Worker threads get their Message from obtainMessage with one
     * of these codes, and handleMessage switches on it to choose how msg.obj is read.
     */
    private static final int WHAT_DID_LOAD_DATA= 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_PINGJIA = 2;
	private static final int WHAT_DID_EXPERT= 3;
	private static final int WHAT_DID_NEWS= 4;
	
	
	/**
	 * Page state shared between the intent, the worker threads and the template. Most values come
	 * from the intent extras. jiaotongzhinan, weburl, keshi, shifouyibao, hospdescription, adurl,
	 * lng and lat are set only after the detail reply is handled. pingjiainfo and expertinfo hold
	 * HTML fragments that loadwebview inserts into the template.
	 */
	private String id,hospname,hosplevel,leixing,yewuleixing,
	province,city,smallpic, shangwutongurl,zhiding,
	isvip,jiaotongzhinan,weburl,shifouyibao,hospdescription,
	pingjia,adurl,pingjiainfo,expertinfo,lng,lat;
	private String addr,tel,keshi;
	
	/**
	 * URL separators (query start, path slash, parameter joiner) that every request URL in this
	 * class is built from.
	 */
	private String wenhao= "?",  xiegang= "/", andhao="&";
	
	/**
	 * Counts start at "0" and are replaced by the server's pingjiaCount and totalCount.
	 * pingjiamore parses pjcount, and loadwebview puts it into [PJCOUNT].
	 */
	private String pjcount="0", newscount="0";
	/**
	 * Filled in handleMessage on the main thread, in the same order as the expert(i) links, so
	 * index i in the page picks expertarr.get(i) in expertdetail. newsarr follows the same rule
	 * for news(i) and newsdetail.
	 */
	List<MapListHospexpert> expertarr = new ArrayList<MapListHospexpert>();
	List<MapListNews> newsarr = new ArrayList<MapListNews>();
	private String newsinfo;
	TextView txtback,txtheader;
    WebView mWebView;
    WebView webdetail;
    private Handler mHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
        setContentView(R.layout.hospdetail);
        
        // The application object holds process-wide values that other screens also read. Each null
        // value is filled with a default, so this page works even when it is the first screen
        // opened in the process.
        GlobalApp gla= (GlobalApp) getApplicationContext();
    	
    	try{    		
    		// Screen size is recorded only when the city global is still null. loadwebview later
    		// compares the stored width against its template thresholds.
    		if(gla.getGcity()==null){
    			DisplayMetrics dm = new DisplayMetrics();
    		    getWindowManager().getDefaultDisplay().getMetrics(dm);    			
    			gla.setGscreenwidth(dm.widthPixels);
    			gla.setGscreenheight(dm.heightPixels);	    			
    			gla.setGcity("");			
    		}
    		if(gla.getGprovince()==null){
    			gla.setGprovince("");			
    		}  		
    		
    		if(gla.getGhospname()==null){
    			gla.setGhospname("");			
    		}
    		// An empty department global is taken to mean the app state was never set up. In that
    		// case the device id is stored with dashes and spaces removed, because it is sent as a
    		// plain query value in later requests. The refresh tag and list positions are reset to
    		// zero at the same time.
    		if(gla.getGkeshi()==null){
    			gla.setGkeshi("");
	    		String deviceId=Installation.id(this).replaceAll("-","").replaceAll(" ","");
	    		gla.setDeviceid(deviceId);   			
    			gla.setHomerefreshtag(0);     			
    			gla.setGposition("0");
				gla.setGfavposition("0");
				gla.setGzixunposition("0");    			
    		}
    		
    	}catch(Exception ex){}
        // All basic fields come from the caller's extras. Fields that are not passed stay null
        // until the detail reply fills them.
        Bundle localBundle= getIntent().getExtras();
        id=localBundle.getString("id");
        hospname=localBundle.getString("hospname");
        hosplevel=localBundle.getString("hosplevel");
        leixing=localBundle.getString("leixing");
        yewuleixing=localBundle.getString("yewuleixing");
        province=localBundle.getString("province");
        city=localBundle.getString("city");
        shangwutongurl=localBundle.getString("shangwutongurl");
        smallpic=localBundle.getString("smallpic");
        zhiding=localBundle.getString("zhiding");
        isvip=localBundle.getString("isvip");
        pingjia=localBundle.getString("pingjia");
        addr=localBundle.getString("addr");
        tel=localBundle.getString("tel");
        // Starting the fragments as empty strings lets the first render replace [DTAG18] and
        // [DTAG19] with nothing before the expert and news replies arrive.
        expertinfo="";
        newsinfo="";
                
		txtback=(TextView)findViewById(R.id.imgfanhuiid);
		txtback.setOnClickListener(new OnClickListener(){
        @Override
        public void onClick(View arg0) {
      	  finish();
        }
		});		
      
        txtheader=(TextView)findViewById(R.id.toptxtid);		
		txtheader.setText(hospname);
		
        // The spinner stays up until loadwebview dismisses it after the first render, or until
        // onPause or a handler exception dismisses it.
        mProgressDialog = new ProgressDialog(HospDetailActivity.this,R.style.dialog); 
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("正在加载，请稍候...");
		mProgressDialog.show();

        // JavaScript must be on for the template's onclick handlers and the detailui bridge to
        // work. Zoom is enabled so long text can be enlarged.
        webdetail=(WebView) this.findViewById(R.id.webid);       
        WebSettings webSettings =webdetail.getSettings();
        webSettings.setJavaScriptEnabled(true);	
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webdetail.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webdetail.requestFocus();
        // 页面脚本只能调用模板里用到的方法
        webdetail.addJavascriptInterface(new Object(){
        	public void startZixun(){HospDetailActivity.this.startZixun();}
        	public void expertdetail(int flag){HospDetailActivity.this.expertdetail(flag);}
        	public void newsdetail(int flag){HospDetailActivity.this.newsdetail(flag);}
        	public void startTel(){HospDetailActivity.this.startTel();}
        	public void mapview(){HospDetailActivity.this.mapview();}
        	public void gotoweb(){HospDetailActivity.this.gotoweb();}
        	public void pingjia(){HospDetailActivity.this.pingjia();}
        	public void pingjiamore(){HospDetailActivity.this.pingjiamore();}
        },"detailui");
        
        // Starts the chain of fetches. Reviews, news and experts are fetched only after this
        // detail reply has been handled.
        loadDataDetail(); 

		// Records a visit with tag "0". startZixun and the call dialog record the same hospital
		// with tag "1".
		submitzixun(id,hospname,"0");
		

        ImageView imgfav=(ImageView) this.findViewById(R.id.detail_botom_fav);		
		imgfav.setOnClickListener( new OnClickListener(){
		  
 
		    public void onClick(View v){	
	        	// Favorites are stored in the app's local SQLite file. The database is opened on
	        	// each tap and closed on both the normal path and the exception path.
	        	DBHelper dbHelper=new DBHelper(HospDetailActivity.this,"/data/data/com.lansano.app.android.maleaskdoc/data/iaskdocnew.db");
	    		SQLiteDatabase db=dbHelper.getWritableDatabase();
	    		Cursor c=null;
	    		try
	    		{
	    			String[] args={HospDetailActivity.this.hospname};
	    			c=db.rawQuery("SELECT objectname FROM favorite WHERE objectname= ? ", args);
	    			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	    			 
	    			sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
	    			 
	    			String nowdt = sDateFormat.format(new java.util.Date());		    			 
	    			// Rows are matched by hospital name, not id, so a hospital already saved under
	    			// the same name is not inserted twice. The success toast shows either way.
	    			if(c.getCount()==0){
	    				db.execSQL("INSERT INTO favorite(oid,objectname,objectType,favoriteName,createTime) VALUES(?,?,'1','医院',?)",
	    						new Object[]{HospDetailActivity.this.id,HospDetailActivity.this.hospname,nowdt});
	    			}
	  
	    			c.close();
	    			db.close();
	    			toastr("添加收藏成功！");
	    		} catch (Exception ex){if(c!=null)c.close();db.close();}
		    }
		});

        
        ImageView imgshare=(ImageView) this.findViewById(R.id.detail_botom_share);
        imgshare.setOnClickListener( new OnClickListener(){


            public void onClick(View v){
                // The share text combines the app name, the R.string.appu link and the hospital
                // name. It is set on the shared gla.mController before the WeChat and
                // WeChat-moments targets are configured and the share panel opens.
                String sharestr= "嗨，我通过\""+getString(R.string.app_name)+"\"APP "+getString(R.string.appu)+" 关注了医院："+hospname;            	
     	        gla.mController.setShareContent(sharestr);

     	    	String contentUrl =getString(R.string.appu);
	 	    	
	 	      	gla.mController.getConfig().supportWXPlatform(HospDetailActivity.this,gla.appID, contentUrl);
	 	      	gla.mController.getConfig().supportWXCirclePlatform(HospDetailActivity.this,gla.appID, contentUrl);

	 	        gla.mController.openShare(HospDetailActivity.this, false); 	
    
            }
        });

	}
	
	private void toastr(String str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Does a blocking HTTP GET and returns the whole body decoded as UTF-8. It must run off the
	 * main thread, as every caller here does. Network errors are logged and rethrown, and the
	 * stream is closed in finally.
	 */
	public String getHttpContent(String htmlUrl) throws IOException, InterruptedException{
		
		InputStream is = null;
		
		    int count = 0;
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{
				
				URL url = new URL(htmlUrl);
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				// The connect and read limits are each 20000 ms, so a stalled server fails a fetch
				// within about 20 seconds per phase instead of hanging the worker thread.
				urlConn.setConnectTimeout(20000);
				urlConn.setReadTimeout(20000);
				is = urlConn.getInputStream();

			    // The body is copied in 512-byte chunks until read returns -1. Decoding happens
			    // once at the end, so a multi-byte character split across chunks is still decoded
			    // correctly.
			    byte buf[] = new byte[512];
			    while (true) {
			        int ch = is.read(buf);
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
			        if( is != null ){
			            is.close();
			        }			
		        }
		 return new String(baos.toByteArray(),"UTF-8"); 
	}	
	
	/**
	 * Logs a consultation event twice on a background thread. First it inserts a row into the
	 * local zixuninfo table with a GMT+8 timestamp, then it sends the same hospital id and tag to
	 * the server. The second step runs even if the insert fails.
	 */
	private void submitzixun(final String hid,final String hname,final String zixuntag){
		Thread thread=new Thread(new Runnable(){
			@Override
			public void run() {
				
		    	DBHelper dbHelper=new DBHelper(HospDetailActivity.this.getApplicationContext(),"/data/data/com.lansano.app.android.maleaskdoc/data/iaskdocnew.db");
		    	SQLiteDatabase db=dbHelper.getWritableDatabase();
		    		    	
		    	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	    			 
		    	sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		    			 
		    	String nowdt = sDateFormat.format(new java.util.Date());
		    	try{
		    		// Bound parameters keep the hospital name and id out of the SQL text itself.
		    		db.execSQL("INSERT INTO zixuninfo(oid,zixunleibie,zixuntime,zixunyiyuan) values(?,?,?,?)",
		    				new Object[]{hid,zixuntag,nowdt,hname});	    			
		    		db.close();
		    	}catch(Exception ex){db.close();}  
		    	
					String getstr= xiegang+getString(R.string.u1)+ xiegang+getString(R.string.ss10)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
					GlobalApp gla= (GlobalApp) getApplicationContext();
					if(gla.getGkeshi()==null){
						gla.setGkeshi("");
					}
					// Query parameters are the device id, hospital id, URL-encoded department and
					// zixuntag. An empty department is sent as an empty value without encoding.
					String url=getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr+wenhao
					+getString(R.string.pp1)+gla.getDeviceid()+andhao
					+getString(R.string.pp13)+hid+andhao
					+getString(R.string.pp7)+(gla.getGkeshi().equals("")?"":URLEncoder.encode(gla.getGkeshi()))+andhao
					+getString(R.string.pp14)+zixuntag;	
		        try {		        	
					getHttpContent(url);

				} catch (IOException e) {
					  e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		});
		thread.start();  
	}	


    /**
     * Fetches reviews for this hospital id and turns each row into a comment block of HTML. It
     * sends WHAT_DID_REFRESH with that HTML; the string is empty when the request or parsing fails
     * or when there are no rows. pjcount is updated as a side effect.
     */
    private void loadDataPingjia(){
        	Thread thread=new Thread(new Runnable(){
			@Override
			public void run() {

	        	// The message is taken before the network call, so one message is always sent,
	        	// even after a failure, and the page still renders.
	        	Message m =mUIHandler.obtainMessage(WHAT_DID_REFRESH);
	        	String hosppingjia="";
				String getstr= xiegang+getString(R.string.u1)+ xiegang+getString(R.string.ss7)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
				String url=getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr+wenhao
				+getString(R.string.pp10)+id;	
		        try {
					String codestring =getHttpContent(url);
					if (codestring!=null){
						// A leading U+FEFF byte-order mark would make JSONObject reject the body,
						// so it is stripped first. The other loaders do the same.
						if (codestring.startsWith("\ufeff")) {
							codestring = codestring.substring(1);
						}
					}					
					JSONObject jsonObject;									
					jsonObject = new JSONObject(codestring);
					pjcount= jsonObject.getString("pingjiaCount");
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {

				        JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				        // Keeps characters 2 to 9 of pingjiatime. For a value starting
				        // "yyyy-MM-dd" that is the two-digit year, month and day.
				        String pjtime=jsonObject2.getString("pingjiatime").substring(2, 10);
				        // Server text is HTML-escaped before being joined into the page, so markup
				        // in a review shows as text instead of changing the template.
				        hosppingjia=hosppingjia+"<div class=\"comments\"><p class=\"con\">"+TextUtils.htmlEncode(jsonObject2.getString("pingjianeirong"))+"</p>";
				        hosppingjia=hosppingjia+"<p class=\"score\">服务:&nbsp;<em>"+TextUtils.htmlEncode(jsonObject2.getString("fuwudengji"))
				        +"</em>&nbsp;&nbsp;技术:&nbsp;<em>"+TextUtils.htmlEncode(jsonObject2.getString("zhuanjiadengji"))
				        +"</em>&nbsp;&nbsp;价格:&nbsp;<em>"+TextUtils.htmlEncode(jsonObject2.getString("xiaofeijiagedengji"))
				        +"</em><span class=\"date\">"+TextUtils.htmlEncode(pjtime)+"</span></p></div>";

					}
		        } catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
				}catch (InterruptedException e) {
					e.printStackTrace();
				}  
		        m.obj =hosppingjia;
            	mUIHandler.sendMessage(m);
			}			
		});
		thread.start();  
	}	
    /**
     * Fetches this hospital's experts into a list of MapListHospexpert and sends it as
     * WHAT_DID_EXPERT. The list is empty on a network or JSON failure, and rows already parsed
     * before a JSON error are kept.
     */
    private void loadDataExperts(){
    	Thread thread=new Thread(new Runnable(){
			@Override
			public void run() {
				ArrayList<MapListHospexpert> listItem=new ArrayList<MapListHospexpert>();
	        	Message m =mUIHandler.obtainMessage(WHAT_DID_EXPERT);
				String getstr= xiegang+getString(R.string.u1)+ xiegang+getString(R.string.ss41)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
				String url=getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr+wenhao	+getString(R.string.pp10)+id;
				JSONObject jsonObject,jsonObject2; 
		        try {
					String codestring =getHttpContent(url);
					if (codestring!=null){
						if (codestring.startsWith("\ufeff")) {
							codestring = codestring.substring(1);
						}
					}
										
					jsonObject = new JSONObject(codestring);
					
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {

				        jsonObject2 = (JSONObject) jsonArray.opt(i);
				        
				        MapListHospexpert map=new MapListHospexpert(				        		 
				        		jsonObject2.getString("id"),
				        		jsonObject2.getString("expertname"),
				        		jsonObject2.getString("hospname"),
        		                jsonObject2.getString("zhicheng"),
        		                jsonObject2.getString("zhichengtag"),
				        		jsonObject2.getString("keshi"),
				        		jsonObject2.getString("zhiliaojibing"),
								jsonObject2.getString("shanchang"),
								jsonObject2.getString("pageurl")	
								);
						listItem.add(map);
					}
		        } catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					
				}catch (InterruptedException e) {
					e.printStackTrace();
				}		
		        // An empty list is still sent, so the handler clears expertarr and the page keeps
		        // its current expert section.
		        m.obj =listItem;
		        
            	mUIHandler.sendMessage(m);
			}  
    	});
		thread.start(); 
    }
	
    /**
     * Fetches the hospital's news list and the total count the same way as loadDataExperts, then
     * sends WHAT_DID_NEWS with a possibly empty list of MapListNews.
     */
    private void loadDataNews(){
    	Thread thread=new Thread(new Runnable(){
			@Override
			public void run() {
				ArrayList<MapListNews> listItem=new ArrayList<MapListNews>();
	        	Message m =mUIHandler.obtainMessage(WHAT_DID_NEWS);
				String getstr= xiegang+getString(R.string.u1)+ xiegang+getString(R.string.ss43)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
				String url=getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr+wenhao
				+getString(R.string.pp10)+id;	
				JSONObject jsonObject,jsonObject2;
		        try {
					String codestring =getHttpContent(url);
					if (codestring!=null){
						if (codestring.startsWith("\ufeff")) {
							codestring = codestring.substring(1);
						}
					}						
					jsonObject = new JSONObject(codestring);
					// newscount is read before rows. If the rows key is missing, the count is
					// still updated and the list stays empty.
					newscount= jsonObject.getString("totalCount");
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
				        jsonObject2 = (JSONObject) jsonArray.opt(i);
				        MapListNews map=new MapListNews(				        		 
				        		jsonObject2.getString("id"),
								jsonObject2.getString("typeid"),
								jsonObject2.getString("typename"),
								jsonObject2.getString("title"),
								jsonObject2.getString("keywords"),
								jsonObject2.getString("shorttitle"),
								jsonObject2.getString("description"),
								jsonObject2.getString("money"),
								jsonObject2.getString("writer"),
								jsonObject2.getString("pubdate"),
								jsonObject2.getString("click"),
								jsonObject2.getString("pinglun"),
								jsonObject2.getString("smallpic"),
								jsonObject2.getString("province"),
								jsonObject2.getString("city"),
								jsonObject2.getString("status")
								);
						listItem.add(map);
					}
		        } catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {				
				}catch (InterruptedException e) {
					e.printStackTrace();
				}		
		        m.obj =listItem;		        
            	mUIHandler.sendMessage(m);
			}  
    	});
		thread.start(); 
    }
	/**
	 * Fetches the hospital's extended detail. Only the first row of rows is used. A missing row, a
	 * parse error or a network error leaves hospmap null, and the handler treats null as a load
	 * failure.
	 */
	private void loadDataDetail(){	
		Thread thread=new Thread(new Runnable(){
			@Override
			public void run() {
				MapListImageAndText hospmap=null;
		        	Message m =mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);	
					String getstr= xiegang+getString(R.string.u1)+ xiegang+getString(R.string.ss21)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
					String url=getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr+wenhao
					+getString(R.string.pp10)+id;	
					JSONObject jsonObject,jsonObject2; 
			        try {
						String codestring =getHttpContent(url);
						if (codestring!=null){
							if (codestring.startsWith("\ufeff")) {
								codestring = codestring.substring(1);
							}
						}						
						jsonObject = new JSONObject(codestring);
						JSONArray jsonArray = jsonObject.getJSONArray("rows");
				        // opt(0) returns null for an empty array. The getString call that follows
				        // then throws a NullPointerException, which the catch below turns into a
				        // null result.
				        jsonObject2 = (JSONObject) jsonArray.opt(0);				        
				        hospmap=new MapListImageAndText(				        		 
				        		jsonObject2.getString("id"),
								jsonObject2.getString("jiaotongzhinan"),
								jsonObject2.getString("weburl"),
								jsonObject2.getString("keshi"),
								jsonObject2.getString("shifouyibao"),
								jsonObject2.getString("hospdescription"),
								jsonObject2.getString("adurl"),
								jsonObject2.getString("lng"),
								jsonObject2.getString("lat")
								);
			        } catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						
					}catch (NullPointerException e) {
					}catch (InterruptedException e) {
						e.printStackTrace();
					}		
			        m.obj =hospmap;
	            	mUIHandler.sendMessage(m);
			}
			
		});
		thread.start();  
	}
	   /**
	    * Created in a field initializer, before onCreate runs. That binds it to the main thread's
	    * looper, so every field write and WebView call in handleMessage runs on the UI thread,
	    * whatever thread sent the message.
	    */
	   private Handler mUIHandler=new Handler()
	   {
		   public void handleMessage(Message msg){			   
			   try{
			   switch(msg.what){
			   		// The detail reply copies its values into the activity fields. A null reply
			   		// only shows a network toast. Either way the follow-up fetches start, so
			   		// reviews and news are still requested.
			   		case WHAT_DID_LOAD_DATA:
			   			if (msg.obj!=null){
			   				try{
						        MapListImageAndText hospmap=(MapListImageAndText)msg.obj;
								jiaotongzhinan=hospmap.getJiaotongzhinan();
								weburl=hospmap.getWeburl();
								keshi=hospmap.getKeshi();								
								shifouyibao=hospmap.getShifouyibao();								
								hospdescription=hospmap.getHospdescription();	
								adurl=hospmap.getAdurl();
								lng= hospmap.getLng();
								lat= hospmap.getLat();
			   				}catch(Exception ex){}
			   			}
			   			else toastr("加载失败，请检查网络连接");
			   			loadDataPingjia();	
			   			loadDataNews();	
			   			// Experts are fetched only when an online-consultation URL was passed in.
			   			// Otherwise expertinfo stays empty and that section renders blank.
			   			if(shangwutongurl!=null&&!shangwutongurl.equals("")){
				   			loadDataExperts();	
			   			}
			   			else expertinfo="";	
			   			break;
			   		// Stores the review HTML, then renders the page.
			   		case WHAT_DID_REFRESH:				   		
			   			if (msg.obj!=null){
			   				try{
			   					pingjiainfo=(String)msg.obj;
			   					loadwebview();
			   				}catch(Exception ex){}
			   			}
			   			loadwebview();
			   			break;
			   		case WHAT_DID_PINGJIA:	
				   		if (msg.obj!=null){
			   				String res=(String)msg.obj;
			   				if (res.equals("ok")){
						   		Toast.makeText(HospDetailActivity.this.getBaseContext(),"感谢您的评价，系统审核后会自动显示！",  
						   		Toast.LENGTH_SHORT).show();
			   				}
		   				}
				   		break;
			   		case WHAT_DID_EXPERT:	
			   			if (msg.obj!=null){
			   				// A new expert reply replaces the whole list, so indexes from a
			   				// previous render are never mixed with new ones.
			   				expertarr.clear();
			   				ArrayList<MapListHospexpert> templist=(ArrayList<MapListHospexpert>)msg.obj;
			   				Iterator iterator = templist.iterator();
			   				expertinfo="";  
			   				
			   				// An empty list leaves expertinfo empty but does not re-render. The
			   				// page keeps whatever was drawn before.
			   				if (templist.size()>0){
			   					int i= 0;
					   			while (iterator.hasNext()) {
					   				MapListHospexpert hash= (MapListHospexpert) iterator.next();
					   				expertarr.add(hash);
					   				// Each photo URL is built from R.string.appu,
					   				// R.string.appename, R.string.ss42 and the expert's pageurl.
					   				String picurl=getString(R.string.appu)+xiegang+getString(R.string.appename)+xiegang+getString(R.string.ss42)+xiegang+hash.getPageurl();					   				
					   				String shanchang= hash.getShanchang();					   				
					   				// Specialty text longer than 40 characters keeps its first 39
					   				// and gets "...". A 50-character text becomes 39 characters
					   				// plus "...".
					   				if (shanchang.length()>40){shanchang=shanchang.substring(0, 39)+"...";}	
					   				String zhicheng= hash.getZhicheng();
					   				// A title longer than 5 characters keeps its first 4 and gets
					   				// "...". A 7-character title shows 4 characters plus "...".
					   				if (zhicheng.length()>5){zhicheng=zhicheng.substring(0, 4)+"...";}					   				
					   				// i is the position of this expert in expertarr. The same i is
					   				// passed to expert() in both links, so the picture and the
					   				// name open the same detail screen.
					   				expertinfo=expertinfo+
					   				"<div class=\"doctor\"> <div class=\"dpic\">" +
					   				"<a href=\"javascript:void(0);\" onclick=\"javascript:expert("+String.valueOf(i)+");\" >" +
					   				"<img width=\"80\" height=\"96\" src=\""+TextUtils.htmlEncode(picurl)+"\" /></a>" +
					   						"</div>" +
					   				"<div class=\"dinfo\"><a href=\"javascript:void(0);\" style=\"color:black;\" " +
					   				"onclick=\"javascript:expert("+String.valueOf(i)+");\" >"+
					   				"<h2>"+TextUtils.htmlEncode(hash.getExpertname()+" "+zhicheng)+"</h2>\t<p>擅长："+TextUtils.htmlEncode(shanchang)+"</p></a></div>\t" +
					   				"<div class=\"dbtn\"><a href=\"#\" onclick=\"javascript:zixun();\" >立即咨询</a></div>" +		
					   				"</div>";					   				
					   				i=i+1;
					   			}							
					   			loadwebview();
			   				}  
				   		}else
				   			expertarr.clear();
				   		break;
			   		case WHAT_DID_NEWS:	
			   			if (msg.obj!=null){
			   				newsarr.clear();
			   				ArrayList<MapListNews> templist=(ArrayList<MapListNews>)msg.obj;
			   				Iterator iterator = templist.iterator();
			   				newsinfo="";  
			   				if (templist.size()>0){
			   					int i= 0;
			   					// The section wrapper is opened only when there is at least one
			   					// item, and closed after the loop.
			   					newsinfo="<div class=\"yyinfo\"> <div class=\"yytitle\"></div><ul>";				   					
					   			while (iterator.hasNext()) {
					   				MapListNews hash= (MapListNews) iterator.next();
					   				newsarr.add(hash);				   								   				
					   				String pubdate= hash.getPubdate();
					   				// A pubdate longer than 10 characters keeps characters 5 to 9.
					   				// For a "yyyy-MM-dd ..." value that is the month and day.
					   				if (pubdate.length()>10){pubdate=pubdate.substring(5, 10);}
					   				newsinfo=newsinfo+
		   				"<li><a href=\"javascript:void(0);\" onclick=\"javascript:news("+String.valueOf(i)+");\" "+">"+TextUtils.htmlEncode(hash.getTitle())+"</a><span class=\"date\">"+TextUtils.htmlEncode(pubdate)+"</span></li>";				
					   				i=i+1;
					   			}	
					   			newsinfo=newsinfo+"</ul></div>";
					   			loadwebview();
			   				}  
				   		}
			   			else newsarr.clear();
				   		break;
			   }
			   }catch(Exception ex){mProgressDialog.dismiss();}
				super.handleMessage(msg);
		   }
	   };
	   
	   /**
	    * Rebuilds the whole page from the current field values each time it is called. It is
	    * called once for reviews, once for experts and once for news, in whatever order the
	    * replies arrive. Each call re-reads the template, replaces its placeholders and reloads
	    * the WebView.
	    */
	   public void loadwebview(){	
			String prompt = "";
			AssetManager assetManager = this.getApplicationContext().getResources()
				.getAssets();
			try {		        	
					InputStream inputStream;		        		
			        GlobalApp gla= (GlobalApp) this.getApplicationContext();
			        // All three width branches open the same template asset.
			        if (gla.getGscreenwidth()>700){								        		
				        inputStream = assetManager.open("detail_template_320.html");
					}
			        else{
			        	if (gla.getGscreenwidth()>470&&gla.getGscreenwidth()<720){
			        		inputStream = assetManager.open("detail_template_320.html");
			        	}
			        	else{
			        		inputStream = assetManager.open("detail_template_320.html");
	
			        	}
			        }	
					// Reads the whole asset in one call, using available() as the size. The bytes
					// are decoded with the platform default charset.
					byte[] buffer=new byte[inputStream.available()];
					inputStream.read(buffer); 
					prompt = new String(buffer);
					inputStream.close();
				}
	 		 catch (IOException e) {
					Log.e("load html", "Couldn't open news_template.html", e);
			}
			// String.replace swaps every occurrence of each placeholder, so a tag used several
			// times in the template is filled everywhere.
			String htmlinfo=prompt.replace("[DTAG1]",hospname);
			htmlinfo=htmlinfo.replace("[DTAG2]", hosplevel);
			htmlinfo=htmlinfo.replace("[DTAG3]", shifouyibao);
			// For the cities in this list, only the city is shown. For any other city, the
			// province is put in front of it.
			String zhixiashi="北京市,上海市,天津市,重庆市,香港特别行政区,澳门特别行政区";
			if (zhixiashi.indexOf(city)>-1)
				htmlinfo=htmlinfo.replace("[DTAG4]", city);
			else
				htmlinfo=htmlinfo.replace("[DTAG4]", province+" "+city);
			
			htmlinfo=htmlinfo.replace("[DTAG6]", addr);
			htmlinfo=htmlinfo.replace("[DTAG7]", jiaotongzhinan);
			htmlinfo=htmlinfo.replace("[DTAG5]", weburl);
			htmlinfo=htmlinfo.replace("[DTAG8]", tel);
			htmlinfo=htmlinfo.replace("[DTAG9]", keshi);
			String tempbody=hospdescription;
			// The short summary keeps the first 59 characters when the description is longer than
			// 60. The full text still goes into [DTAG10].
			if (tempbody.length()>60) tempbody=tempbody.substring(0, 59);
			htmlinfo=htmlinfo.replace("[DTAG15]", tempbody);					
			htmlinfo=htmlinfo.replace("[DTAG10]", hospdescription);
			htmlinfo=htmlinfo.replace("[DTAG11]", pingjiainfo);
			htmlinfo=htmlinfo.replace("[DTAG18]", expertinfo);
			htmlinfo=htmlinfo.replace("[DTAG19]", newsinfo);
			String picurl=getString(R.string.appu)+xiegang+getString(R.string.appename)+xiegang+getString(R.string.ss22)+xiegang+smallpic;										
			htmlinfo=htmlinfo.replace("[DTAG12]", picurl);	
			htmlinfo=htmlinfo.replace("[PJCOUNT]", pjcount);	
			if (shangwutongurl!=null&&!shangwutongurl.equals(""))
				htmlinfo=htmlinfo.replace("[ZIXUNTAG]", "在线咨询");
			else
				htmlinfo=htmlinfo.replace("[ZIXUNTAG]", "专家门诊");
			// The overall rating pingjia is treated as a 0–10 score. If it fails to parse, it
			// stays 0.0.
			Double zonghepjrate = 0.0;
			try{
				zonghepjrate = Double.parseDouble(pingjia);
			}catch(Exception ex){}
			
			
			// Star k (1 to 5) gets "1" when the rating is at least 2k, "3" when it is above 2k-2,
			// and "2" otherwise. For a rating of 5.0, stars 1 and 2 get "1", star 3 gets "3", and
			// stars 4 and 5 get "2".
			if (zonghepjrate>=2) htmlinfo=htmlinfo.replace("[PJ1]", "1"); else{
				if (zonghepjrate>0) htmlinfo=htmlinfo.replace("[PJ1]", "3");
				else	htmlinfo=htmlinfo.replace("[PJ1]", "2");
			}
			if (zonghepjrate>=4) htmlinfo=htmlinfo.replace("[PJ2]", "1"); else{
				if (zonghepjrate>2) htmlinfo=htmlinfo.replace("[PJ2]", "3");
				else htmlinfo=htmlinfo.replace("[PJ2]", "2");
			}			
			if (zonghepjrate>=6) htmlinfo=htmlinfo.replace("[PJ3]", "1"); else{
				if (zonghepjrate>4) htmlinfo=htmlinfo.replace("[PJ3]", "3");
				else	htmlinfo=htmlinfo.replace("[PJ3]", "2");}
			if (zonghepjrate>=8) htmlinfo=htmlinfo.replace("[PJ4]", "1"); else{
				if (zonghepjrate>6) htmlinfo=htmlinfo.replace("[PJ4]", "3");
				else	htmlinfo=htmlinfo.replace("[PJ4]", "2");}			
			if (zonghepjrate>=10) htmlinfo=htmlinfo.replace("[PJ5]", "1"); else{
				if (zonghepjrate>8) htmlinfo=htmlinfo.replace("[PJ5]", "3"); 
				else	htmlinfo=htmlinfo.replace("[PJ5]", "2");}			
			// The asset base URL lets relative links in the template, such as stylesheets and
			// images, resolve to files in assets.
			webdetail.loadDataWithBaseURL("file:///android_asset/",htmlinfo, "text/html", "utf-8",null);
			// Dismissing on every render is harmless after the first time, because the spinner is
			// already gone.
			mProgressDialog.dismiss();									   
	   }

	   
	   /**
	    * With a consultation URL, opens SwtActivity on that URL and logs a tag "1" event. Without
	    * one, it opens the hospital's department list instead and logs nothing.
	    */
	   public void startZixun(){
		   if (shangwutongurl!=null&&!shangwutongurl.equals("")){
			   Bundle bundle=new Bundle();//实例Bundle类
			   bundle.putString("title", hospname);
			   bundle.putString("url", shangwutongurl);
			   bundle.putString("hospid", id);
			   Intent mIntent=new Intent(HospDetailActivity.this,SwtActivity.class);
			   mIntent.putExtras(bundle);
			   startActivity(mIntent); 
			   submitzixun(id,hospname,"1");
		   }
		   else {
	        Bundle bundle=new Bundle();//实例Bundle类
	        bundle.putString("hospid", id);
	        bundle.putString("hospname",hospname);                 
	        Intent intent=new Intent(HospDetailActivity.this,HospkeshilistActivity.class);
	        intent.putExtras(bundle);
	        startActivity(intent);
		   }
	   }
	   /**
	    * flag is the index that the page passed to expert(i). An out-of-range index is caught and
	    * logged instead of opening a screen.
	    */
	   public void expertdetail(final int flag){
	        try{
	        MapListHospexpert map=expertarr.get(flag);
	    	GlobalApp gla= (GlobalApp) getApplicationContext();
	    	// The selected expert's id is also stored globally before the detail screen opens.
	    	gla.setGhospexpertpos(map.getId());
            Bundle bundle=new Bundle();
            bundle.putString("id", map.getId());
            bundle.putString("expertname",map.getExpertname());
            bundle.putString("hospname",map.getHospname());
            bundle.putString("zhicheng",map.getZhicheng());
            bundle.putString("zhichengtag",map.getZhichengtag());
            bundle.putString("keshi",map.getKeshi());
            bundle.putString("zhiliaojibing",map.getZhiliaojibing());    
            Intent intent=new Intent(HospDetailActivity.this,HospExpertdetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);	    	
	        }catch (Exception ex){
	            Log.v("news to detail：",ex.getMessage());
	        }	    
	   }
	   /**
	    * Resolves flag against newsarr just as expertdetail does. "FromNM" set to "NO" is passed
	    * on to NewsDetailActivity.
	    */
	   public void newsdetail(final int flag){
	        try{
	        MapListNews map=newsarr.get(flag);
	    	GlobalApp gla= (GlobalApp) getApplicationContext();
	    	gla.setGnewspos(map.getId());
            Bundle bundle=new Bundle();
            bundle.putString("id", map.getId());
            bundle.putString("typeid", map.getTypeid());
			bundle.putString("typename",map.getTypename());
        	bundle.putString("FromNM", "NO");
            Intent intent=new Intent(HospDetailActivity.this,NewsDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
	        }catch (Exception ex){
	            Log.v("news to detail：",ex.getMessage());
	        }	    
	   }
	   
	 /**
	  * Dashes are removed from the number for the dial URI. The dialog title still shows tel in
	  * its original form.
	  */
	 public void startTel() {
		String telstr=tel.replaceAll("-", "");		
		String[] telArgs={telstr}; 		
        AlertDialog teldialog=new AlertDialog.Builder(this).setTitle("拨打电话："+tel).setPositiveButton("确定",
            new DialogInterface.OnClickListener() {         
                @Override  
                public void onClick(DialogInterface dialog, int which) {                            
                	try{
                		// ACTION_CALL dials immediately and needs the call permission. The visit
                		// is logged with tag "1" only after startActivity returns without
                		// throwing.
                		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+telArgs[0]));                	
                		startActivity(intent);   
                		submitzixun(id,hospname,"1");
                	}catch(Exception ex){
                		ex.printStackTrace();
                	}
                    }   
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
         teldialog.show();

	 }	   
	   /**
	    * Opens the hospital website from the detail reply in NaviActivity. Before that reply
	    * arrives, weburl is still null.
	    */
	   public void gotoweb(){
		   Bundle bundle=new Bundle();//实例Bundle类
		   bundle.putString("url", weburl);
		   Intent intent=new Intent(HospDetailActivity.this,NaviActivity.class);
		   intent.putExtras(bundle);
		   startActivity(intent);	        
	   }
	   /**
	    * Opens dialog id 0, which onCreateDialog builds as the rating form.
	    */
	   public void pingjia(){		   
		   showDialog(0);
	   }
	   /**
	    * A pjcount that is missing or not numeric counts as 0. The list screen opens only when the
	    * server reported at least one review.
	    */
	   public void pingjiamore(){
		   int pcount=0;
		   try{pcount= Integer.parseInt(pjcount);}catch(Exception e){}

		   if (pcount>0){
		   Bundle bundle=new Bundle();//实例Bundle类
		   bundle.putString("id", id);
		   bundle.putString("hospname", hospname);
		   Intent intent=new Intent(HospDetailActivity.this,PingjialistActivity.class);
		   intent.putExtras(bundle);
		   startActivity(intent);
		   }
		   else{
			   Toast.makeText(HospDetailActivity.this,"该医院暂无更多评价", Toast.LENGTH_SHORT).show();
		   }
	   }

	   /**
	    * Passes name, address and the detail reply's coordinates to the map screen. Before the
	    * detail reply arrives, lat and lng are null.
	    */
	   public void mapview(){
		   Bundle bundle=new Bundle();//实例Bundle类		   
		   bundle.putString("topname", hospname);
		   bundle.putString("topaddr", addr);
		   bundle.putString("toplat", lat);
		   bundle.putString("toplng", lng);
		   Intent intent=new Intent(HospDetailActivity.this,NearbyMapdetialActivity.class);
		   intent.putExtras(bundle);
		   startActivity(intent);		   
	   }	   
	    /**
	     * Builds the rating dialog. It has three star bars shown as scores out of 10, a comment
	     * box, a submit button and a close button. The dialog is removed, not just dismissed, on
	     * both submit and close, so each showDialog(0) builds a fresh form with cleared bars.
	     */
	    @Override
		protected Dialog onCreateDialog(int id) {
			final Dialog alert = new Dialog(this,R.style.dialog);
	        LayoutInflater inflate = LayoutInflater.from(this);
	        final View linclose = inflate.inflate(R.layout.pingjiaview, null);
	        final RatingBar rbar1 = (RatingBar) linclose.findViewById(R.id.rbar1);
	        final RatingBar rbar2 = (RatingBar) linclose.findViewById(R.id.rbar2);
	        final RatingBar rbar3 = (RatingBar) linclose.findViewById(R.id.rbar3);
	        final TextView txtfengshu1=(TextView) linclose.findViewById(R.id.txtfenshu1);
	        final TextView txtfengshu2=(TextView) linclose.findViewById(R.id.txtfenshu2);
	        final TextView txtfengshu3=(TextView) linclose.findViewById(R.id.txtfenshu3);
	        rbar1.setOnRatingBarChangeListener(new OnRatingBarChangeListener(){
	             @Override  
	             public void onRatingChanged(RatingBar ratingBar,  
	                   float rating, boolean fromUser) { 
	            	 // Stars are doubled to show a score out of 10. For example, 3.5 stars shows
	            	 // "7.0分".
	            	 double r1=rating*2;
	            	 txtfengshu1.setText(Double.toString(r1)+"分");
	             }   
	         });
	        rbar2.setOnRatingBarChangeListener(new OnRatingBarChangeListener(){
	             @Override  
	             public void onRatingChanged(RatingBar ratingBar,  
	                   float rating, boolean fromUser) { 
	 	            double r1=rating*2;
	             	txtfengshu2.setText(Double.toString(r1)+"分");
	             }   
	         });
	        rbar3.setOnRatingBarChangeListener(new OnRatingBarChangeListener(){
	             @Override  
	             public void onRatingChanged(RatingBar ratingBar,  
	                   float rating, boolean fromUser) {
	 	            double r1=rating*2;
	            	 txtfengshu3.setText(Double.toString(r1)+"分");
	             }   
	         });

	        // The hospital id is copied into a final local here. The parameter id of this method
	        // hides the field, and the click listener needs the hospital id.
	        final String hospid=this.id;
	        final ImageView imgsubmit=(ImageView) linclose.findViewById(R.id.imgsubmit);
	        imgsubmit.setOnClickListener( new OnClickListener(){
		    public void onClick(View v) {
			   // The rating is sent as a GET on a worker thread. The reply string, or null on
			   // failure, goes to the handler as WHAT_DID_PINGJIA.
			   Thread thread=new Thread(new Runnable(){
					@Override
					public void run() {
						EditText edtneirong =(EditText) linclose.findViewById(R.id.edtneirong);
						
						String pjneirong=edtneirong.getText().toString().trim();
						// Each score is the star value doubled and sent as a decimal string, e.g.
						// 4.0 stars gives "8.0".
						String r1=Double.toString(rbar1.getRating()*2);
						String r2=Double.toString(rbar2.getRating()*2);
						String r3=Double.toString(rbar3.getRating()*2);
						
						// Non-empty comment text is URL-encoded before it goes into the query.
						// Empty text is sent as an empty value.
						if (pjneirong.equals("")) pjneirong="";
						else pjneirong=URLEncoder.encode(pjneirong);
						
				        GlobalApp gla= (GlobalApp) getApplicationContext();
				        String ideviceid= gla.getDeviceid();	
						
						String getstr= xiegang+getString(R.string.u1)+ xiegang+getString(R.string.ss11)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
						String url=getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr+wenhao
						+getString(R.string.pp1)+ideviceid+andhao
						+getString(R.string.pp13)+hospid+andhao
						+getString(R.string.pp15)+r1+andhao
						+getString(R.string.pp16)+r2+andhao
						+getString(R.string.pp17)+r3+andhao
						+getString(R.string.pp18)+pjneirong;									
			        	Message m =mUIHandler.obtainMessage(WHAT_DID_PINGJIA);
			        	String codestring=null;
				        try {
							codestring =getHttpContent(url);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			            m.obj =codestring;
		            	mUIHandler.sendMessage(m);		
					}				
				});
				thread.start(); 

			   // The form closes and the thanks toast shows right away, before the request thread
			   // finishes.
			   removeDialog(0);
			   Toast.makeText(HospDetailActivity.this.getBaseContext(),"感谢您的评价，系统审核后会自动显示！",  
				Toast.LENGTH_SHORT).show(); 
			}
	        });
	        
	        final ImageView imgclose=(ImageView) linclose.findViewById(R.id.imgclose);
	        imgclose.setOnClickListener( new OnClickListener(){
	        public void onClick(View v) {
	 		   removeDialog(0);
	        }
	        });

	        // The inflated form is added with wrap-content size, so the dialog's size follows the
	        // layout.
	        ViewGroup.LayoutParams params =new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
	                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);	         
	        alert.addContentView(linclose, params);
			return alert;
		}
		

		/**
		 * Reports resume and pause to MobclickAgent analytics, in step with the activity
		 * lifecycle.
		 */
		@Override
		public void onResume() {
		    super.onResume();
		    MobclickAgent.onResume(this);
		}
		@Override
		public void onPause() {
		    super.onPause();
		    MobclickAgent.onPause(this);
		    // Dismissing here keeps the spinner from staying attached to a window the user has
		    // already left.
		    this.mProgressDialog.dismiss();
		}	

		/**
		 * These BaseActivity hooks are left empty, because all view lookup, listeners and setup
		 * happen in onCreate.
		 */
		@Override
		protected void findViewById() {
			
		}

		@Override
		protected void setListener() {
			
		}

		@Override
		protected void init() {
			
		}
}
