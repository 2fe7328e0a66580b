/*
 * Lets the user pick a province and then a city from a two-level expandable list read from a local
 * SQLite city table, and returns the pair to the activity that started it. onCreate first gives
 * empty defaults to any still-null fields of the application-wide GlobalApp. It then fills the
 * shared groups and childs lists through initdata, and only after that builds the adapter.
 * DiquExpandableAdapter reads those two activity lists directly, so both must already be filled
 * when the list is shown. Tapping a city sets RESULT_OK with "province" and "city" extras and
 * finishes.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.Installation;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.db.DBHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignUpSelectDiqu extends BaseActivity {

	private ExpandableListView diquexplistview;
	/**
	 * One map per province under key "group"; childs at index i holds the city maps (key "child")
	 * for groups at index i, and every lookup relies on the two lists staying index-aligned.
	 */
	List<Map<String, String>> groups = null;
	List<List<Map<String, String>>> childs = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.selectdiqu);
            GlobalApp gla=((GlobalApp)getApplicationContext());
        	
            try{
            	// A null city is taken to mean the global state has not been set up yet, so the
            	// screen size is recorded only on that first pass.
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
            	// A null keshi triggers the device id and position setup; the id has dashes and
            	// spaces removed, so "ab-c d" is stored as "abcd".
            	if(gla.getGkeshi()==null){
            	
            		gla.setGkeshi("");
            		String deviceId =Installation.id(this).replaceAll("-", "").replaceAll(" ", "");
        	    	
            		gla.setDeviceid(deviceId);
            		
            		gla.setHomerefreshtag(0);
            		
            		gla.setGposition("0");
            		gla.setGfavposition("0");
            		gla.setGzixunposition("0");
            	}
            	
            }catch(Exception ex){
        	}
            
            diquexplistview = (ExpandableListView) findViewById(R.id.expandlistview);
    		diquexplistview.setCacheColorHint(Color.TRANSPARENT);
    		// getString on a colour resource returns its text form, which parseColor turns back
    		// into a colour int.
    		diquexplistview.setBackgroundColor(Color.parseColor(getString(R.color.white)));
    		
    		TextView txtback=(TextView)findViewById(R.id.imgfanhuiid);
    		txtback.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v){
    				finish();  
    			}
    			
    		});

    		// Both lists must exist before initdata appends to them and before the adapter
    		// captures them.
    		groups = new ArrayList<Map<String,String>>();
    		childs = new ArrayList<List<Map<String,String>>>();
    		
    		initdata();
    		// The layout and key/id mappings go to the superclass, but getGroupView and
    		// getChildView below inflate and bind their rows themselves.
    		DiquExpandableAdapter adapter = new DiquExpandableAdapter(
    		  SignUpSelectDiqu.this,
    		  groups,
    		  R.layout.expandabelistview_groups,
    		  new String[]{"group"},
    		  new int[]{R.id.textGroup},
    		  childs,
    		  R.layout.expandablelistview_child,
    		  new String[]{"child"},
    		  new int[]{R.id.textChild
    		  });
    		
    		diquexplistview.setAdapter(adapter);
    		
    		
    		
    		diquexplistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

    			@Override
    			public boolean onChildClick(ExpandableListView parent, View v,
    					int groupPosition, int childPosition, long id) {
    				List<Map<String , String>> listMap = new ArrayList<Map<String,String>>();
    				Map<String , String> map =new HashMap<String, String>();
    				// The same groupPosition indexes both lists, which is why groups and childs
    				// must stay aligned.
    				listMap=childs.get(groupPosition);
    				map=listMap.get(childPosition);
    				
    				parent.setSelectedChild(groupPosition, childPosition, true);
        	    	
    				Map<String , String> Gmap = new HashMap<String, String>();
    				String tmpprovince=groups.get(groupPosition).get("group");
    				String tmpcity=map.get("child");
    				
    				Intent intent = new Intent();
    				intent.putExtra("province", tmpprovince);
    				intent.putExtra("city", tmpcity);
    				// The caller receives the province taken from the group row and the city taken
    				// from the tapped child.
    				setResult(RESULT_OK, intent);
    				finish();
    				
    				// Returning false reports the click as not consumed; the activity is already
    				// finishing.
    				return false;
    			}
        		
        	});
    }

	/**
	 * The outer query yields each province once; for each one a second query fetches its cities by
	 * cityseq. With two provinces holding 3 and 1 cities, groups gets 2 maps and childs gets lists
	 * of 3 and 1.
	 */
	private void initdata(){
		DBHelper dbHelper = new DBHelper(this,"/data/data/com.lansano.app.android.maleaskdoc/data/iaskdocnew.db");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
			
		Cursor c = db.rawQuery("SELECT DISTINCT province_name from city ORDER BY areacode,areacodeseq,cityseq ", null);
		
		while(c.moveToNext()){
			String tempprovince= c.getString(0);
			Map<String, String> map =new HashMap<String, String>();
			map.put("group", tempprovince);
			
			List<Map<String,String>> tmpchilds=new ArrayList<Map<String,String>>();
			
			// The ? placeholder binds the province name, so quotes in a name cannot break the SQL;
			// a NULL province becomes the text "null" and matches no cities, leaving an empty
			// group.
			Cursor c1 = db.rawQuery("SELECT city_name from city where province_name=? ORDER BY cityseq ", new String[]{String.valueOf(tempprovince)});
			
			while(c1.moveToNext()){
				String tempcity= c1.getString(0);
				Map<String, String> mapcity =new HashMap<String, String>();
				mapcity.put("child", tempcity);
				tmpchilds.add(mapcity);
			}
			c1.close();
			
			// The group and its city list are appended together so that their indexes match.
			groups.add(map);
			childs.add(tmpchilds);
		}
		c.close();
		// The lists hold plain strings copied out of the cursors, so the database can be closed
		// once both loops end.
		db.close();
	}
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
	 * Overrides the lookups to read the activity's groups and childs lists instead of the data
	 * kept by the superclass.
	 */
	private class DiquExpandableAdapter extends SimpleExpandableListAdapter{

		public DiquExpandableAdapter(Context context,
				List<? extends Map<String, ?>> groupData,
				int expandedGroupLayout, int collapsedGroupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, int lastChildLayout, String[] childFrom,
				int[] childTo) {
			super(context, groupData, expandedGroupLayout, collapsedGroupLayout,
					groupFrom, groupTo, childData, childLayout, lastChildLayout, childFrom,
					childTo);
		}

		public DiquExpandableAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo, childData,
					childLayout, childFrom, childTo);
		}

		
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = null;
			LayoutInflater inflater = LayoutInflater.from(getBaseContext());
			view = inflater.inflate(R.layout.expandabelistview_groups, null);
			TextView textview=(TextView)view.findViewById(R.id.textGroup);
			Map<String, String> map = new HashMap<String, String>();
			map=groups.get(groupPosition);
			
			textview.setText(groups.get(groupPosition).get("group"));
			
			LinearLayout lntop=(LinearLayout)view.findViewById(R.id.lingrouptop);
			TextView imggroup=(TextView)view.findViewById(R.id.imgGroupArrow);
			// An expanded group gets the top-bar background, white text and selarrow_3; a
			// collapsed one gets a white background, black text and selarrow_1.
			if(isExpanded)
			{
				lntop.setBackgroundColor(Color.parseColor(getString(R.color.topbarbg)));
				textview.setTextColor(Color.parseColor(getString(R.color.white)));
				imggroup.setBackgroundDrawable(getResources().getDrawable(R.drawable.selarrow_3));
			}
			else
			{
			   lntop.setBackgroundColor(Color.parseColor(getString(R.color.white)));
			   textview.setTextColor(Color.parseColor(getString(R.color.black)));
			   imggroup.setBackgroundDrawable(getResources().getDrawable(R.drawable.selarrow_1));
			}
			
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions; treating them as stable holds only because the lists never
			// change after onCreate.
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			Map<String, String> mapprovince = new HashMap<String, String>();
			mapprovince=groups.get(groupPosition);
			return mapprovince;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The count is the size of the city list stored at the same index as the group.
			List<Map<String , String>> mapcity = new ArrayList<Map<String,String>>();
			mapcity=childs.get(groupPosition);
			return mapcity.size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = null;
			LayoutInflater inflater = LayoutInflater.from(getBaseContext());
			view = inflater.inflate(R.layout.expandablelistview_child, null);
			TextView textview=(TextView)view.findViewById(R.id.textChild);
			
			List<Map<String , String>> maplist = new ArrayList<Map<String,String>>();
			Map<String, String> map = new HashMap<String, String>();
			maplist=childs.get(groupPosition);
			map=maplist.get(childPosition);
			textview.setText(map.get("child"));
			LinearLayout lntop=(LinearLayout)view.findViewById(R.id.linchildtop);
			lntop.setBackgroundColor(Color.parseColor(getString(R.color.topbarbg)));
			TextView imggroup=(TextView)view.findViewById(R.id.imgChildArrow);
			// The background set just above is replaced in both branches; the focused state picks
			// white text and selarrow_2, any other state the diquchildbg colour with black text.
			if(view.isFocused())
			{
				lntop.setBackgroundColor(Color.parseColor(getString(R.color.topbarbg)));
				textview.setTextColor(Color.parseColor(getString(R.color.white)));
				imggroup.setBackgroundDrawable(getResources().getDrawable(R.drawable.selarrow_2));
			}
			else
			{
				lntop.setBackgroundColor(Color.parseColor(getString(R.color.diquchildbg)));
			   textview.setTextColor(Color.parseColor(getString(R.color.black)));
				imggroup.setBackgroundDrawable(getResources().getDrawable(R.drawable.selarrow_1));
			}
			
			return view;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// A child id is its position within its own group.
			return childPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			List<Map<String , String>> maplist = new ArrayList<Map<String,String>>();
			Map<String, String> map = new HashMap<String, String>();
			maplist=childs.get(groupPosition);
			map=maplist.get(childPosition);
			return map;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs each onResume matched by the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
