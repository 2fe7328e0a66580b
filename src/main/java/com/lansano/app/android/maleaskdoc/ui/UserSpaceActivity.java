/*
 * Shows another user's profile page: header details, follow and blacklist state, activity counts,
 * and two short lists of that user's topics and replies. init reads the target user id from the
 * launching Intent and starts UserTask and CountTask in parallel; each posts to a server endpoint
 * and fills a different set of views when it finishes. Follow and blacklist actions go through two
 * chained popups, which set followType or blackType from the current isFollow and hasblack state
 * before FollowTask or AddBlackListTask posts it. Replies from those tasks update that shared
 * state, so the next popup offers the opposite action.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.entity.Topic;
import com.lansano.app.android.maleaskdoc.entity.User;
import com.lansano.app.android.maleaskdoc.http.HttpUtils;
import com.lansano.app.android.maleaskdoc.utils.BitmapHelp;
import com.lansano.app.android.maleaskdoc.utils.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类作用描述  个人主页
 */ 
  
public class UserSpaceActivity extends BaseActivity implements OnClickListener {
	
	private ImageView ivBack,ivIcon,ivHasBlack;
	private TextView tvTitle,tvLetter,tvName,tvSex,tvGrade,tvCity
	,tvFollow,tvPublish,tvCollect,tvFollowed,tvFans,tvTopic,tvAllTopic,
	tvReply,tvAllReply;
	private TextView tvTopicName,tvGroupName,tvComment,tvTime;
	private LinearLayout llTopic,llReply;
	private PopupWindow popWin,popWinBlack;
	/**
	 * followType and blackType are the values the next follow or blacklist request sends. isFollow
	 * and hasblack hold the current relationship as reported by UserTask and later changed by task
	 * replies; any value other than "0" counts as set.
	 */
	private String userid,username,followType = "0",blackType,hasblack,isFollow;
	private Button btnReport,btnBlacklist,btnCancel;
	/**
	 * Written in UserTask.doInBackground and read in its onPostExecute; AsyncTask makes the
	 * background writes visible there. Both stay null if the response lacks the expected keys.
	 */
	private List<Topic> topicList,replyList;

