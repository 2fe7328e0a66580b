/*
 * Shows the departments of one hospital, whose id and name arrive as intent extras, in a pull-down
 * list, and opens the expert list for a tapped department or for a searched expert name. The first
 * load, pull-to-refresh and fetch-more each start a worker thread that downloads the same JSON
 * department list over HTTP. That thread posts the result to mUIHandler, which swaps it into
 * dataArray, the list shared with the adapter, and tells the pull-down view that the operation
 * finished. onCreate and onResume fill in defaults on the shared GlobalApp object whenever its
 * fields are null, and onItemClick records the tapped row there.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.app.AlertDialog;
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
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListHospkeshi;
import com.lansano.app.android.maleaskdoc.ui.adapter.MapListHospkeshiAdapter;
import com.lansano.app.android.maleaskdoc.view.PullDownViewExpert;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives refresh and more callbacks from the pull-down view and row taps from its inner
 * ListView; all three end up starting activities or fetches from this class.
 */
public class HospkeshilistActivity extends BaseActivity implements PullDownViewExpert.OnPullDownListener,AdapterView.OnItemClickListener {
	
	private static final int PAGE_SIZE = 100;
	
	/**
	 * Separators used only to glue resource strings into the request URL: "?" starts the query,
	 * "/" joins path segments and "&" joins parameters.
	 */
	private String wenhao="?";
	private String xiegang="/";
	private String andhao="&";
	
	private int curpage=1;
	
	/**
	 * Tags on the messages a worker thread posts, so the handler knows which notify method of the
	 * pull-down view must close the pending operation.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;
	
    /**
     * Backing list shared by reference with mAdapter; it is only changed inside mUIHandler on the
     * main thread, and each change is followed by notifyDataSetChanged.
     */
    List<MapListHospkeshi> dataArray=new ArrayList<MapListHospkeshi>();
	MapListHospkeshiAdapter mAdapter;
	
	private PullDownViewExpert mPullDownView;
	private ListView mListView;
	
