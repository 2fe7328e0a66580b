/*
 * Renders a list of row maps under alphabetical letter headers and maps a letter back to its first
 * row for a section indexer. Each map supplies "id", "jibingname" and "pinyin". getView shows a
 * header only where a row's first pinyin letter differs from the previous row's, and it highlights
 * the row whose id matches the selection string held by GlobalApp. getPositionForSection scans
 * those same first letters to find where a letter begins.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class MyAdapter extends BaseAdapter implements SectionIndexer{  
    
	private Context context;
	/**
	 * The constructor replaces this list with the caller's list, so the adapter reads that same
	 * list rather than a copy.
	 */
	private ArrayList<HashMap<String, Object>> dataarr = new ArrayList<HashMap<String, Object>>();
	public MyAdapter(Context context,ArrayList<HashMap<String, Object>> data) {  
        dataarr = data;
        this.context = context;
    } 
	
	
	 public int getCount() {
	    return dataarr.size();
	 }
	  
	 public Object getItem(int position) {
	    return dataarr.get(position);
	 }
	  
	 public long getItemId(int position) {
	    return 0;
	 } 
	  
	 public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> map = new HashMap<String, Object>();
        map = dataarr.get(position);
        GlobalApp gla = (GlobalApp) context.getApplicationContext();
        String temppos = gla.getGjbposition();
        String strid = map.get("id").toString();
        // The context must be an Activity for this cast. A fresh layout is inflated for every row,
        // so the header container always starts empty before setSection adds to it.
        LayoutInflater inflate = ((Activity) context).getLayoutInflater();
        View contextView = inflate.inflate(R.layout.jblist_group, null);
        LinearLayout linsec = (LinearLayout) contextView
                .findViewById(R.id.section);
        String jibingname = map.get("jibingname").toString();
        String pingyin = map.get("pinyin").toString();
        String action = "";
        // Empty pinyin becomes "~" so that charAt(0) has a character to read, and all such rows
        // group together under "~".
        if (pingyin == null || pingyin.equals("")) {
            pingyin = "~";
        }
        char firstChar = pingyin.toUpperCase().charAt(0);
        // Example: pinyin "aixin", "aizheng" and "bing" at positions 0 to 2 give header A at 0, no
        // header at 1 and header B at 2, since only uppercased first characters are compared.
        if (position == 0) {
            setSection(linsec, pingyin);
        } else {
            map = new HashMap<String, Object>();
            map = dataarr.get(position - 1);
            action = map.get("pinyin").toString();
            if (action == null || action.equals("")) {
                action = "~";
            }
            char preFirstChar = action.toUpperCase().charAt(0);
            // Show a section header only where the initial letter changes
            if (firstChar != preFirstChar) {
                setSection(linsec, pingyin);
            } else {
                linsec.setVisibility(View.GONE);
            }
        }
        TextView tv = (TextView) contextView.findViewById(R.id.textView);
        tv.setText(jibingname);
        LinearLayout lintxt = (LinearLayout) contextView
                .findViewById(R.id.lintxt);
        // Only the row whose "id" text equals getGjbposition() gets the top-bar background and
        // white text; every other row gets a white background and black text.
        if (temppos.equals(strid)) {
            lintxt.setBackgroundColor(context.getResources().getColor(
                    R.color.topbarbg));
            tv.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            lintxt.setBackgroundColor(context.getResources().getColor(
                    R.color.white));
            tv.setTextColor(context.getResources().getColor(R.color.black));
        }
        return contextView;
    }  
	 
	  /**
	   * Adds one letter view to the header, showing the uppercased first character of pinyin at
	   * size 20 on the top-bar background.
	   */
	  private void setSection(LinearLayout linsec,String pingyin) {  
		  TextView tvsec = new TextView(context);
		  linsec.setBackgroundColor(context.getResources().getColor(R.color.topbarbg));
		  tvsec.setTextColor(Color.BLACK);
		  String yingwen = pingyin.substring(0,1).toUpperCase();
		  tvsec.setText(yingwen);
		  tvsec.setTextSize(20);
		  tvsec.setPadding(5,0, 0, 0);
		  tvsec.setGravity(Gravity.CENTER_VERTICAL);
		  linsec.addView(tvsec); 
	  }

	   @Override  
	   public int getPositionForSection(int section) {  
	       // A section value of 35 returns position 0 without scanning.
	       if(section==35){
	    	 return 0;  
	       }
		   // Linear scan that returns the first row whose uppercased first pinyin character equals
		   // section as a char code; for example, section 'B' finds the first pinyin starting with
		   // b or B. It returns -1 when no row matches.
		   for (int i = 0; i < dataarr.size(); i++) {  
			   Map<String, Object> map = new HashMap<String, Object>();
			   map = dataarr.get(i);
	           String l = map.get("pinyin").toString();  
	           // Empty pinyin reads as "~", as in getView.
	           if (l.equals("")) {
	               l = "~";
	           }
	           char firstChar = l.toUpperCase().charAt(0);  
	           if (firstChar == section) {  
	               return i;  
	           }  
	       }  
	       return -1;  
	   }  
	  
	   @Override  
	   public int getSectionForPosition(int position) {  
	       return 0;  
	   }  
	  
	   @Override  
	   public Object[] getSections() {  
	       return null;  
	   }
	   
}
