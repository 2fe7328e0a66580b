/*
 * Shows the signed-in user's profile for editing and sends the changes to the server. onCreate
 * runs the BaseActivity setup, then binds views, attaches listeners and fills the fields, in that
 * order, because listeners and init need the bound views. Saving validates the inputs into shared
 * fields, which UpdateUserInfoTask posts in the background and, on success, copies into the local
 * user table. Avatar changes go from a bottom popup to an album or camera-plus-crop activity, then
 * to UpdateIconTask, which uploads the file at imgPath. Every exit goes through back(), which
 * returns result code 6.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.db.UserInfoDBHelper;
import com.lansano.app.android.maleaskdoc.entity.User;
import com.lansano.app.android.maleaskdoc.http.HttpUtils;
import com.lansano.app.android.maleaskdoc.utils.AutoEmailUtil;
import com.lansano.app.android.maleaskdoc.utils.BitmapHelp;
import com.lansano.app.android.maleaskdoc.utils.PictureUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 账户管理界面
 * @File: AccountActivity.java
 * @Package com.lansano.app.android.maleaskdoc.ui
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivBack, ivIcon;
	private TextView tvTitle, tvSave, tvCity, tvGrade;
	private EditText edtName, edtPwd, edtAge;

	private RadioButton rbMan, rbWoman, rbPrivary;

	private AutoCompleteTextView edtEmail;

	private RelativeLayout rvIcon;

	/**
	 * Read only in init, from the "user" parcelable extra, to fill the initial field values.
	 */
	private User user;// 当前登录用户对象

	/**
	 * A new window is built on each showPopupWindow call, and the photo and cancel buttons dismiss
	 * the latest one.
	 */
	private PopupWindow popWin;
	private Button btn_cancel, btn_pick_photo, btn_take_photo;

	/**
	 * Request codes that onActivityResult routes on; a camera result starts a crop request, which
	 * comes back as ADDPHOTO_BY_CAMERA_CROP.
	 */
	private final int SELECT_CITY = 1;// 选择城市界面
	private final int ADDPHOTO_BY_ALBUM = 2;// 从相册选择头像
	private final int ADDPHOTO_BY_CAMERA = 3;// 拍照选择头像
	private final int ADDPHOTO_BY_CAMERA_CROP = 4;// 拍照选择后的裁剪

	/**
	 * Its imageUri links the photo intents to onActivityResult and to the decode step in
	 * UpdateIconTask.
	 */
	private PictureUtil pictureUtil;

	/**
	 * Written by the save click and by the city picker result, then read by UpdateUserInfoTask on
	 * its background thread; province and city start from the user in init.
	 */
	private String username, sex, province, city, age, email;// 保存后的用户信息
	/**
	 * Set in onActivityResult from pictureUtil.imageUri and read by UpdateIconTask as the file to
	 * upload.
	 */
	private String imgPath;// 图像路径

	/** 加载头像 */
	BitmapLoadCallBack<ImageView> callback = new SimpleBitmapLoadCallBack<ImageView>() {
		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			// getDimension returns pixels as a float, so the radius is truncated to an int here.
			super.onLoadCompleted(container, uri, BitmapHelp.getBitmapByRoundBorder(bitmap, (int) getResources()
				.getDimension(R.dimen.DIMEN_10PX)),
				config, from);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come first, because BaseActivity.onCreate assigns mApplication, which init uses.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		findViewById();
		setListener();
		init();
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.iv_common_back);
		tvTitle = (TextView) findViewById(R.id.tv_common_title);
		tvSave = (TextView) findViewById(R.id.tv_common_right);
		ivIcon = (ImageView) findViewById(R.id.iv_account_icon);
		edtName = (EditText) findViewById(R.id.edt_account_nickname);
		edtPwd = (EditText) findViewById(R.id.edt_account_pwt);
		rbPrivary = (RadioButton) findViewById(R.id.rb_account_privary);
		rbMan = (RadioButton) findViewById(R.id.rb_account_man);
		rbWoman = (RadioButton) findViewById(R.id.rb_account_woman);
		edtAge = (EditText) findViewById(R.id.edt_account_age);
		edtEmail = (AutoCompleteTextView) findViewById(R.id.edt_account_email);

		tvCity = (TextView) findViewById(R.id.tv_account_city);
		tvGrade = (TextView) findViewById(R.id.tv_account_view_grade);
		rvIcon = (RelativeLayout) findViewById(R.id.rv_account_icon);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		rvIcon.setOnClickListener(this);
		edtPwd.setOnClickListener(this);
		tvGrade.setOnClickListener(this);
	}

	@Override
	protected void init() {
		pictureUtil = new PictureUtil(this);
		tvTitle.setText(getString(R.string.ISTR148));
		tvSave.setText(getString(R.string.ISTR162));
		user = getIntent().getParcelableExtra("user");
		// The avatar URL is three string resources joined by "/", followed by user.face.
		String url = getString(R.string.imgurl) + getString(R.string.ss53)
			+ "/" + getString(R.string.ss60) + "/" + user.face;
		mApplication.bitmapUtils.display(ivIcon, url, callback);
		edtName.setText(user.username);
		edtPwd.setText(mApplication.getPwd());
		String sex = user.sex;
		// Codes match the save step: "0" private, "1" male, "2" female; any other value leaves all
		// three unchecked.
		if ("0".equals(sex)) {
			rbPrivary.setChecked(true);
		} else if ("1".equals(sex)) {
			rbMan.setChecked(true);
		} else if ("2".equals(sex)) {
			rbWoman.setChecked(true);
		}
		edtAge.setText(Integer.toString(user.age));
		edtEmail.setText(user.email);
		province = user.province_name;
		city = user.city_name;
		// When the two names are equal only one is shown; otherwise "province city" with a space
		// between. The city picker result uses the same rule.
		if (province.equals(city)) {
			tvCity.setText(city);
		} else {
			tvCity.setText(province + " " + city);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Shared by the cases that launch another activity.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_common_back:// 后退
			back();
			break;
		case R.id.tv_common_right:// 保存更改
			// 检验用户数据
			username = edtName.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				showShortToast("请输入昵称");
				return;
			}

			// Age is optional; a non-empty value must lie in 0 to 150 inclusive, so "150" passes
			// and "151" is rejected.
			age = edtAge.getText().toString().trim();
			if (!TextUtils.isEmpty(age)) {
				if (Integer.parseInt(age) < 0 || Integer.parseInt(age) > 150) {
					showShortToast("年龄必须在0-150之间");
					return;
				}
			}
			// Email is optional, but a non-empty value must pass AutoEmailUtil.checkEmail.
			email = edtEmail.getText().toString().trim();
			if (!TextUtils.isEmpty(email)) {
				if (!AutoEmailUtil.checkEmail(email)) {
					showShortToast(getString(R.string.ISTR227));
					return;
				}
			}

			// If no button is checked, the sex field keeps its last value; init sets only a local
			// variable of the same name.
			if (rbPrivary.isChecked()) {// 保密
				sex = "0";
			} else if (rbMan.isChecked()) {// 男
				sex = "1";
			} else if (rbWoman.isChecked()) {// 女
				sex = "2";
			}
			// The task reads the fields assigned above, so they must be set before execute.
			new UpdateUserInfoTask().execute();
			break;
		case R.id.rv_account_icon:// 修改头像
			showPopupWindow();
			break;
		case R.id.edt_account_pwt:// 修改密码
			intent = new Intent(this, UpdatePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_account_city:// 选择所在城市
			Bundle b = new Bundle();
			b.putString("provincecity", tvCity.getText().toString());
			intent = new Intent(this, SignUpSelectDiqu.class);
			intent.putExtras(b);
			startActivityForResult(intent, SELECT_CITY);
			break;
		case R.id.tv_account_view_grade:// 查看用户等级规则
			intent = new Intent(this, GradeRuleActivity.class);
			startActivity(intent);
			break;

		// These three ids belong to the popup buttons, which showPopupWindow wires to this same
		// listener.
		case R.id.btn_pick_photo:// 选择图片
			popWin.dismiss();
			// Set before every outside photo activity, including the crop step in
			// onActivityResult.
			mApplication.setIsShow(true);
			startActivityForResult(pictureUtil.addPhotoByAlbum(true),
				ADDPHOTO_BY_ALBUM);
			break;
		case R.id.btn_take_photo:// 拍照
			popWin.dismiss();
			mApplication.setIsShow(true);
			this.startActivityForResult(pictureUtil.addPhotoByCamera(),
				ADDPHOTO_BY_CAMERA);
			break;
		case R.id.btn_cancel:
			popWin.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * 显示弹出窗口
	 */
	private void showPopupWindow() {
		// The layout is inflated anew each time; if it comes back null the buttons stay unwired,
		// but the window is still created.
		View popView = LayoutInflater.from(this).inflate(
			R.layout.edit_icon_alert_dialog, null);
		if (popView != null) {
			btn_pick_photo = (Button) popView.findViewById(R.id.btn_pick_photo);
			btn_take_photo = (Button) popView.findViewById(R.id.btn_take_photo);
			btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);

			btn_pick_photo.setOnClickListener(this);
			btn_take_photo.setOnClickListener(this);
			btn_cancel.setOnClickListener(this);
		}

		// Full width, content height, focusable, so it takes key and touch input while shown.
		popWin = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT, true);
		popWin.setFocusable(true);
		popWin.setTouchable(true);
		popWin.setOutsideTouchable(true);

		// A background drawable goes with outside-touchable so that a tap outside closes the
		// window.
		popWin.setBackgroundDrawable(new ColorDrawable());
		popWin.setAnimationStyle(R.style.AnimBottom);
		// Anchored to the root view with id account, at the bottom with no offset.
		popWin.showAtLocation((View) findViewById(R.id.account), Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK is ignored for every request.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADDPHOTO_BY_ALBUM:
				// The path comes from pictureUtil.imageUri, not from the returned intent.
				imgPath = pictureUtil.imageUri.getPath();
				if (imgPath != null) {
					showAlertDialog("正在上传头像，请稍等");
					new UpdateIconTask().execute();
				}
				break;
			case ADDPHOTO_BY_CAMERA:
				// A camera result is not uploaded yet; it opens the crop step, whose result
				// arrives as ADDPHOTO_BY_CAMERA_CROP.
				mApplication.setIsShow(true);
				startActivityForResult(pictureUtil.cropImageUri(true),
					ADDPHOTO_BY_CAMERA_CROP);
				break;
			case ADDPHOTO_BY_CAMERA_CROP:
				imgPath = pictureUtil.imageUri.getPath();
				if (imgPath != null) {
					showAlertDialog("正在上传头像，请稍等");
					new UpdateIconTask().execute();
				}
				break;
			case SELECT_CITY:// 返回城市
				// Both fields are replaced before the null check, but the label changes only when
				// a city came back.
				province = data.getStringExtra("province");
				city = data.getStringExtra("city");
				if (city != null) {
					if (province.equals(city)) {
						tvCity.setText(city);
					} else {
						tvCity.setText(province + " " + city);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 异步修改头像
	 * 
	 * @File: AccountActivity.java
	 * @Package com.lansano.app.android.maleaskdoc.ui
	 */
	class UpdateIconTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Posts the device id, user id and stored password under keys taken from string
			// resources, plus the image file under the pp60 key.
			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put(getString(R.string.ak), mApplication.getDeviceid());
			parms.put(getString(R.string.pp43), mApplication.getUserId_2());
			parms.put(getString(R.string.pp45), mApplication.getPwd());

			// The endpoint is five string resources joined in order.
			StringBuffer url = new StringBuffer(getString(R.string.myburl))
				.append(getString(R.string.murl))
				.append(getString(R.string.ss78))
				.append(getString(R.string.sevtag1))
				.append(getString(R.string.sevtag2));

			String data = null;
			try {
				// Any exception leaves data null, and onPostExecute treats that as a failure.
				data = HttpUtils.doPost(url.toString(), parms,
					getString(R.string.pp60), new File(imgPath));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismisses the progress dialog that onActivityResult showed before starting this
			// task.
			closeAlertDialog();
			if ("uppicok".equals(result)) {
				showShortToast("头像修改成功");
				// The cache is cleared so the old avatar is not served again for the same URL.
				mApplication.bitmapUtils.clearCache();// 成功修改后清除缓冲中的头像
				// Shows the local image at once, rounded with the DIMEN_20PX radius, then recycles
				// the decoded bitmap if it is not already recycled.
				Bitmap bitmap = pictureUtil.decodeUriAsBitmap();
				ivIcon.setImageBitmap(BitmapHelp.getBitmapByRoundBorder(
					bitmap,
					getResources().getDimension(R.dimen.DIMEN_20PX)));
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} else {
				showShortToast("头像修改失败");
			}
		}

	}

	/**
	 * 异步更新已有信息
	 * 
	 * @File: AccountActivity.java
	 * @Package com.lansano.app.android.maleaskdoc.ui
	 */
	class UpdateUserInfoTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Empty age or email are sent as empty strings; province and city are whatever init or
			// the city picker last set.
			Map<String, Object> parms = new HashMap<String, Object>();
			parms.put(getString(R.string.ak), mApplication.getDeviceid());
			parms.put(getString(R.string.pp43), mApplication.getUserId_2());
			parms.put(getString(R.string.pp45), mApplication.getPwd());
			parms.put(getString(R.string.pp44), username);
			parms.put(getString(R.string.pp48), sex);
			parms.put(getString(R.string.pp72), age);
			parms.put(getString(R.string.pp46), email);
			parms.put(getString(R.string.pp73), province);
			parms.put(getString(R.string.pp74), city);

			StringBuffer url = new StringBuffer(getString(R.string.myburl))
				.append(getString(R.string.murl))
				.append(getString(R.string.ss77))
				.append(getString(R.string.sevtag1))
				.append(getString(R.string.sevtag2));

			String data = null;
			try {
				data = HttpUtils.doPost(url.toString(), parms);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only "upuserok" is success. "e101" means the nickname is taken and "e102" means the
			// email is taken. Any other result, including null, shows a failure.
			if ("upuserok".equals(result)) {
				showConfirmDialog("修改成功");
				// The Timer runs its task on its own thread; after 1000 ms it closes the dialog,
				// leaves through back(), and cancels the timer so its thread ends.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						closeAlertDialog();
						back();
						timer.cancel();
					}
				}, 1000);

				// Copies the saved values into the local row with mid '0', the row BaseActivity
				// inserts when the user table is empty.
				UserInfoDBHelper dbHelper = new UserInfoDBHelper(
					AccountActivity.this,
					"/data/data/com.lansano.app.android.maleaskdoc/data/userinfo.db");
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.execSQL("UPDATE user SET username=?, age=?, email=?, sex=?, province_name=?, city_name=? WHERE mid='0'",
					new Object[] { String.valueOf(username), String.valueOf(age), String.valueOf(email),
						String.valueOf(sex), String.valueOf(province), String.valueOf(city) });
				db.close();
			} else if ("e101".equals(result)) {
				showShortToast("该昵称已被使用！");
			} else if ("e102".equals(result)) {
				showShortToast("该邮箱已被使用！");
			} else {
				showShortToast("修改失败");
			}
		}

	}

	/**
	 * Called by the back arrow, the physical back key and a successful save, so the caller always
	 * gets result code 6.
	 */
	private void back() {
		setResult(6);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves through back() to keep result code 6; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听物理键返回
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