	/**
	 * findViewById must run before setListener and init, because both use the view fields it
	 * assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_space);
		findViewById();
		setListener();
		init();
	}

	/* (non-Javadoc)
	 * @see com.lansano.app.android.maleaskdoc.ui.BaseActivity#findViewById()
	 */
	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.iv_user_space_back);
		tvTitle = (TextView) findViewById(R.id.tv_user_space_title);
		tvLetter = (TextView) findViewById(R.id.tv_user_space_letter);
		
		ivIcon = (ImageView) findViewById(R.id.iv_user_space_icon);
		ivHasBlack = (ImageView)findViewById(R.id.iv_user_space_hasblack);
		tvName = (TextView) findViewById(R.id.tv_user_space_name);
		tvSex = (TextView) findViewById(R.id.tv_user_space_sex);
		tvGrade = (TextView) findViewById(R.id.tv_user_space_grade);
		tvCity = (TextView) findViewById(R.id.tvuser_space_city);
		tvFollow = (TextView) findViewById(R.id.tv_user_space_follow);
		tvPublish = (TextView) findViewById(R.id.tv_user_space_publish);
		tvCollect = (TextView) findViewById(R.id.tv_user_space_collect);
		tvFollowed = (TextView) findViewById(R.id.tv_user_space_followed);
		tvFans = (TextView) findViewById(R.id.tv_user_space_fans);
		
		tvTopic = (TextView) findViewById(R.id.tv_user_space_topic);
		tvAllTopic = (TextView) findViewById(R.id.tv_user_space_all_topic);
		tvReply = (TextView) findViewById(R.id.tv_user_space_reply);
		tvAllReply = (TextView) findViewById(R.id.tv_user_space_all_reply);
		
		llTopic = (LinearLayout) findViewById(R.id.ll_user_space_topic);
		llReply = (LinearLayout) findViewById(R.id.ll_user_space_reply);
	}

	/* (non-Javadoc)
	 * @see com.lansano.app.android.maleaskdoc.ui.BaseActivity#setListener()
	 */
	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		ivIcon.setOnClickListener(this);
		
		tvLetter.setOnClickListener(this);
		tvPublish.setOnClickListener(this);
		tvCollect.setOnClickListener(this);
		tvFollowed.setOnClickListener(this);
		tvFans.setOnClickListener(this);
		tvFollow.setOnClickListener(this);
		tvAllTopic.setOnClickListener(this);
		tvAllReply.setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see com.lansano.app.android.maleaskdoc.ui.BaseActivity#init()
	 */
	@Override
	protected void init() {
		// userid may be null if the caller omits the extra; it is passed to every request as is.
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		username = intent.getStringExtra("username");
		// When the caller gives no username, the title stays empty until UserTask fills it from
		// the server's user record.
		if(username!=null)
		tvTitle.setText(username+"的主页");
		
		
		tvLetter.setText(getString(R.string.ISTR169));
		
		
		// The two tasks run independently and may finish in either order; they write disjoint
		// views, so the order does not matter.
		new UserTask().execute(userid);
		new CountTask().execute();
		
	}

	@Override
	public void onClick(View v) {
         // One handler serves the page's own views and the buttons of the report/blacklist popup,
         // since showPopupWindow registers this activity as their listener.
         switch (v.getId()) {
		case R.id.iv_user_space_back:
			finish();
			break;
		case R.id.tv_user_space_letter:
			// Login state is the string "1"; anything else, including null, shows the login prompt
			// toast.
			if("1".equals(mApplication.getIsLogin())){
				Intent intent = new Intent(UserSpaceActivity.this,SendLetterActivity.class);
				intent.putExtra("userid", userid);
				startActivity(intent);
			} else {
				showShortToast(getString(R.string.ISTR215));
			}
			
			break;
		case R.id.tv_user_space_follow:
			// Following and blacklisting both start from the popup anchored under tvFollow, so
			// they also require login.
			if("1".equals(mApplication.getIsLogin()))
			showBlackPopupWindow();
			else
			  showShortToast(getString(R.string.ISTR215));
			break;
			//我的提问
		case R.id.tv_user_space_publish:
			Intent intent = new Intent(UserSpaceActivity.this,MyTopicActivity.class);
			intent.putExtra("from", "usersapce");
			intent.putExtra("userid", userid);
			startActivity(intent);
			
			break;
		case R.id.tv_user_space_collect:
			Intent intent2 = new Intent(UserSpaceActivity.this,MyReplyActivity.class);
			intent2.putExtra("from", "usersapce");
			intent2.putExtra("userid", userid);
			startActivity(intent2);
			break;
			//我的关注
		case R.id.tv_user_space_followed:
			Intent intent3 = new Intent(UserSpaceActivity.this,MyFriendActivity.class);
			intent3.putExtra("from", "usersapce");
			intent3.putExtra("userid", userid);
			// followtype "0" here and "1" for the fans entry tell MyFriendActivity which relation
			// list of this user to show.
			intent3.putExtra("followtype", "0");
			startActivity(intent3);
			
			break;
			//关注我的
		case R.id.tv_user_space_fans:
			Intent intent4 = new Intent(UserSpaceActivity.this,MyFriendActivity.class);
			intent4.putExtra("from", "usersapce");
			intent4.putExtra("userid", userid);
			intent4.putExtra("followtype", "1");
			startActivity(intent4);
			break;
		case R.id.tv_user_space_all_topic:
			Intent intent5 = new Intent(UserSpaceActivity.this,MyTopicActivity.class);
			intent5.putExtra("from", "usersapce");
			intent5.putExtra("userid", userid);
			startActivity(intent5);
			break;
		case R.id.tv_user_space_all_reply:
			Intent intent6 = new Intent(UserSpaceActivity.this,MyReplyActivity.class);
			intent6.putExtra("from", "usersapce");
			intent6.putExtra("userid", userid);
			startActivity(intent6);
			break;
		// btn_pick_photo is the report button in the edit_icon_alert_dialog layout, reused here;
		// popWin is set whenever this button exists, because the button only appears in that
		// popup.
		case R.id.btn_pick_photo:
			popWin.dismiss();
			
			Intent intent9 = new Intent(UserSpaceActivity.this,ReportUserActivity.class);
			intent9.putExtra("userid", userid);
			intent9.putExtra("username", username);
			startActivity(intent9);
			break;
		// This is the blacklist toggle button; blackType was chosen when the popup was built, so
		// the request toggles the state shown at that moment.
		case R.id.btn_take_photo:
			popWin.dismiss();
			
			new AddBlackListTask().execute();
			break;
		case R.id.btn_cancel:
			popWin.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 方法作用描述 加入或取消关注弹出框
	 * 
	 */
	private void showBlackPopupWindow() {
		// A new popup is inflated on every call, so its labels always reflect the latest isFollow
		// and hasblack values.
		View view = (LayoutInflater.from(UserSpaceActivity.this).inflate(R.layout.black_alert_dialog, null));
		
		if (view != null) {
			TextView tvBlackFollow = (TextView) view
					.findViewById(R.id.tv_black_dialog_follow);
			TextView tvBlack = (TextView) view
					.findViewById(R.id.tv_black_dialog_black);
            
			// A null isFollow, before UserTask returns, counts as following. followType "1" is
			// sent when currently following and "0" when not, and the server decides the action
			// from it.
			if(!"0".equals(isFollow)) {
				followType = "1";
				tvBlackFollow.setText(getString(R.string.ISTR198));
				tvBlackFollow.setBackgroundColor(getResources().getColor(R.color.followbg));
			} else {
				followType = "0";
				tvBlackFollow.setText(getString(R.string.ISTR172));
				tvBlackFollow.setBackgroundColor(getResources().getColor(R.color.topbarbg));
			}
			// Only an exact "0" shows the add label; null or any other value shows the remove
			// label, which matches how ivHasBlack is shown.
			if("0".equals(hasblack))
			  tvBlack.setText(getString(R.string.ISTR199));
			else 
			  tvBlack.setText(getString(R.string.ISTR200));
			
			tvBlackFollow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The task reads followType when it runs in the background, so it uses the
					// value set when this popup was built.
					new FollowTask().execute();
					popWinBlack.dismiss();
				}
			});

			tvBlack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the second, bottom-anchored popup with the report and blacklist
					// actions, then closes this one.
					showPopupWindow();
					popWinBlack.dismiss();
					
				}
			});
		}
		popWinBlack = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popWinBlack.setFocusable(true);
		popWinBlack.setTouchable(true);
		// Overrides the MATCH_PARENT width given above so the dropdown matches the width of the
		// follow button it hangs from.
		popWinBlack.setWidth(tvFollow.getWidth());  
		popWinBlack.setOutsideTouchable(true);
		popWinBlack.setBackgroundDrawable(new ColorDrawable());// 响应返回键必须的语句。
		popWinBlack.setAnimationStyle(R.style.AnimationFade);
		popWinBlack.showAsDropDown(tvFollow, 0, 0);
	}

	/**
	 * 
	 * 方法作用描述 举报黑名单弹出框
	 * 
	 */
	private void showPopupWindow() {
		// A new popup is built on each call, and btnReport, btnBlacklist and btnCancel are
		// reassigned to its buttons.
		View view = (LayoutInflater.from(UserSpaceActivity.this).inflate(
				R.layout.edit_icon_alert_dialog, null));

		if (view != null) {
			btnReport = (Button) view
					.findViewById(R.id.btn_pick_photo);
			btnBlacklist = (Button) view
					.findViewById(R.id.btn_take_photo);
			btnCancel = (Button) view.findViewById(R.id.btn_cancel);
			
			// blackType mirrors hasblack: "0" when not blacklisted, asking to add; "1" otherwise,
			// asking to remove.
			if("0".equals(hasblack)){
				btnBlacklist.setText(getString(R.string.ISTR199));
				blackType = "0";
			}
			else{
				btnBlacklist.setText(getString(R.string.ISTR200));
				blackType = "1";
				
			}
			btnReport.setText("举报该用户");
			
			btnReport.setOnClickListener(this);
			btnBlacklist.setOnClickListener(this);
			btnCancel.setOnClickListener(this);

		}
		popWin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popWin.setFocusable(true);
		popWin.setTouchable(true);
		popWin.setOutsideTouchable(true);
		popWin.setBackgroundDrawable(new ColorDrawable());// 响应返回键必须的语句。
		popWin.setAnimationStyle(R.style.AnimBottom);
		// Anchors to the root layout with Gravity.BOTTOM so the sheet appears at the bottom of the
		// window.
		popWin.showAtLocation((View) findViewById(R.id.user_space), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Posts a follow or unfollow request for the displayed user, with followType, and updates
	 * tvFollow from the plain-text reply.
	 */
	class FollowTask extends AsyncTask<String, Void, String>{
	    

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> parms = new HashMap<String, Object>();
			
			// Parameter names come from string resources. The request carries the device id, the
			// target user id, the logged-in user's id and password, and the action flag.
			parms.put(getString(R.string.ak), mApplication.getDeviceid());
			parms.put(getString(R.string.pp43), userid);
			parms.put(getString(R.string.pp77), mApplication.getUserId_2());
			parms.put(getString(R.string.pp45), mApplication.getPwd());
			parms.put(getString(R.string.pp80), followType);
			
			// The endpoint URL is the concatenation of five string resources. The other tasks
			// build their URLs the same way and differ only in the third part.
			StringBuffer url = new StringBuffer();
			url.append(getString(R.string.myburl));
			url.append(getString(R.string.murl));
			url.append(getString(R.string.ss83));
			url.append(getString(R.string.sevtag1));
			url.append(getString(R.string.sevtag2));
			// Any failure leaves result null. None of the reply branches match null, so the page
			// and isFollow stay unchanged and no toast is shown.
			String result = null;
			try {
				result = HttpUtils.doPost(url.toString(), parms);
				
		   
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
           // Only four reply literals are handled. "guanzhuok" and "qxguanzhuok" flip both
           // isFollow and the button, and any other reply is ignored.
           if("guanzhuok".equals(result)){
        	   isFollow = "1";
				tvFollow.setText(getString(R.string.ISTR198));
				tvFollow.setBackgroundColor(getResources().getColor(R.color.followbg));
			
			  showShortToast("关注成功");
			
		} else if("qxguanzhuok".equals(result)){
			isFollow = "0";
			tvFollow.setText(getString(R.string.ISTR172));
			tvFollow.setBackgroundColor(getResources().getColor(R.color.topbarbg));
		
		   showShortToast("取消成功");
		
	} else if("e103".equals(result)){
		// For "e103" only isFollow is set to "1", without restyling the button. For "e104" only a
		// toast is shown and isFollow keeps its value.
		isFollow = "1";
		
		showShortToast("已关注");
	
	} else if("e104".equals(result)){
		
		showShortToast("已取消关注");
	
	}
			
			
		}
		
	}
	
	/**
	 * Same request shape as FollowTask, but sends blackType to a different endpoint. It toggles
	 * hasblack and the ivHasBlack marker from the reply.
	 */
	class AddBlackListTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> parms = new HashMap<String, Object>();
			
			
			parms.put(getString(R.string.ak), mApplication.getDeviceid());
			parms.put(getString(R.string.pp43), userid);
			parms.put(getString(R.string.pp77), mApplication.getUserId_2());
			parms.put(getString(R.string.pp45), mApplication.getPwd());
			parms.put(getString(R.string.pp80), blackType);
			
			StringBuffer url = new StringBuffer();
			url.append(getString(R.string.myburl));
			url.append(getString(R.string.murl));
			url.append(getString(R.string.ss93));
			url.append(getString(R.string.sevtag1));
			url.append(getString(R.string.sevtag2));
			String result = null;
			try {
				result = HttpUtils.doPost(url.toString(), parms);
				
		   
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// hasblack changes only on "blackok" or "qxblackok"; the "e103" and "e104" replies
			// leave it as it was.
			if("blackok".equals(result)) {
				ivHasBlack.setVisibility(View.VISIBLE);
				showShortToast("成功加入黑名单");
				hasblack = "1";
			} else if("qxblackok".equals(result)){
				ivHasBlack.setVisibility(View.GONE);
				showShortToast("移除成功");
				hasblack = "0";
			} else if("e103".equals(result)) {
				
				showShortToast("已加入黑名单");
			} else if("e104".equals(result)){
				
				showShortToast("已取消");
			}
		}
		
	}
	
	/**
	 * Loads the profile and the user's topic and reply lists in one request. It fills the header,
	 * the follow and fan counts, and the two lists.
	 */
	class UserTask extends AsyncTask<String, Void, User>{

		@Override
		protected User doInBackground(String... params) {
			// This local copy shadows the field; the click listeners built later in onPostExecute
			// use the activity's field.
			String userid = params[0];
			Map<String, Object> parms = new HashMap<String, Object>();
			
			parms.put(getString(R.string.ak), mApplication.getDeviceid());
			parms.put(getString(R.string.pp77), mApplication.getUserId_2());
			parms.put(getString(R.string.pp43), userid);
			parms.put(getString(R.string.pp50), mApplication.getGroupid());
			
			StringBuffer url = new StringBuffer();
			url.append(getString(R.string.myburl));
			url.append(getString(R.string.murl));
			url.append(getString(R.string.ss104));
			url.append(getString(R.string.sevtag1));
			url.append(getString(R.string.sevtag2));
			String result = null;
			try {
				result = HttpUtils.doPost(url.toString(), parms);
				
				

			} catch (Exception e) {
				e.printStackTrace();
			}
			User user = null;
			// The same JSON text is read twice. org.json pulls the "result1" and "result2" arrays
			// into the list fields, then Gson maps the top-level fields onto User.
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getString throws JSONException if "result1" is missing, which skips the
					// "result2" read too, but the User parse below still runs.
					String topic = jsonObject.getString("result1");
					topicList = new Gson().fromJson(topic, new TypeToken<List<Topic>>() {
                    }.getType());
					String reply = jsonObject.getString("result2");
				    replyList = new Gson().fromJson(reply, new TypeToken<List<Topic>>() {
	                }.getType());
				
				} catch (JSONException e) {
					e.printStackTrace();
				}

				 // Runs even when the list extraction failed. A null user makes onPostExecute skip
				 // the header but still render any lists already parsed.
				 user = new Gson().fromJson(result, User.class);
			
			} 
			
			return user;

		}

		@Override
		protected void onPostExecute(User user) {
			super.onPostExecute(user);
			// Image URL is imgurl + ss53 + "/" + ss60 + "/" + face, all from string resources
			// except the user's face value.
			String xiegang = "/";
             if(user!=null){
            	 String imageUrl = getString(R.string.imgurl)+
 						getString(R.string.ss53) + xiegang
 						+ getString(R.string.ss60) + xiegang + user.face;
 				mApplication.bitmapUtils.display(ivIcon, imageUrl, callback);
 				// The title from the Intent takes priority; the server's username is used only
 				// when none was passed.
 				if(username==null)
            	 tvTitle.setText(user.username+"的主页");
            	 tvName.setText(user.username);
            	 tvGrade.setText(getString(R.string.ISTR155)+user.rolename);
            	 // Shows the city alone when it equals the province name, otherwise "province
            	 // city" separated by a space.
            	 if (user.province_name.equals(user.city_name))
            		tvCity.setText(user.city_name);
			    else 
			    tvCity.setText(user.province_name+" "+user.city_name);
					
			String sex = user.sex;
			if("1".equals(sex)){
				tvSex.setText("男");
				tvSex.setBackgroundColor(getResources().getColor(R.color.manbg));
			} else if("2".equals(sex)){
				tvSex.setText("女");
				tvSex.setBackgroundColor(getResources().getColor(R.color.womanbg));
			}
			
			// Sex "1" and "2" map to the two labels and colours; any other value leaves tvSex as
			// set in the layout.
			isFollow = user.hasfollow;
			if(!"0".equals(isFollow)) {
				
					tvFollow.setText(getString(R.string.ISTR198));
					tvFollow.setBackgroundColor(getResources().getColor(R.color.followbg));
				
			} else {
				
					tvFollow.setText(getString(R.string.ISTR172));
					tvFollow.setBackgroundColor(getResources().getColor(R.color.topbarbg));
				
			}
			// The marker is only made visible here, never hidden; hiding happens in
			// AddBlackListTask on a successful removal.
			hasblack = user.hasblack;
			if(!"0".equals(hasblack))
				ivHasBlack.setVisibility(View.VISIBLE);
			
			int countcolor = getResources().getColor(R.color.countcolor);
			// The span starts at index 2, so the first two characters stay plain and the rest is
			// coloured and bold. For example, a two-character label with count 15 gives length 4,
			// and the span [2,4) covers "15".
			StringBuffer follow = new StringBuffer(getString(R.string.ISTR159)).append(Integer.toString(user.count_follow));
			SpannableString ssFollow = new SpannableString(follow);
			ssFollow.setSpan(new ForegroundColorSpan(countcolor), 2, follow.length(), 
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			ssFollow.setSpan(new StyleSpan(Typeface.BOLD), 2, follow.length(), 
				        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			tvFollowed.setText(ssFollow);
			
			StringBuffer fans = new StringBuffer(getString(R.string.ISTR160)).append(Integer.toString(user.count_followed));
			SpannableString ssFans = new SpannableString(fans);
			ssFans.setSpan(new ForegroundColorSpan(countcolor), 2, fans.length(), 
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			ssFans.setSpan(new StyleSpan(Typeface.BOLD), 2, fans.length(), 
				        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			tvFans.setText(ssFans);
			
             }

		// Rows are appended to llTopic, never cleared, so running this task again would duplicate
		// them.
		if(topicList!=null)
			for(Topic top:topicList){
				
				// Only items whose groupid equals the app's current group id are shown. A null
				// groupid on an item throws here.
				if(top.groupid.equals(mApplication.getGroupid())){
					
					RelativeLayout rl = (RelativeLayout) (LayoutInflater.from(UserSpaceActivity.this).inflate(R.layout.user_space_item, null));
					tvTopicName = (TextView) rl.findViewById(R.id.tv_user_space_item_name);
					tvGroupName = (TextView) rl.findViewById(R.id.tv_user_space_item_group_name);
					tvComment = (TextView) rl.findViewById(R.id.tv_user_space_item_comment);
	                tvTime = (TextView) rl.findViewById(R.id.tv_user_space_item_time);
					
	                tvTopicName.setText(top.title);
	                String groupmname = top.groupmname;
	                // Falls back to groupname when groupmname is null or empty.
	                if(groupmname==null||"".equals(groupmname))
	                	groupmname = top.groupname;
	                tvGroupName.setText(groupmname);
	                tvComment.setText(top.count_comment);
	                tvTime.setText(DateUtil.compareTime(top.addtime));
	                
	                // The click listener goes on the whole container, not the row, so any tap in
	                // the list opens the full topic list. Setting it again on each row just
	                // replaces it.
	                llTopic.addView(rl);
	                llTopic.setOnClickListener(new OnClickListener() {
	        			
	        			@Override
	        			public void onClick(View v) {
	        				Intent intent = new Intent(UserSpaceActivity.this,MyTopicActivity.class);
	        				intent.putExtra("from", "usersapce");
	        				intent.putExtra("userid", userid);
	        				startActivity(intent);
	        			}
	        		});
	                
				}
			}
	                /************************回复**********************/
		
		if(replyList!=null){
			// count is the size of the full list, before the group filter.
			int count = replyList.size();
			for(int i=0;i<count;i++){
				Topic rep =replyList.get(i);
				if(rep.groupid.equals(mApplication.getGroupid())){
					
					RelativeLayout rl = (RelativeLayout) (LayoutInflater.from(UserSpaceActivity.this).inflate(R.layout.user_space_item, null));
					tvTopicName = (TextView) rl.findViewById(R.id.tv_user_space_item_name);
					tvGroupName = (TextView) rl.findViewById(R.id.tv_user_space_item_group_name);
					tvComment = (TextView) rl.findViewById(R.id.tv_user_space_item_comment);
	                tvTime = (TextView) rl.findViewById(R.id.tv_user_space_item_time);
	                View line = rl.findViewById(R.id.view_user_space_item_line);
					
	                tvTopicName.setText(rep.title);
	                String groupmname = rep.groupmname;
	                if(groupmname==null||"".equals(groupmname))
	                	groupmname = rep.groupname;
	                tvGroupName.setText(groupmname);
	                tvComment.setText(rep.count_comment);
	                tvTime.setText(DateUtil.compareTime(rep.addtime));

	                // Only the list's final entry hides its divider and adds 20px of bottom
	                // padding to llReply. This happens only when that entry passes the group
	                // filter; for example, with 3 replies, only i == 2 does.
	                if(count==i+1){
	                	
	                	line.setVisibility(View.GONE);
						llReply.setPadding(0, 0, 0, 20);
					}
	                llReply.addView(rl);
	                llReply.setOnClickListener(new OnClickListener() {
	        			
	        			@Override
	        			public void onClick(View v) {
	        				Intent intent = new Intent(UserSpaceActivity.this,MyReplyActivity.class);
	        				intent.putExtra("from", "usersapce");
	        				intent.putExtra("userid", userid);
	        				startActivity(intent);
	        			}
	        		});
	                
				}
			}
			
		}
         
		}
		    
	}
	/**
	 * Fetches the user's topic and comment counts from a separate endpoint. It fills the publish
	 * and collect buttons and the two section headers.
	 */
	class CountTask extends AsyncTask<Void, Void, User>{

		@Override
		protected User doInBackground(Void... params) {
			Map<String, Object> parms = new HashMap<String, Object>();
			
			parms.put(getString(R.string.ak), mApplication.getDeviceid());
			parms.put(getString(R.string.pp43), userid);
			parms.put(getString(R.string.pp50), mApplication.getGroupid());
			
			StringBuffer url = new StringBuffer();
			url.append(getString(R.string.myburl));
			url.append(getString(R.string.murl));
			url.append(getString(R.string.ss103));
			url.append(getString(R.string.sevtag1));
			url.append(getString(R.string.sevtag2));
			String result = null;
			try {
				result = HttpUtils.doPost(url.toString(), parms);
				
		   
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// When the request failed, result is null and Gson returns null for null input, so
			// onPostExecute skips all updates.
			User user = new Gson().fromJson(result, User.class);

			return user;
		}

		@Override
		protected void onPostExecute(User user) {
			super.onPostExecute(user);
			
			if(user!=null){
				int publish = user.count_topic;
				int collect = user.count_comment;
				
				int countcolor = getResources().getColor(R.color.countcolor);
				StringBuffer ssPublish = new StringBuffer(getString(R.string.ISTR157)).append(Integer.toString(publish));
				SpannableString sPublish = new SpannableString(ssPublish);
				sPublish.setSpan(new ForegroundColorSpan(countcolor), 2, ssPublish.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				sPublish.setSpan(new StyleSpan(Typeface.BOLD), 2, ssPublish.length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				tvPublish.setText(sPublish);
				
				StringBuffer ssCollect = new StringBuffer(getString(R.string.ISTR218)).append(Integer.toString(collect));
				SpannableString sCollect = new SpannableString(ssCollect);
				sCollect.setSpan(new ForegroundColorSpan(countcolor), 2, ssCollect.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				sCollect.setSpan(new StyleSpan(Typeface.BOLD), 2, ssCollect.length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				tvCollect.setText(sCollect);
				
				// The counts are passed as format arguments, so ISTR196 and ISTR197 must each hold
				// one integer placeholder.
				tvTopic.setText(getString(R.string.ISTR196, publish));
				tvReply.setText(getString(R.string.ISTR197, collect));
                    
			}
			
		}
		    
	}
	
	

	/**
	 * Shared image callback for the avatar. It replaces the loaded bitmap with a round-bordered
	 * copy before handing it to the default display.
	 */
	BitmapLoadCallBack<ImageView> callback = new SimpleBitmapLoadCallBack<ImageView>() {
		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			// getDimension returns pixels as a float; the cast truncates it before it is passed as
			// the border size to BitmapHelp.getBitmapByRoundBorder.
			super.onLoadCompleted(container, uri, BitmapHelp.getBitmapByRoundBorder(bitmap, (int)getResources().getDimension(R.dimen.DIMEN_35PX)),
					config, from);
		}
	};
    

}