	/**
	 * Hospital id and name copied from the launching intent; both are forwarded to the expert
	 * list, and the id is sent as a request parameter.
	 */
	String hospid;
	String hospname;
	EditText edithosp;
	ImageView imgqry;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.hospkeshilist);
	    
	    // Requires the launching intent to carry extras; without any, getExtras returns null and
	    // the next line throws before the screen is built.
	    Bundle localBundle=getIntent().getExtras();         
        hospid=localBundle.getString("hospid");
        hospname=localBundle.getString("hospname");
        
        GlobalApp gla=(GlobalApp)getApplicationContext();
        // Fields still null on the shared application object get defaults here, and any exception
        // is swallowed. A null department field is taken as the sign that the device id must be
        // derived and every stored list position reset to "0".
        try
        {
        	if(gla.getGcity()==null)
        	{
        		 DisplayMetrics dm = new DisplayMetrics();  
                 this.getWindowManager().getDefaultDisplay().getMetrics(dm);    
            
                 gla.setGscreenwidth(dm.widthPixels);
                 gla.setGscreenheight(dm.heightPixels);
                 
                 gla.setGcity("");
        	}
            if(gla.getGprovince()==null)
            {
            	gla.setGprovince("");
            }
            if(gla.getGhospname()==null)
            {
            	gla.setGhospname("");
            }
            if(gla.getGkeshi()==null)
            {
            	gla.setGkeshi("");
            	
            	// The installation id is stored with its hyphens and spaces removed, and that form
            	// is what the request URL carries.
            	String deviceId = Installation.id(this).replaceAll("-", "")
        				.replaceAll(" ", "");
        		gla.setDeviceid(deviceId);
        		
        		gla.setHomerefreshtag(0);
        		gla.setGposition("0");
        		gla.setGfavposition("0");
        		gla.setGzixunposition("0");
        		gla.setGhospexpertpos("0");
        		gla.setGhospkeshipos("0");
            }
        }
        catch(Exception ex)
        {
        	
        }
	    
	    TextView txtheader=(TextView)findViewById(R.id.toptxtid);
	    txtheader.setText(hospname);
	    TextView txtback=(TextView)findViewById(R.id.imgfanhuiid);
	    txtback.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	HospkeshilistActivity.this.finish();
	        }
	    });
	    
	    
	    // 下拉刷新
 		mPullDownView = (PullDownViewExpert) findViewById(R.id.pull_down_view);
 		// Registers this activity so that pulling down calls onRefresh and fetching more calls
 		// onMore.
 		mPullDownView.setOnPullDownListener(this);
 		
 		mListView=mPullDownView.getListView();
 		mListView.setDividerHeight(0);
 		mListView.setOnItemClickListener(this); 		
 		
 	    // Gets the same dataArray instance that the handler later clears and refills.
 	    mAdapter = new MapListHospkeshiAdapter(this, dataArray,mListView);
 		mListView.setAdapter(mAdapter);
  		
 		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
 		
 	    mPullDownView.enableAutoFetchMore(true, 1); 
 		
 		//判断网络连接是否正常
 		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
 	    NetworkInfo info = cm.getActiveNetworkInfo();
 		// When no network is active, a dialog that cannot be cancelled offers only two choices,
 		// and both end this activity through cls. loadData below still runs, and its failed
 		// request reaches the handler as a null list.
 		if(info == null || !info.isAvailable()) 
 		{   
 		   AlertDialog.Builder builder = new AlertDialog.Builder(this);   
 		   builder     
 		    .setTitle("连网失败")      
 		    .setMessage("连网失败，请检查您的网络连接") 
 		    .setCancelable(false)     
 		    .setPositiveButton("返回", cls)  
 		    .setNegativeButton("打开网络", cls);
 		   builder.show();
 	    }
 		
 		// The search box and its button are looked up inside the pull-down view, not the activity
 		// layout.
 		edithosp=(EditText)mPullDownView.findViewById(R.id.textexpert);
 		imgqry=(ImageView)mPullDownView.findViewById(R.id.topqrybtn);
 		
 		edithosp.setText("");
 		
 		// Searching opens the expert list for the whole hospital, with an empty department and the
 		// trimmed text as expert name; an empty box sends an empty name.
 		imgqry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){		
				String tempexpertname=edithosp.getText().toString().trim();
				
				Bundle localBundle=new Bundle();
				localBundle.putString("hospid", hospid);
				localBundle.putString("hospname", hospname);
				localBundle.putString("keshi", "");
				localBundle.putString("expertname", tempexpertname);
				
		        Intent localIntent1=new Intent(HospkeshilistActivity.this,HospExpertlistActivity.class);
		        localIntent1.putExtras(localBundle);
		        
		        startActivity(localIntent1);
			}
		});
 		
 		// Keeps the soft keyboard closed on entry even though the search box is on screen.
 		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(edithosp.getWindowToken(),0);
    	
    	// Clears the remembered department row each time this screen is created; onItemClick sets
    	// it again when a row is tapped.
    	gla.setGhospkeshipos("0");
    	
 		loadData();
	 }
	 
	  //获取url中的中文HTML（转码，防止乱码）
		public String getHttpContent(String htmlUrl) throws IOException, InterruptedException {
			InputStream is = null;
			int count = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				URL url = new URL(htmlUrl);
				HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
				// 开始连接
				urlConn.setConnectTimeout(20000);
				urlConn.setReadTimeout(20000);
				is = urlConn.getInputStream();
				byte[] buf = new byte[512];
				while (true) {
					// read returns the number of bytes filled, which may be fewer than 512, and -1
					// at end of stream; only that many bytes are copied.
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
				if (is != null)
					is.close();
			}
			
			return new String(baos.toByteArray(), "UTF-8");

		}
		
		//首次加载数据
        private void loadData() {     	
        	// Scrolls the list back to the top before the fetch starts.
        	mListView.setSelection(0);
        	
            // 在线程中请求数据
            new Thread(new Runnable() {
                public void run() {
                	// The list is built off the main thread and handed over whole in a message.
                	// The IO and JSON catch blocks below set it to null, which tells the handler
                	// to leave the shown data unchanged.
                	ArrayList<MapListHospkeshi> listItem = new ArrayList<MapListHospkeshi>();    

    				//请求url
    				String getstr=xiegang+getString(R.string.u1)+xiegang+getString(R.string.ss28)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
    				
    				GlobalApp gla=(GlobalApp)getApplicationContext();
    		        String ideviceid=gla.getDeviceid();
    				
    				String url=getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr+wenhao+getString(R.string.pp1)+ideviceid+andhao+getString(R.string.pp3)+"1"+andhao
    				+getString(R.string.pp4)+"100"+andhao+getString(R.string.pp13)+hospid;
    				
    				String codestring;
					try 
					{						
						codestring = getHttpContent(url);

    					// The response must be a JSON object with a "rows" array whose entries
    					// each have a "keshi" string; a missing key throws JSONException and the
    					// whole result becomes null.
    					JSONObject jObjectExpert=new JSONObject(codestring);			
    					JSONArray jsonArray=jObjectExpert.getJSONArray("rows");
    					for (int i=0;i<jsonArray.length();i++)
    					{
    						JSONObject jsonObject2 = (JSONObject)jsonArray.opt(i);
    						
    						MapListHospkeshi map=new MapListHospkeshi(jsonObject2.getString("keshi"));
    						
    						listItem.add(map);
    					}			
					} 
					catch (ClientProtocolException e) 
					{ 
						e.printStackTrace();
						listItem=null;
					} catch (IOException e) 
					{ 
						e.printStackTrace(); 
						listItem=null;
					} 
					catch (JSONException e) 
					{  
						listItem=null;
					}
					catch (InterruptedException e) {
						e.printStackTrace();		
					} 

                    // obtainMessage reuses a pooled Message; the list travels in obj and is read
                    // on the main thread.
                    Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
                    msg.obj = listItem;
                    mUIHandler.sendMessage(msg);
                }
            }).start();

        }

		
    /**
     * Built during activity construction on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage may touch views and dataArray.
     */
    private Handler mUIHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case WHAT_DID_LOAD_DATA:
                {
                	// A null list skips the update, but the notify call after this block still
                	// runs, so the pull-down view's loading state ends even when the fetch failed.
                	if(msg.obj!=null)
    				{
    					try 
    					{
    						// The fetched rows replace the list instead of being appended; for
    						// example, 12 rows shown followed by 8 fetched leave 8.
    						dataArray.clear();
    						
    						ArrayList<MapListHospkeshi> templist=(ArrayList<MapListHospkeshi>)msg.obj; 
        					Iterator<MapListHospkeshi> it = templist.iterator();
        					if(templist.size()>0)
        					{
        						while (it.hasNext())
        						{
        		                    MapListHospkeshi hash=it.next();
        		                    dataArray.add(hash);
        		                }
        						
        						mAdapter.notifyDataSetChanged();
        					}
        					else
        					{
        						// An empty result still notifies the adapter so the just-cleared
        						// list is drawn empty, then shows a short toast.
        						mAdapter.notifyDataSetChanged();
        						Log.v("hospkeshilist:","没有取得医院科室数据");
                				Toast.makeText(HospkeshilistActivity.this,"暂无更多医院科室信息！", Toast.LENGTH_SHORT).show();
        					}
    					}
    					catch(Exception ex)
    					{
    						
    					}
    				}
                	// Ends the first-load state started by loadData.
                	mPullDownView.notifyDidLoad();
                    break;
                }
                case WHAT_DID_REFRESH:
                {

                	// Same replacement logic as the first load; only the closing notifyDidRefresh
                	// call differs.
                	if(msg.obj!=null)
    				{
    					try 
    					{
    						dataArray.clear();
    						
    						ArrayList<MapListHospkeshi> templist=(ArrayList<MapListHospkeshi>)msg.obj; 
        					Iterator<MapListHospkeshi> it = templist.iterator();
        					if(templist.size()>0)
        					{
        						while (it.hasNext())
        						{
        		                    MapListHospkeshi hash=it.next();
        		                    dataArray.add(hash);
        		                }
        						
        						mAdapter.notifyDataSetChanged();
        					}
        					else
        					{
        						mAdapter.notifyDataSetChanged();
        						Log.v("hospkeshilist:","没有取得医院科室数据");
                				Toast.makeText(HospkeshilistActivity.this,"暂无更多医院科室信息！", Toast.LENGTH_SHORT).show();
        					}
    					}
    					catch(Exception ex)
    					{
    						
    					}
    				}
                	mPullDownView.notifyDidRefresh();
                    break;
                }
                  case WHAT_DID_MORE:
                {
                	// Same replacement logic again, closed with notifyDidMore.
                	if(msg.obj!=null)
    				{
    					try 
    					{
    						dataArray.clear();
    						
    						ArrayList<MapListHospkeshi> templist=(ArrayList<MapListHospkeshi>)msg.obj; 
        					Iterator<MapListHospkeshi> it = templist.iterator();
        					if(templist.size()>0)
        					{
        						while (it.hasNext())
        						{
        		                    MapListHospkeshi hash=it.next();
        		                    dataArray.add(hash);
        		                }
        						
        						mAdapter.notifyDataSetChanged();
        					}
        					else
        					{
        						mAdapter.notifyDataSetChanged();
        						Log.v("hospkeshilist:","没有取得医院科室数据");
                				Toast.makeText(HospkeshilistActivity.this,"暂无更多医院科室信息！", Toast.LENGTH_SHORT).show();
        					}
    					}
    					catch(Exception ex)
    					{
    						
    					}
    				}
                	mPullDownView.notifyDidMore();
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called by the pull-down view on a pull; fetches the same URL as loadData and reports under
     * WHAT_DID_REFRESH.
     */
    public void onRefresh() {
        // 在线程中请求数据
        new Thread(new Runnable() {
            public void run() {
            	ArrayList<MapListHospkeshi> listItem = new ArrayList<MapListHospkeshi>();    

				String getstr=xiegang+getString(R.string.u1)+xiegang+getString(R.string.ss28)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
				
				GlobalApp gla=(GlobalApp)getApplicationContext();
		        String ideviceid=gla.getDeviceid();
				
				String url=getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr+wenhao+getString(R.string.pp1)+ideviceid+andhao+getString(R.string.pp3)+"1"+andhao
				+getString(R.string.pp4)+"100"+andhao+getString(R.string.pp13)+hospid;
				
				String codestring;
				
				try 
				{
					codestring = getHttpContent(url);

					JSONObject jObjectExpert=new JSONObject(codestring);			
					JSONArray jsonArray=jObjectExpert.getJSONArray("rows");
					for (int i=0;i<jsonArray.length();i++)
					{
						JSONObject jsonObject2 = (JSONObject)jsonArray.opt(i);
						
						
						MapListHospkeshi map=new MapListHospkeshi(jsonObject2.getString("keshi"));
						
						listItem.add(map);
					}
					
				} 
				catch (ClientProtocolException e) 
				{ 
					e.printStackTrace();
					listItem=null;
				} catch (IOException e) 
				{ 
					e.printStackTrace(); 
					listItem=null;
				} 
				catch (JSONException e) 
				{  
					listItem=null;
				}
				catch (InterruptedException e) {
					e.printStackTrace();		
				} 
                Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
                msg.obj = listItem;
                mUIHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Called by the pull-down view when more rows are wanted; sends the same request and reports
     * under WHAT_DID_MORE.
     */
    public void onMore() {
        // 在线程中请求数据
        new Thread(new Runnable() {
            public void run() {
            	ArrayList<MapListHospkeshi> listItem = new ArrayList<MapListHospkeshi>();    

				String getstr=xiegang+getString(R.string.u1)+xiegang+getString(R.string.ss28)+getString(R.string.sevtag1)+getString(R.string.sevtag2);
				
				GlobalApp gla=(GlobalApp)getApplicationContext();
		        String ideviceid=gla.getDeviceid();
				
				String url=getString(R.string.appu)+xiegang+getString(R.string.appename)+getstr+wenhao+getString(R.string.pp1)+ideviceid+andhao+getString(R.string.pp3)+"1"+andhao
				+getString(R.string.pp4)+"100"+andhao+getString(R.string.pp13)+hospid;
				
				String codestring;
				
				
					try 
					{
						codestring = getHttpContent(url);

						JSONObject jObjectExpert=new JSONObject(codestring);			
						JSONArray jsonArray=jObjectExpert.getJSONArray("rows");
						for (int i=0;i<jsonArray.length();i++)
						{
							JSONObject jsonObject2 = (JSONObject)jsonArray.opt(i);
							
							
							MapListHospkeshi map=new MapListHospkeshi(jsonObject2.getString("keshi"));
							
							listItem.add(map);
						}
						
					} 
					catch (ClientProtocolException e) 
					{ 
						e.printStackTrace();
						listItem=null;
					} catch (IOException e) 
					{ 
						e.printStackTrace(); 
						listItem=null;
					} 
					catch (JSONException e) 
					{  
						listItem=null;
					}
					catch (InterruptedException e) {
						e.printStackTrace();		
					} 
                Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
                msg.obj = listItem;
                mUIHandler.sendMessage(msg);
                // Logs the worker thread id after posting, to tell which thread sent the message.
                Log.i("hosplist more:",
                        "[S_TID:" + Thread.currentThread().getId()
                                + "]Send TASK_1 to handler.");
            }
        }).start();
    }
    
    /**
     * Opens the expert list filtered to the tapped department, with an empty expert name.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	try
    	{
    		MapListHospkeshi map=dataArray.get(position);
    		mAdapter.notifyDataSetChanged();
    		
    		GlobalApp gla=(GlobalApp)getApplicationContext();
    		// Stores the one-based row number as text; tapping the third row (position 2) stores
    		// "3", and "0" means no row was chosen.
    		gla.setGhospkeshipos(String.valueOf(position+1));
    		
    		Bundle localBundle=new Bundle();
    		localBundle.putString("hospid", hospid);
    		localBundle.putString("hospname", hospname);
    		localBundle.putString("keshi", map.getKeshiname());
    		localBundle.putString("expertname", "");
    		
	        Intent localIntent1=new Intent(HospkeshilistActivity.this,HospExpertlistActivity.class);
	        localIntent1.putExtras(localBundle);
	        
	        startActivity(localIntent1);
    	}
    	catch(Exception ex)
		{
    		Log.v("news to detail：", ex.getMessage());
		}
    }
    
    /**
     * Handles both buttons of the no-network dialog: the negative button opens the wireless
     * settings screen and then closes this activity; the positive button only closes it.
     */
    private DialogInterface.OnClickListener cls=new DialogInterface.OnClickListener()     
    {     

      public void onClick(DialogInterface dialog, int which)     
      {     

       switch(which)     
       {     
        case DialogInterface.BUTTON_NEGATIVE:       
         Intent localIntent = new Intent("android.settings.WIRELESS_SETTINGS");     
         HospkeshilistActivity.this.startActivityForResult(localIntent,0);     
         HospkeshilistActivity.this.finish();    
         
         break;      
        case DialogInterface.BUTTON_POSITIVE:        
           HospkeshilistActivity.this.finish();     
          break;      
        default:
          break;
       }     

      }     
     }; 
     
    /**
     * Starts the analytics session paired with onPause, then repeats the defaults from onCreate.
     * The null-department branch here also resets the nearby-drug and nearby-hospital positions.
     */
    public void onResume() {
        super.onResume();
            MobclickAgent.onResume(this);
            
            GlobalApp gla=(GlobalApp)getApplicationContext();
            try
            {
            	if(gla.getGcity()==null)
            	{
            		 DisplayMetrics dm = new DisplayMetrics();  
                     this.getWindowManager().getDefaultDisplay().getMetrics(dm);    
                
                     gla.setGscreenwidth(dm.widthPixels);
                     gla.setGscreenheight(dm.heightPixels);
                     
                     gla.setGcity("");
            	}
                if(gla.getGprovince()==null)
                {
                	gla.setGprovince("");
                }
                if(gla.getGhospname()==null)
                {
                	gla.setGhospname("");
                }
                if(gla.getGkeshi()==null)
                {
                	gla.setGkeshi("");
                	
                	String deviceId = Installation.id(this).replaceAll("-", "")
            				.replaceAll(" ", "");
            		gla.setDeviceid(deviceId);
            		
            		gla.setHomerefreshtag(0);
            		gla.setGposition("0");
            		gla.setGfavposition("0");
            		gla.setGzixunposition("0");
            		gla.setGneardrugposition("0");
            		gla.setGnearhospposition("0");
            		gla.setGhospexpertpos("0");
            		gla.setGhospkeshipos("0");
                }
            }
            catch(Exception ex)
            {
            	
            }
    }

    /**
     * Ends the analytics session begun in onResume.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	/**
	 * The base class's setup hooks are left empty; all view lookup and listener wiring happen in
	 * onCreate.
	 */
	@Override
	protected void init() {
		
	}
	
	@Override    
    protected void findViewById() {
      
    }
    
	@Override   
    protected void setListener() {
  
    }
	
}
