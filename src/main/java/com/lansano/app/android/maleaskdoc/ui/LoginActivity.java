/*
 * Signs a user in, either with a name or email plus password posted to the app's server, or
 * through Weibo or QQ authorization whose id and token are then checked against the server. The
 * isWeibo flag, openid and access_token are set when a third-party flow starts or completes.
 * CheckTask, InfoTask and onActivityResult read them later, so only one flow can be in progress at
 * a time. When the server's check sends the user on to OtherSignUpActivity, the profile is first
 * gathered from the server or the platform. On a successful login, the application state and the
 * local user row are updated and the activity finishes with result code 6.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.db.UserInfoDBHelper;
import com.lansano.app.android.maleaskdoc.entity.User;
import com.lansano.app.android.maleaskdoc.http.HttpUtils;
import com.lansano.app.android.maleaskdoc.utils.AutoEmailUtil;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

	/** 返回 */
	private ImageView ivBack;
	/** 标题 */
	private TextView tvTitle;
	/** 注册 */
	private TextView tvSign;
	/** 提交按钮 */
	private Button btnSubmit;
	/** 微博登陆  */
	private TextView tvWeibo;
	/** qq登陆 */
	private TextView tvQQ;
	/** 用户名称 */
	private AutoCompleteTextView actuserName;
	
	/** 密码 */
	private EditText edtPwd;
	/** 用户名 */
	private String userName;
	/** 密码 */
	private String pwd;
	/** 微博 */
	private Weibo mWeibo;
	/** SSO 授权 */
	private SsoHandler mSsoHandler;
	/** 腾讯 */
	private Tencent mTencent;
	/** 是否微博 */
	private boolean isWeibo;
	
	/**
	 * Holds the Weibo uid or QQ openid from the last completed authorization; InfoTask and the
	 * OtherSignUpActivity extras read it after CheckTask returns.
	 */
	private String openid;
	
	/**
	 * Token from the same authorization as openid, reused by InfoTask to fetch the platform
	 * profile and passed on to OtherSignUpActivity.
	 */
	private String access_token;
	
	private AutoEmailUtil autoEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Views must be found before listeners are attached and before init() writes their text,
		// so these three calls keep this order.
		findViewById();
		setListener();
		init();
	}
	
	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.iv_common_back);
		tvTitle = (TextView) findViewById(R.id.tv_common_title);
		tvSign = (TextView) findViewById(R.id.tv_common_right);
		btnSubmit = (Button) findViewById(R.id.btn_login_submit);
		tvWeibo = (TextView) findViewById(R.id.tv_login_weibo);
		tvQQ = (TextView) findViewById(R.id.tv_login_QQ);
		
		actuserName = (AutoCompleteTextView) findViewById(R.id.act_login_user_name);
		edtPwd = (EditText) findViewById(R.id.edt_login_pwd);
	}
	
	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		tvSign.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		tvWeibo.setOnClickListener(this);
		tvQQ.setOnClickListener(this);
	}
	
	@Override
	protected void init() {
		tvTitle.setText(getString(R.string.ISTR50));
		tvSign.setText(getString(R.string.ISTR49));
		autoEmail = new AutoEmailUtil(this, actuserName);
		autoEmail.showEmailSuffix();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_common_back:
				finish();
				break;
			case R.id.tv_common_right:
				// When a caller passed any from extra, the right-hand link finishes with result 10
				// for that caller to act on. Otherwise SignUpActivity is started with request code
				// 5 and tagged from=Login.
				String from = getIntent().getStringExtra("from");
				if (from != null) {
					setResult(10);
					finish();
				} else {
					Intent signUp = new Intent(this, SignUpActivity.class);
					signUp.putExtra("from", "Login");
					startActivityForResult(signUp, 5);
				}
				break;
			case R.id.btn_login_submit:
				login();
				break;
			case R.id.tv_login_weibo:
				// isWeibo must be set before authorization starts, because onActivityResult and
				// the later tasks branch on it to choose Weibo or QQ handling.
				mApplication.setIsShow(true);
				isWeibo = true;
				// Weibo.getInstance is given the app key, a redirect address and a comma-joined
				// list of requested scopes.
				mWeibo = Weibo.getInstance(getString(R.string.APP_KEY), "http://sns.whalecloud.com/sina2/callback", "email," + "direct_messages_read," + "direct_messages_write," + "friendships_groups_read," + "friendships_groups_write," + "statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write");
				mSsoHandler = new SsoHandler(this, mWeibo);
				// Authorization results arrive in AuthDialogListener; when SSO returns through
				// onActivityResult, that method forwards the result to authorizeCallBack.
				mSsoHandler.authorize(new AuthDialogListener(), null);
				break;
			case R.id.tv_login_QQ:
				mApplication.setIsShow(true);
				isWeibo = false;
		        mTencent = Tencent.createInstance(getString(R.string.APP_ID), 
		        		getApplicationContext()); 
		        // Only an invalid session starts a login; a valid session is logged out and
		        // nothing else happens, so a further click is needed to log in.
		        if (!mTencent.isSessionValid()) {
		        	
		        	// The override adds nothing; the work is in BaseUiListener.onComplete, which
		        	// starts CheckTask before calling doComplete.
		        	IUiListener listener = new BaseUiListener() {
		        		@Override
						protected void doComplete(JSONObject values) {
		        			
		        		}
		        	};
		        	
		            // 用户登录
		            mTencent.login(this, "all", listener);
		        } else {
		        	mTencent.logout(this);
		        }
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 9 from a child screen is passed straight back to this activity's caller. Any
		// other result goes to the SDK of the flow chosen by isWeibo, so that SDK's listener can
		// fire.
		if (resultCode == 9) {
			setResult(9);
			finish();
		} else {
			if (isWeibo) {
				if (mSsoHandler != null) {
					mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			} else {
				if (mTencent != null)
					mTencent.onActivityResult(requestCode, resultCode, data);
			}
		}			
	}
	
	/**
	 * @Title: login 
	 * @Description: 登陆 
	 * @return void
	 */
	private void login() {
		// Both inputs are trimmed, so whitespace-only entries fail the emptiness checks and
		// surrounding spaces are never sent.
		userName = actuserName.getText().toString().trim();
		pwd = edtPwd.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			showShortToast("请输入昵称或邮箱");
		} else if (TextUtils.isEmpty(pwd)) {
			showShortToast("请输入密码");
		} else {
			// This progress dialog is closed at the start of LoginTask.onPostExecute on every
			// outcome.
			showAlertDialog("正在登录中……");
			new LoginTask().execute();
		}
	}
	
	/**
	 * Receives Weibo authorization results. A completion passes uid, expires_in and access_token
	 * to CheckTask in the same order the QQ listener uses; errors and cancel only show a long
	 * toast.
	 */
	class AuthDialogListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            openid = values.getString("uid"); 
            access_token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            
            new CheckTask().execute(openid, expires_in, access_token);
        }

        @Override
        public void onError(WeiboDialogError e) {
            Toast.makeText(getApplicationContext(),
            		"授权错误 : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getApplicationContext(),
            		"授权错误 : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Receives QQ login results. If openid, access_token or expires_in is missing, the
	 * JSONException skips CheckTask, but doComplete still runs afterwards. onError and onCancel
	 * only print to standard output.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			try {
				openid = response.get("openid").toString();
				access_token = response.get("access_token").toString();
				String expires_in = response.get("expires_in").toString();
				new CheckTask().execute(openid, expires_in, access_token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			doComplete(response);
		}
		
		protected void doComplete(JSONObject values) {
			
		}
		
		@Override
		public void onError(UiError e) {
			System.out.println("onError: " + "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			System.out.println("onCancel");
		}
	}
	
	/**
	 * 第三方登陆接口
	 */
	class CheckTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			// Sends the device id plus params[0..2] in the order openid, expires_in, access_token;
			// logintype is 1 for Weibo and 0 for QQ.
			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put(getString(R.string.ak), mApplication.getDeviceid());
			parms.put(getString(R.string.pp86), params[0]);
			parms.put(getString(R.string.pp87), params[1]);
			parms.put(getString(R.string.pp88), params[2]);
			String logintype = "0";
			if (isWeibo)
				logintype = "1";
			parms.put(getString(R.string.pp89), logintype);
			// The endpoint is five string resources concatenated; LoginTask and MemberTask build
			// theirs the same way with a different middle resource.
			StringBuffer url = new StringBuffer(getString(R.string.myburl))
								.append(getString(R.string.murl))
								.append(getString(R.string.ss101))
								.append(getString(R.string.sevtag1))
								.append(getString(R.string.sevtag2));
			// Any exception from the post leaves result null, which onPostExecute turns into the
			// failure toast.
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
			// A null or empty response shows the failure toast. Otherwise the JSON is parsed into
			// User, and its qqlogin value picks the branch.
			if (result != null && !"".equals(result)) {
				User user = new Gson().fromJson(result, User.class);
				mApplication.setIsShow(false);
				// With qqlogin 0, an empty nickname or avatar from the server means the platform
				// profile is fetched with InfoTask. Otherwise the server's values go straight to
				// OtherSignUpActivity with request code 5.
				if ("0".equals(user.qqlogin)) {
					if ("".equals(user.qqnickname) || "".equals(user.qqface)) {
						new InfoTask().execute();
					} else {
						Intent other = new Intent(LoginActivity.this, OtherSignUpActivity.class);
						other.putExtra("openid", openid);
						other.putExtra("access_token", access_token);
						other.putExtra("nickname", user.qqnickname);
						other.putExtra("face", user.qqface);
						other.putExtra("gender", user.sex);
						if (isWeibo)
							other.putExtra("logintype", "1");
						else 
							other.putExtra("logintype", "0");
						startActivityForResult(other, 5);
					}
				} else if ("1".equals(user.qqlogin)) {
					// With qqlogin 1, the app state gets the server user id, a fixed password
					// value and login flag 1, messages are checked, and the local row with mid 0
					// is overwritten. Result 6 then closes the screen. Any other qqlogin value
					// does nothing and leaves the screen open.
					mApplication.setUserId(user.userid);
					mApplication.setPwd("uanelqqak");
					mApplication.setIsLogin("1");
					new CheckMsgTask(LoginActivity.this, mApplication).execute();
					UserInfoDBHelper dbHelper = new UserInfoDBHelper(LoginActivity.this, "/data/data/com.lansano.app.android.maleaskdoc/data/userinfo.db");
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					db.execSQL("UPDATE user SET userid=?, " +
							"username=?, pwd='uanelqqak', " +
							"email=?, sex=?, " +
							"province_name=?, " +
							"city_name=?, " +
							"islogin='1' " +
							"WHERE mid='0'",
							new Object[]{user.userid, user.username, user.email, user.sex,
									user.province_name, user.city_name});
					db.close();
					setResult(6);
					finish();
				}
			} else {
				showShortToast(getString(R.string.ISTR242));
			}
		}
		
	}
	
	/**
	 * 获取用户信息
	 */
	class InfoTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			// For Weibo, the profile is fetched by GET with the uid and token in the query. For
			// QQ, it is fetched by POST with openid, the app id and the token. A failed QQ post
			// leaves result null.
			if (isWeibo) {
				String url = "https://api.weibo.com/2/users/show.json?uid="
						+ openid + "&access_token=" + access_token;
				result = HttpUtils.doGet(url);
			} else {
				Map<String, Object> parms = new HashMap<String, Object>();
				parms.put(getString(R.string.pp86), openid);
				parms.put(getString(R.string.pp90), getString(R.string.APP_ID));
				parms.put(getString(R.string.pp88), access_token);
				
				String url = "https://graph.qq.com/user/get_user_info";
				try {
					result = HttpUtils.doPost(url, parms);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Weibo and QQ use different keys for nickname and avatar but both use gender. A
			// missing key throws JSONException, which is only printed, so no screen opens.
			if (result != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String nickname;
					String face;
					if (isWeibo) {
						nickname = jsonObject.get("name").toString();
						face = jsonObject.get("avatar_large").toString();
					} else {
						nickname = jsonObject.get("nickname").toString();
						face = jsonObject.get("figureurl_qq_2").toString();
					}
					String gender = jsonObject.get("gender").toString();					
					// These are the same extras as CheckTask's direct path, so OtherSignUpActivity
					// gets one shape whichever route supplied the values.
					Intent other = new Intent(LoginActivity.this, OtherSignUpActivity.class);
					other.putExtra("openid", openid);
					other.putExtra("access_token", access_token);
					other.putExtra("nickname", nickname);
					other.putExtra("face", face);
					other.putExtra("gender", gender);
					if (isWeibo)
						other.putExtra("logintype", "1");
					else 
						other.putExtra("logintype", "0");
					startActivityForResult(other, 5);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showShortToast(getString(R.string.ISTR242));
			}
			
		}
		
	}
	
	/**
	 * 登陆
	 */
	class LoginTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			// Posts the device id plus the trimmed userName and pwd that login() stored on the UI
			// thread before execute.
			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put(getString(R.string.ak), mApplication.getDeviceid());
			parms.put(getString(R.string.pp44), userName);
			parms.put(getString(R.string.pp45), pwd);
			StringBuffer url = new StringBuffer(getString(R.string.myburl))
								.append(getString(R.string.murl))
								.append(getString(R.string.ss57))
								.append(getString(R.string.sevtag1))
								.append(getString(R.string.sevtag2));
			String result = null;
			try {
				result = HttpUtils.doPost(url.toString(), parms);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The dialog opened by login() is closed first, so it never outlives the request,
			// whatever the answer.
			closeAlertDialog();
			if (result != null) {
				// The server answers failures with bare codes e101 to e104. Only the first two
				// reach the user as toasts; the others are printed. Any other non-null answer is
				// parsed as user JSON.
				if ("e101".equals(result)) {
					showShortToast("昵称或邮箱不存在");
				} else if ("e102".equals(result)) {
					showShortToast("密码错误，请重新输入");
				} else if ("e103".equals(result)) {
					System.out.println("昵称为空");
				} else if ("e104".equals(result)) {
					System.out.println("ak为空");
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Unlike the third-party path, the typed password is stored in both
							// the application state and the local row.
							User user = new Gson().fromJson(result, User.class);
							mApplication.setUserId(user.userid);
							mApplication.setPwd(pwd);
							mApplication.setIsLogin("1");
							new CheckMsgTask(LoginActivity.this, mApplication).execute();
							UserInfoDBHelper dbHelper = new UserInfoDBHelper(LoginActivity.this, "/data/data/com.lansano.app.android.maleaskdoc/data/userinfo.db");
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							db.execSQL("UPDATE user SET userid=?, " +
									"username=?, pwd=?, " +
									"email=?, sex=?, " +
									"province_name=?, " +
									"city_name=?, " +
									"islogin='1' " +
									"WHERE mid='0'",
									new Object[]{user.userid, user.username, pwd, user.email, user.sex,
											user.province_name, user.city_name});
							db.close();
							// Result 6 signals a completed login; MemberActivity reacts to it by
							// opening MemberLoginedActivity and finishing.
							setResult(6);
							finish();
						}
					});
				}
			} else {
				showShortToast(getString(R.string.ISTR242));
			}
			
			super.onPostExecute(result);
		}
	}

}
