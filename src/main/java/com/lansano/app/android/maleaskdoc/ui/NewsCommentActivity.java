/*
 * Shows the comments posted on one news item in a pull-down list, loading them page by page from a
 * JSON web service and letting the user post a new comment from a bottom dialog. Each network call
 * runs on its own background thread and builds its URL from string resources, the device id held
 * in GlobalApp and the news id taken from the launching intent. Results come back as Message
 * objects to mUIHandler, which on the main thread replaces or extends dataArray (the adapter's
 * backing list) and tells the PullDownView that the load has finished. Posting a comment sends a
 * separate request, and when the server answers "ok" the first page is reloaded.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.Installation;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListNewscomment;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListNewscommentAdapter;
import com.lansano.app.android.maleaskdoc.view.PullDownView;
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

public class NewsCommentActivity extends BaseActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener{
		/**
		 * Separators placed between the string-resource pieces of every request URL: the path
		 * slash, the query start and the parameter separator.
		 */
		private String wenhao="?";
		private String xiegang="/";
		private String andhao="&";
		private PullDownView mPullDownView;
		private ListView mListView;
		/**
		 * Message codes that route each background result to its branch in mUIHandler; each worker
		 * thread sends exactly one of them.
		 */
		private static final int WHAT_DID_REFRESH = 1;
	    private static final int WHAT_DID_MORE = 2;
	    private static final int WHAT_DID_LOAD_DATA = 0;
	    private static final int WHAT_DID_PINGJIA = 3;
	    /**
	     * Sent as the page-size parameter of every list request and used by onMore to work out
	     * which page to ask for next.
	     */
	    private static final int PAGE_SIZE = 10;
	    private int curpage=1;
	    /**
	     * newsid and newstype are overwritten from the intent extras in onCreate before any
	     * request is built, so the "0" default never reaches a URL.
	     */
	    private String newsid,newstype="0";
	    private String typename="";
	    MapListNewscommentAdapter mAdapter;
	    /**
	     * Backing list shared with mAdapter. It is only changed inside mUIHandler on the main
	     * thread, but onMore reads its size from a worker thread to pick the next page.
	     */
	    List<MapListNewscomment> dataArray = new ArrayList<MapListNewscomment>();
	    /**
	     * Handles the buttons of the non-cancelable "no network" dialog. The negative button opens
	     * the wireless settings and the positive one just leaves; both finish this activity.
	     */
	    private DialogInterface.OnClickListener cls = new DialogInterface.OnClickListener(){   
	        public void onClick(DialogInterface dialog, int which) {   
	               // 点击'返回'\'打开网络'按钮转向的code。   
	               switch (which){   
		               case DialogInterface.BUTTON_NEGATIVE:
		                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS); 
		                    startActivityForResult(intent,0);
		                    finish();
		                    break;
		               case DialogInterface.BUTTON_POSITIVE: 
		                    finish();
		                    break;
	               }   
	           
	       }

	    };  
	    //创建一个handler用来更新UI，UI只能在主线程中更新
	    private Handler mUIHandler = new Handler()
	    {
	        // Takes either an ArrayList of comments (load, refresh, more) or a result string
	        // (post) from the worker threads. In every list branch the pull view is notified even
	        // when obj is null, so its loading state always ends.
	        public void handleMessage(Message msg)
	        {
	            switch (msg.what)
	            {
	                case WHAT_DID_LOAD_DATA:

	                {
	                	// A null list means the request or the JSON parsing failed, so the rows
	                	// already shown are left untouched.
	                	if(msg.obj!=null){
		                	try{
		                		// The list is cleared before the size check, so an empty first
		                		// page also empties the view, and the adapter is notified in both
		                		// branches.
		                		dataArray.clear();
		                		ArrayList<MapListNewscomment> templist=(ArrayList<MapListNewscomment>)msg.obj;
			                	Iterator<MapListNewscomment> it=templist.iterator();
			    				if(templist.size()>0){
			    					while(it.hasNext()){
			    						MapListNewscomment item=it.next();
										dataArray.add(item);
									}
			    					mAdapter.notifyDataSetChanged();
			    				}
			    				else{
			    					Log.v("newscommlist:","暂无更多评论内容");
			    					mAdapter.notifyDataSetChanged();
			    					Toast.makeText(NewsCommentActivity.this, "暂无更多评论内容！", Toast.LENGTH_SHORT).show();
			    				}
		                	}
		                	catch(Exception e){
		                		
		                	}
	                	}
	                	// Ends the initial-load state of the pull view, whether or not data
	                	// arrived.
	                	mPullDownView.notifyDidLoad();
	                }
	                break;

	                case WHAT_DID_REFRESH:

	                {
	                	if(msg.obj!=null){
		                	try{
		                		dataArray.clear();
		                		ArrayList<MapListNewscomment> templist=(ArrayList<MapListNewscomment>)msg.obj;
			                	Iterator<MapListNewscomment> it=templist.iterator();
			    				if(templist.size()>0){
			    					while(it.hasNext()){
			    						MapListNewscomment item=it.next();
			    						dataArray.add(item);
									}
			    					mAdapter.notifyDataSetChanged();
			    				}
			    				else{
			    					Log.v("newslist:","暂无更多内容");
			    					mAdapter.notifyDataSetChanged();
			    					Toast.makeText(NewsCommentActivity.this, "暂无更多评论内容！", Toast.LENGTH_SHORT).show();
			    				}
		                	}
		                	catch(Exception e){
		                		
		                	}
	                	}
	                    // Ends the pull-to-refresh state; the refreshed page has already replaced
	                    // the old rows above.
	                    mPullDownView.notifyDidRefresh();
	                }
	                break;
	                //开始加载更多
	                case WHAT_DID_MORE:
	                {
	                	// More-loading appends instead of clearing, so earlier pages stay visible;
	                	// an empty page only shows a toast.
	                	if(msg.obj!=null){
		                	try{
		                		ArrayList<MapListNewscomment> templist=(ArrayList<MapListNewscomment>)msg.obj;
			                	Iterator<MapListNewscomment> it=templist.iterator();
			    				if(templist.size()>0){
			    					while(it.hasNext()){
			    						MapListNewscomment item=it.next();
			    						dataArray.add(item);
									}
			    					mAdapter.notifyDataSetChanged();
			    				}
			    				else{
			    					Log.v("hosplist:","暂无更多内容");
			    					Toast.makeText(NewsCommentActivity.this, "暂无更多评论内容！", Toast.LENGTH_SHORT).show();
			    				}
		                	}
		                	catch(Exception e){
		                		
		                	}
	                	}
	                	// Ends the load-more state of the pull view, also after an empty or failed
	                	// page.
	                	mPullDownView.notifyDidMore();
	                }
	                break;
	                // obj is the raw server reply, "short" when the thread rejected the text
	                // itself, or null after a network error. Only "ok" and "short" give feedback;
	                // any other reply is dropped silently.
	                case WHAT_DID_PINGJIA:
	                {
	                	if(msg.obj!=null){
		                	
		                	String relstr=(String)msg.obj;
		                	try{
		                		if(relstr.equals("ok")){
		                			Toast.makeText(NewsCommentActivity.this.getBaseContext(),"评价已提交！",Toast.LENGTH_SHORT).show();
		                			// Reloads the first page so the comment just posted shows up,
		                			// which also scrolls the list back to the top.
		                			loadData();
		                		}
		                		else if(relstr.equals("short")){
		                			Toast.makeText(NewsCommentActivity.this.getBaseContext(),"字数忒少了啊！",Toast.LENGTH_SHORT).show();
		                		}
		                	}
		                	catch(Exception e){
		                		
		                	}
	                	}
	                }
	                break;
	            }
	            super.handleMessage(msg);
	        }

	    };
	    //获取网络返回内容
	    public String getHttpContent(String htmlUrl) throws IOException,InterruptedException {
	        // Performs a blocking GET on the calling thread and returns the whole body as text. It
	        // must therefore only be called from worker threads. Any IOException is rethrown so
	        // the caller can turn it into a null result.
	        URL url = null;  
	        HttpURLConnection urlConn=null;
	        InputStream is = null;//获取返回数据  
	        int count=0;
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        try {  
	            url = new URL(htmlUrl);  
	            urlConn = (HttpURLConnection)url.openConnection();  
	            // Both timeouts are in milliseconds, 20 seconds each, so a dead server fails the
	            // call instead of hanging the thread.
	            urlConn.setConnectTimeout(20*1000);   
	            urlConn.setReadTimeout(20*1000);   
	            is = urlConn.getInputStream();  
	            byte[] buf=new byte[512];
	            // read returns the number of bytes read, or -1 at the end of the stream; a
	            // 1300-byte body arrives as 512, 512 and 276 bytes, then -1.
	            for(;;){
	               int ch= is.read(buf);
	                if(ch==-1)
	                	break;
	                baos.write(buf, 0, ch);
		            count+=ch;
	               
	            }
	        }   
	        catch (MalformedURLException me) {  
	            throw me;
	        }   
	        catch (IOException e) {  
	            e.printStackTrace(); 
	            throw e;
	        }   
	        finally{
	            // The stream is closed on both the success and the failure path before the
	            // exception or the result leaves the method.
	            if(is!=null)
	                is.close();  
	        }
	        // Decoding only after the full body is buffered keeps multi-byte UTF-8 characters that
	        // straddle a 512-byte chunk boundary intact.
	        return new String(baos.toByteArray(),"UTF-8");  
	    }
	    /**
	     * Fetches page 1 on a new thread and posts it as WHAT_DID_LOAD_DATA, which replaces
	     * dataArray. It is called from onCreate and again after a successful post.
	     */
	    public void loadData() {
	    	// Scrolls to the top first, because the rows are about to be replaced by the first
	    	// page again.
	    	mListView.setSelection(0);   
	        new Thread(new Runnable()
	        {
	            public void run()
	            {	String getstr=xiegang+getString(R.string.u1)+xiegang+getString(R.string.ss37)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
		        	ArrayList<MapListNewscomment> listItem=new ArrayList<MapListNewscomment>();
		 	       String codestring=null;
		 	       // The device id is filled in by the GlobalApp setup in onCreate, which runs
		 	       // before the first loadData call.
		 	       GlobalApp gla=((GlobalApp) getApplicationContext());
		 		   String ideviceid=gla.getDeviceid();
		 		   // Base address, slash, application name, endpoint path, then the query: device
		 		   // id, page "1", page size 10 and the news id, joined by "&".
		 		   String url=getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr+wenhao+
		  				  getString(R.string.pp1)+ideviceid+andhao+
		  				  getString(R.string.pp3)+"1"+andhao+
		  				  getString(R.string.pp4)+Integer.toString(PAGE_SIZE)+andhao+
		  				  getString(R.string.pp36)+newsid;
		 	       try {
						codestring = getHttpContent(url);
			           // 处理json数据   
			           JSONObject jsonObject=new JSONObject(codestring);
			           // Each object in "rows" must carry all eight keys read below. If any is
			           // missing, getString throws JSONException, and the whole page becomes null
			           // and is not shown.
			           JSONArray jsonArray = jsonObject.getJSONArray("rows");//获取整个json   
		               for(int i=0;i<jsonArray.length();i++){
		            	   JSONObject jsonObject2= (JSONObject)jsonArray.opt(i);
		            	   
		            	   MapListNewscomment map = new MapListNewscomment(jsonObject2.getString("cid"),jsonObject2.getString("newsid"),jsonObject2.getString("typeid"),jsonObject2.getString("comments"),jsonObject2.getString("dingnums"),jsonObject2.getString("ctime"),jsonObject2.getString("city"),jsonObject2.getString("status"));
		            	   listItem.add(map);    
		               }
					}
					catch ( ClientProtocolException e) {
						e.printStackTrace();
						listItem=null;
					}
					catch ( IOException e) {
						e.printStackTrace();
						listItem=null;
					}
					catch ( JSONException e) {
						listItem=null;
					}
					catch ( InterruptedException e) {
						e.printStackTrace();
					}
		            // Hands the list, or null, to the main thread; exactly one message is sent per
		            // call.
		            Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
		            msg.obj = listItem;
		            mUIHandler.sendMessage(msg);
	            }
	        }).start();
	    }
	    /**
	     * Same request and parsing as loadData, always for page 1, but its result goes through
	     * WHAT_DID_REFRESH so the pull view's refresh state is the one that ends. It does not
	     * reset the scroll position.
	     */
	    @Override
	    public void onRefresh()
	    {
	        new Thread(new Runnable()
	        {
	            public void run()
	            {	
	            	String getstr=xiegang+getString(R.string.u1)+xiegang+getString(R.string.ss37)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
		        	ArrayList<MapListNewscomment> listItem=new ArrayList<MapListNewscomment>();
		       	        String codestring=null;
		 	       GlobalApp gla=((GlobalApp) getApplicationContext());
		 		   String ideviceid=gla.getDeviceid();
		 		  String url=getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr+wenhao+
	  				  getString(R.string.pp1)+ideviceid+andhao+
	  				  getString(R.string.pp3)+"1"+andhao+
	  				  getString(R.string.pp4)+Integer.toString(PAGE_SIZE)+andhao+
	  				  getString(R.string.pp36)+newsid;
		 	       try {
						codestring = getHttpContent(url);
			           // 处理json数据   
			           JSONObject jsonObject = new JSONObject(codestring);
			           JSONArray jsonArray = jsonObject.getJSONArray("rows");//获取整个json   
		               for(int i=0;i<jsonArray.length();i++){
		            	   JSONObject jsonObject2= (JSONObject)jsonArray.opt(i);
		            	   
		            	   MapListNewscomment map = new MapListNewscomment(jsonObject2.getString("cid"),jsonObject2.getString("newsid"),jsonObject2.getString("typeid"),jsonObject2.getString("comments"),jsonObject2.getString("dingnums"),jsonObject2.getString("ctime"),jsonObject2.getString("city"),jsonObject2.getString("status"));
		            	   listItem.add(map);    
		               }
					}
					catch ( ClientProtocolException e) {
						e.printStackTrace();
						listItem=null;
					}
					catch ( IOException e) {
						e.printStackTrace();
						listItem=null;
					}
					catch ( JSONException e) {
						listItem=null;
					}
					catch ( InterruptedException e) {
						e.printStackTrace();
					}
		            Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
		            msg.obj = listItem;
		            mUIHandler.sendMessage(msg);
	            }
	        }).start();
	    }

	    /**
	     * Called by the pull view to fetch the page after the rows already held, sent as
	     * WHAT_DID_MORE so the handler appends it.
	     */
	    @Override
	    public void onMore()
	    {
	    	new Thread(new Runnable()
	        {
	            public void run()
	            {	int tempsize=dataArray.size();
	            	int temppage=1;
	            	// Next page from the row count: 0 rows gives 0/10+1 = page 1, 20 rows give
	            	// 20/10+1 = page 3, and 15 rows give 15%10 = 5 > 0, so 15/10+2 = page 3.
	            	if(tempsize%PAGE_SIZE>0)
	            		temppage=(tempsize/PAGE_SIZE)+2;
	            	else if(tempsize%PAGE_SIZE==0)
	            		temppage=(tempsize/PAGE_SIZE)+1;
	            	String getstr=xiegang+getString(R.string.u1)+xiegang+getString(R.string.ss37)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
		        	ArrayList<MapListNewscomment> listItem=new ArrayList<MapListNewscomment>();
		        	String codestring=null;
		 	       GlobalApp gla=((GlobalApp) getApplicationContext());
		 		   String ideviceid=gla.getDeviceid();
		 		  String url=getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr+wenhao+
	  				  getString(R.string.pp1)+ideviceid+andhao+
	  				  getString(R.string.pp3)+Integer.toString(temppage)+andhao+
	  				  getString(R.string.pp4)+Integer.toString(PAGE_SIZE)+andhao+
	  				  getString(R.string.pp36)+newsid;
		 	       try {
						codestring = getHttpContent(url);
			           // 处理json数据   
			           JSONObject jsonObject = new JSONObject(codestring);
			           JSONArray jsonArray = jsonObject.getJSONArray("rows");//获取整个json   
		               for(int i=0;i<jsonArray.length();i++){
		            	   JSONObject jsonObject2= (JSONObject)jsonArray.opt(i);
		            	   
		            	   MapListNewscomment map = new MapListNewscomment(jsonObject2.getString("cid"),jsonObject2.getString("newsid"),jsonObject2.getString("typeid"),jsonObject2.getString("comments"),jsonObject2.getString("dingnums"),jsonObject2.getString("ctime"),jsonObject2.getString("city"),jsonObject2.getString("status"));
		            	   listItem.add(map);    
		               }
					}
					catch ( ClientProtocolException e) {
						e.printStackTrace();
						listItem=null;
					}
					catch ( IOException e) {
						e.printStackTrace();
						listItem=null;
					}
					catch ( JSONException e) {
						listItem=null;
					}
					catch ( InterruptedException e) {
						e.printStackTrace();
					}
		            Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
		            msg.obj = listItem;
		            mUIHandler.sendMessage(msg);
	            }
	        }).start();
	    }
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,long id){
    }    
    /**
     * Builds the comment dialog. The id argument is ignored, and the caller always uses 0, which
     * is the id removed again below. The news id and type are captured when the dialog is created.
     */
    protected Dialog onCreateDialog(final int id) {
 	final Dialog alert = new Dialog(NewsCommentActivity.this,R.style.dialog);
     View linclose =LayoutInflater.from(NewsCommentActivity.this).inflate(R.layout.shuobapopview, null);
     final EditText edtneirong=(EditText) linclose.findViewById(R.id.edtneirong);	
     edtneirong.setFocusable(true);    
     final String snewsid=newsid;
     final String stypeid=newstype;
   
     
     ImageView imgsubmit =(ImageView) linclose.findViewById(R.id.imgok);// 提交
     imgsubmit.setOnClickListener(new View.OnClickListener() {			
     	public void onClick(View v) {
     		// The empty check runs on the main thread so the toast can be shown at once, without
     		// starting a request.
     		int ilength1=edtneirong.getText().toString().trim().length();
	     	
				if(ilength1==0){
					Toast.makeText(NewsCommentActivity.this.getBaseContext(),"评价不能为空呀！",Toast.LENGTH_SHORT).show();
				}
				else{
				     new Thread(new Runnable()
				        {
				            public void run()
				            {	
				            	String pjneirong=edtneirong.getText().toString().trim();
				            	// The text is read again inside the thread, and a trimmed length
				            	// of 1 or less is answered with "short" without any request.
				            	int ilength=edtneirong.getText().toString().trim().length();
				            	if(pjneirong.equals("")){
				            		pjneirong="";
				            	}
				            	else{
				            		// The one-argument URLEncoder.encode uses the platform default
				            		// charset to percent-encode the text so it can sit in the
				            		// query string.
				            		pjneirong=URLEncoder.encode(pjneirong);
				            	}
				   		 	   GlobalApp gla=((GlobalApp)NewsCommentActivity.this.getApplicationContext());
				   			  String ideviceid=gla.getDeviceid(); 
		    					  String scity=gla.getGlocalcity();
		    					// The city stored in GlobalApp is encoded the same way; an empty
		    					// city is sent as an empty parameter.
		    					if(scity.equals(""))
		    						scity="";
		    					else
		    						scity=URLEncoder.encode(scity);
		    						

				            	// The path uses a different endpoint resource than the list
				            	// requests, and the URL carries device id, news type, news id,
				            	// comment text and city.
				            	String getstr=xiegang+getString(R.string.u1)+xiegang+getString(R.string.ss39)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
				            	String codestring=null;
				        	     	 	String url=getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr+wenhao+
			   	 	  				  getString(R.string.pp1)+ideviceid+andhao+
			   	 	  				  getString(R.string.pp35)+stypeid+andhao+
			   	 	 				  getString(R.string.pp36)+snewsid+andhao+
			   	 	  				  getString(R.string.pp39)+pjneirong+andhao+
			   	 	  				  getString(R.string.pp6)+scity+andhao;
			   	 	              try {
			   	 	            	if(pjneirong.equals("")||ilength<=1)
			   	 	            		codestring="short";
			   	 	            	else
			   	 	            		codestring=getHttpContent(url);
			   	 	            } catch (IOException e) {
			   	 	                e.printStackTrace();
			   	 	            }
			   	 	            catch ( InterruptedException e) {
									e.printStackTrace();
								}
				      	        Message msg = mUIHandler.obtainMessage(WHAT_DID_PINGJIA);
				      	        msg.obj = codestring;
				      	        mUIHandler.sendMessage(msg);
	            }
	        }).start();
				            
				            // Runs right after the thread starts, without waiting for the reply.
				            // removeDialog discards the cached dialog, so the next showDialog(0)
				            // builds a fresh one with an empty field.
				            removeDialog(0); 
				}  	
     		}
     });
     ImageView imgclose =(ImageView) linclose.findViewById(R.id.imgclose);// 关闭
    
   
   imgclose.setOnClickListener(new View.OnClickListener() {			
    	public void onClick(View v) {
    		// Closing also removes the dialog rather than hiding it, so typed text is not kept.
    		removeDialog(0);
    	}
    	});
   
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		alert.addContentView(linclose, params);
		edtneirong.requestFocus();
		// The field was made focusable above, so this always asks for the soft keyboard to be
		// shown.
		onFocusChange(edtneirong.isFocusable());
		
	    Window window = alert.getWindow();
	    
		// Anchors the dialog to the bottom edge and stretches it to the screen width that
		// GlobalApp recorded from the display metrics in onCreate or onResume.
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes(); 
		
		//设置窗口位置和大小
		lp.y = 0;
		GlobalApp gla=(GlobalApp) this.getApplicationContext();
		lp.width =gla.getGscreenwidth();
		 window.setAttributes(lp);

		return alert;
    }
    /**
     * After a 100 ms delay it either forces the soft keyboard open or hides it. The delay lets the
     * dialog window attach first. The EditText used for the InputMethodManager context and window
     * token comes from a newly inflated copy of the dialog layout.
     */
    private void onFocusChange(final Boolean hasFocus) {  
    	Boolean isFocus=hasFocus;
    	EditText edtneirong=(EditText) LayoutInflater.from(NewsCommentActivity.this).inflate(R.layout.shuobapopview, null).findViewById(R.id.edtneirong);
    	final EditText edit = edtneirong;    	
    	new Handler().postDelayed(new Runnable()  
    	{            public void run()  
    	
    	            {                  
    	
    	                InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
    	
    	                if (isFocus)
    	
    	                {                      
    	                	// SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
    	                	imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);                                      

    	                }

    	              else                  
    	                {
    	                      imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    	                }

    	            }

    	      }, 100);
    	} 
    
    /**
     * Resumes the analytics session and fills any GlobalApp fields still null with defaults, so
     * code reading them later does not meet null. Any exception in this setup is swallowed.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        GlobalApp gla=(GlobalApp) this.getApplicationContext();
        try{ 
			   // The screen size is recorded only on the pass that first finds the city unset.
			   if (gla.getGcity()==null){
	       			DisplayMetrics dm = new DisplayMetrics(); 
	   				getWindowManager().getDefaultDisplay().getMetrics(dm);
	   				gla.setGscreenwidth(dm.widthPixels);
	   				gla.setGscreenheight(dm.heightPixels);   				

	       			gla.setGcity("");	  
	       			
			   }
			   if(gla.getGprovince()==null){
				   gla.setGprovince("");
			   }
			   if(gla.getGhospname()==null)
				   gla.setGhospname("");
			   if(gla.getGkeshi()==null){
				   gla.setGkeshi("");
					// The device id is the installation id with dashes and spaces removed. It is
					// created only when the department field is still null, together with the
					// reset position values.
					String uniqueID = Installation.id(this).replaceAll("-", "").replaceAll(" ", "");
					gla.setDeviceid(uniqueID);
					gla.setHomerefreshtag(0);
					gla.setGposition("0");
					gla.setGfavposition("0");
					gla.setGzixunposition("0");
					gla.setGneardrugposition("0");
					gla.setGnearhospposition("0");
		}
        }catch(Exception e){
        	
        }
    }
	    /**
	     * Paired with MobclickAgent.onResume so the analytics session covers exactly the time this
	     * screen is in the foreground.
	     */
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }
	
		/**
		 * Required overrides left empty; onCreate finds the views and sets the listeners itself.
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
    /**
     * Reads the news id, type and title from the intent extras, prepares GlobalApp, wires the
     * views and adapter, checks the network, and then starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newscomment);
        Bundle bundle=getIntent().getExtras();
        newsid=bundle.getString("newsid");    	
        newstype=bundle.getString("newstype");
        typename=bundle.getString("typename");
        TextView txttopid=(TextView)findViewById(R.id.toptxtid);
        txttopid.setText(typename);
        GlobalApp gla=((GlobalApp) this.getApplicationContext());
        // Same null-default setup as onResume, but here it resets the news position instead of the
        // nearby-drug and nearby-hospital positions. Because this runs first, the same checks in
        // onResume then find these fields set.
        try{
			   if (gla.getGcity()==null){
	       			DisplayMetrics dm = new DisplayMetrics(); 
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					gla.setGscreenwidth(dm.widthPixels);
					gla.setGscreenheight(dm.heightPixels);   				

	       			gla.setGcity("");	  
	       			
			   }
			   if(gla.getGprovince()==null){
				   gla.setGprovince("");
			   }
			   if(gla.getGhospname()==null)
				   gla.setGhospname("");
			   if(gla.getGkeshi()==null){
				   gla.setGkeshi("");
					String uniqueID = Installation.id(this).replaceAll("-", "").replaceAll(" ", "");
					gla.setDeviceid(uniqueID);
					gla.setHomerefreshtag(0);
					gla.setGposition("0");
					gla.setGfavposition("0");
					gla.setGzixunposition("0");
					gla.setGnewspos("0");

			   }

        }catch(Exception e){
        	
        }
		ImageView imgshouye =(ImageView) this.findViewById(R.id.main_botom_pinglun);// 发表评论
		imgshouye.setOnClickListener(new View.OnClickListener() {			
	    	public void onClick(View v) {	    	
	    			// The first showDialog(0) calls onCreateDialog; later calls reuse the cached
	    			// dialog until removeDialog(0) discards it.
	    			showDialog(0);
	    		} 
    	});
    	TextView txtback =(TextView) this.findViewById(R.id.imgfanhuiid);// 关闭
    	txtback.setOnClickListener(new View.OnClickListener() {			
        	public void onClick(View v) {
        		finish();
        	}
        });
		mPullDownView = (PullDownView)findViewById(R.id.pull_down_view);
	    // The activity itself receives the pull view's refresh and more callbacks, which start
	    // onRefresh and onMore.
	    mPullDownView.setOnPullDownListener(this);
	    mListView = mPullDownView.getListView();
	    RelativeLayout reltopquery=(RelativeLayout)findViewById(R.id.reltopquery);
	    reltopquery.setVisibility(View.GONE);	 
    	mListView.setDividerHeight(0);    	
		mListView.setOnItemClickListener(this);
		// The adapter shares dataArray, so the handler only has to change the list and call
		// notifyDataSetChanged.
		mAdapter=new MapListNewscommentAdapter(this,dataArray,mListView);
	    mListView.setAdapter(mAdapter);
	    	
	    	mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);					
	    
        //设置自动获取更多功能
        mPullDownView.enableAutoFetchMore(true, 1);
    	// With no usable network the dialog asks the user to leave or open the settings, but
    	// loadData below still starts, and its failure simply leaves the list empty.
    	ConnectivityManager conManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
	    if (networkInfo == null || !networkInfo.isAvailable()) {
	         AlertDialog.Builder builder = new AlertDialog.Builder(this);   
	         builder.setTitle("联网失败")   
	         .setMessage("联网失败，请检查您的网络连接")   
	         .setCancelable(false)   
	         .setPositiveButton("返回", cls)   
	         .setNegativeButton("打开网络", cls);   
	         builder.show();   
	    }
	    gla.setGnewscommentpos("0");
    	// Started last, after the adapter is set and the device id exists, because the handler and
    	// the request URL depend on both.
    	loadData();
	}

}
