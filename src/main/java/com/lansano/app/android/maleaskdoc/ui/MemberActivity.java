/*
 * Builds the member screen from private-password and user state held by the shared application
 * object, then loads the member's notice summary from the server in the background with
 * MemberTask. Clicks open favourites, LiulanActivity, settings, notices, login or sign-up; login,
 * sign-up and the password screens are started for a result. Result 6 or 9 replaces this screen
 * with MemberLoginedActivity, and the 9 case is flagged as coming from sign-up. Bottom-bar
 * handlers bound by annotation switch to other sections and finish this one.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.entity.User;
import com.lansano.app.android.maleaskdoc.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心
 */
public class MemberActivity extends BaseMemberActivity implements View.OnClickListener{

	/** 会员图片 */
	private ImageView memberbg;
	/** 返回 */
	private ImageView ivBack;
	/** 标题 */
	private TextView tvTitle;
	/** 更多 */
	private TextView tvMore;
	/** 收藏 */
	private TextView tvCollect;
	/** 浏览 */
	private TextView tvConsult;
	/** 私密密码 */
	private TextView tvPwd;
	
	/** 是否开启私密密码 */
	private TextView tvIsOpen;
	/** 登陆 */
	private TextView tvLogin;
	/** 注册 */
	private TextView tvSignUp;
	/** 消息数量 */
	private TextView tvCountNotice;
	/** 消息 */
	private TextView tvNotice;
	/** 通知栏 */
	private LinearLayout llNotice;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member);
		// inject binds the @OnClick handlers below to the bottom bar; it must run after
		// setContentView so those views exist.
		ViewUtils.inject(this);
		findViewById();
		setListener();
		init();
	}

	@Override
	protected void findViewById() {
		memberbg = (ImageView) findViewById(R.id.main_botom_member);
		ivBack = (ImageView) findViewById(R.id.iv_common_back);
		tvTitle = (TextView) findViewById(R.id.tv_common_title);
		tvMore = (TextView) findViewById(R.id.tv_common_right);
		tvCollect = (TextView) findViewById(R.id.tv_member_collect);
		tvConsult = (TextView) findViewById(R.id.tv_member_consult);
		tvPwd = (TextView) findViewById(R.id.tv_member_pwd);
		tvIsOpen = (TextView) findViewById(R.id.tv_member_open);
		tvLogin = (TextView) findViewById(R.id.tv_member_login);
		tvSignUp = (TextView) findViewById(R.id.tv_member_sign_up);
		tvSignUp = (TextView) findViewById(R.id.tv_member_sign_up);
		tvNotice = (TextView) findViewById(R.id.tv_member_notice);
		tvCountNotice = (TextView) findViewById(R.id.tv_member_count_notice);
		llNotice = (LinearLayout) findViewById(R.id.ll_member_notice);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		tvMore.setOnClickListener(this);
		tvCollect.setOnClickListener(this);
		tvConsult.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		tvSignUp.setOnClickListener(this);
		tvPwd.setOnClickListener(this);
		llNotice.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// 设置标题内容
		tvTitle.setText(getString(R.string.TABSTR4));
		tvMore.setText(getString(R.string.TABSTR5));
		// Marks this screen's bottom-bar tab as the selected one.
		memberbg.setSelected(true);
		// Private-password flag 1 shows one label and colour, and any other value shows the other.
		// The same flag decides in onClick which password screen tvPwd opens.
		if ("1".equals(mApplication.getIsopenprivatepwd())) {
			tvIsOpen.setText(getString(R.string.ISTR143));
			tvIsOpen.setTextColor(getResources().getColor(R.color.membersignbg));
		} else {
			tvIsOpen.setText(getString(R.string.ISTR144));
			tvIsOpen.setTextColor(getResources().getColor(R.color.isopenpwdcolor));
		}
		// User id 0 hides the notice row up front; MemberTask may also hide it later when the
		// server sends no notice.
		if ("0".equals(mApplication.getUserId_2())) {
			llNotice.setVisibility(View.GONE);
		}
		// init() is re-run when a password screen returns 6, so each refresh also starts a new
		// MemberTask.
		new MemberTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_common_back:
				finish();
				break;
			case R.id.tv_common_right:
				startActivity(new Intent(this, MoreActivity.class));
				break;
			case R.id.ll_member_notice:
				Intent myNotice = new Intent(this, MyNoticeActivity.class);
				startActivity(myNotice);
				// MessageTask is started with argument 0 alongside opening the notices screen.
				new MessageTask(this, mApplication).execute("0");
				break;
			case R.id.tv_member_collect:
				startActivity(new Intent(this, FavoriteActivity.class));
				break;
			case R.id.tv_member_consult:
				startActivity(new Intent(this, LiulanActivity.class));
				break;
			case R.id.tv_member_pwd:
				if ("1".equals(mApplication.getIsopenprivatepwd())) {
					Intent settingPwd = new Intent(this, SettingPwdActivity.class);
					// Both password screens use request code 8, so onActivityResult can redraw the
					// label with init() when they return 6.
					startActivityForResult(settingPwd, 8);
				} else {
					Intent setPwd = new Intent(this, SettingPrivatePwdActivity.class);
					startActivityForResult(setPwd, 8);
				}
				break;
			case R.id.tv_member_login:
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(loginIntent, 5);
				break;
			case R.id.tv_member_sign_up:
				Intent signUpIntent = new Intent(this, SignUpActivity.class);
				startActivityForResult(signUpIntent, 5);
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request-8 check must come before the plain result-6 branch; otherwise a password
		// change would be treated as a login and close this screen.
		if(requestCode == 8 && resultCode == 6){
			init();
		} else if (resultCode == 6) {
			startActivity(new Intent(this, MemberLoginedActivity.class));
			finish();
		} else if (resultCode == 9) {
			Intent mem = new Intent(this, MemberLoginedActivity.class);
			mem.putExtra("signup", "signup");
			startActivity(mem);
			finish();
		}
	}
	
	@OnClick(R.id.main_botom_community)
	public void communityClick(View view) {
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
	
	@OnClick(R.id.main_botom_hospital)
	public void hospitalClick(View view) {
		startActivity(new Intent(this, HosplistActivity.class));
		finish();
	}
	
	@OnClick(R.id.main_botom_center)
	public void centerClick(View view) {
		startActivity(new Intent(this, GroupDetailActivity.class));
		finish();
	}
	
	class MemberTask extends AsyncTask<Void, Void, User>{
		@Override
		protected User doInBackground(Void... params) {
			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put(getString(R.string.ak), mApplication.getDeviceid());
			// Sends the device id with the stored user id and password.
			parms.put(getString(R.string.pp43), mApplication.getUserId_2());
			parms.put(getString(R.string.pp45), mApplication.getPwd());
			StringBuffer url = new StringBuffer(getString(R.string.myburl))
								.append(getString(R.string.murl))
								.append(getString(R.string.ss76))
								.append(getString(R.string.sevtag1))
								.append(getString(R.string.sevtag2));
			String result = null;
			try {
				result = HttpUtils.doPost(url.toString(), parms);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The e101 answer, a failed post leaving null, or unparsable JSON all leave user null,
			// so nothing on screen changes; Gson returns null for a null string.
			User user = null;
			if (!"e101".equals(result)) {
				try {
					user = new Gson().fromJson(result, User.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
			return user;
		}
		
		@Override
		protected void onPostExecute(User user) {
			super.onPostExecute(user);
			if (user != null) {
				String notice = user.onenotice;
				if (TextUtils.isEmpty(notice)) {
					llNotice.setVisibility(View.GONE);
				} else {
					tvNotice.setText(notice);
				}
				int countNotice = user.count_notice;
				// A zero count keeps the badge at its layout visibility; otherwise the badge is
				// shown with the number, so 3 becomes the text 3.
				if (countNotice != 0) {
					tvCountNotice.setVisibility(View.VISIBLE);
					tvCountNotice.setText(Integer.toString(countNotice));
				}
			}
		}
	}
}
