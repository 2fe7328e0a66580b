/*
 * Lets the user write a post with a title, a body and an optional picture, then sends it to a
 * server in the background. Clicks on the cancel, send and photo views, and on the three buttons
 * of a bottom popup menu, all go through one onClick switch. An album pick, or a camera shot
 * followed by a crop, sets imgPath and a preview bitmap in onActivityResult. SendTopicTask later
 * reads imgPath to choose between a post that carries the file and a plain form post. On a "pubok"
 * reply the activity returns result code 6 and closes.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.http.HttpUtils;
import com.lansano.app.android.maleaskdoc.utils.PictureUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 发表帖子
 */
public class SendTopicActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvCancel;
	private TextView tvSend;
	private EditText edtTitle;
	private EditText edtContent;
	private ImageView ivPhoto;
	private ImageView ivSelectPhoto;

	private PopupWindow popWin;
	private Button btnCamera;
	private Button btnAlbum;
	private Button btnCancel;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the camera
	 * path uses two of them in turn, first the capture and then the crop.
	 */
	private final int ADDPHOTO_BY_ALBUM = 1;
	private final int ADDPHOTO_BY_CAMERA = 2;
	private final int ADDPHOTO_BY_CAMERA_CROP = 3;

	private PictureUtil pictureUtil;
	/**
	 * Path of the chosen or cropped picture. It stays null until an album or crop result arrives,
	 * and whether it is null decides which request SendTopicTask sends.
	 */
	private String imgPath;
	/**
	 * Scaled preview shown in ivSelectPhoto; onDestroy recycles it.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_topic);

		// Views must be looked up before setListener attaches listeners to them, or the listener
		// calls would hit null fields.
		findViewById();
		setListener();
		init();
	}

	@Override
	protected void findViewById() {
		tvCancel = (TextView) findViewById(R.id.tv_send_topic_cancel);
		tvSend = (TextView) findViewById(R.id.tv_send_topic_send);
		edtTitle = (EditText) findViewById(R.id.edt_send_topic_title);
		edtContent = (EditText) findViewById(R.id.edt_send_topic_content);
		ivPhoto = (ImageView) findViewById(R.id.iv_send_topic_photo);
		ivSelectPhoto = (ImageView) findViewById(R.id.iv_send_topic_select_photo);

	}

	@Override
	protected void setListener() {
		tvCancel.setOnClickListener(this);
		tvSend.setOnClickListener(this);
		ivPhoto.setOnClickListener(this);
	}

	@Override
	protected void init() {
		pictureUtil = new PictureUtil(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_topic_cancel:
			finish();
			break;

		case R.id.tv_send_topic_send:
			String title = edtTitle.getText().toString().trim();
			String content = edtContent.getText().toString().trim();
			// Lengths count chars after trimming, so a title of five Chinese characters is
			// rejected; break leaves the switch without sending anything.
			if (title.length() < 6) {
				showShortToast("标题应不少于6个汉字");
				break;
			}
			if (content.length() < 10) {
				showShortToast("内容应不少于10个汉字");
				break;
			}

			if (TextUtils.isEmpty(title)) {
				showShortToast("请填写标题");
				break;
			}

			if (TextUtils.isEmpty(content)) {
				showShortToast("请输入内容");
				break;
			}

			// The dialog stays up until onPostExecute closes it; the trailing "0" becomes the
			// isask parameter of the task.
			showAlertDialog("正在发布中，请稍候");
			new SendTopicTask().execute(title, content, "0");
			break;

		case R.id.iv_send_topic_photo:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ivPhoto.getWindowToken(), 0);
			showPopupWindow();
			break;

		// The popup buttons reach this switch because showPopupWindow registers the activity as
		// their listener; each launch sets mApplication.setIsShow(true) before leaving for another
		// activity.
		case R.id.btn_take_photo:
			popWin.setFocusable(false);
			popWin.dismiss();
			mApplication.setIsShow(true);
			startActivityForResult(pictureUtil.addPhotoByCamera(), ADDPHOTO_BY_CAMERA);

			break;

		case R.id.btn_pick_photo:
			popWin.dismiss();
			mApplication.setIsShow(true);
			startActivityForResult(pictureUtil.addPhotoByAlbum(false), ADDPHOTO_BY_ALBUM);
			break;

		case R.id.btn_cancel:
			popWin.dismiss();
			break;
		}
	}

	// 显示弹出菜单
	private void showPopupWindow() {
		// A new view, button set and PopupWindow are built on every call, and popWin then points
		// at the latest one, which the button cases dismiss.
		View popView = LayoutInflater.from(this).inflate(R.layout.edit_icon_alert_dialog, null);
		if (popView != null) {
			btnCamera = (Button) popView.findViewById(R.id.btn_take_photo);
			btnAlbum = (Button) popView.findViewById(R.id.btn_pick_photo);
			btnCancel = (Button) popView.findViewById(R.id.btn_cancel);
			btnCamera.setOnClickListener(this);
			btnAlbum.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
		}
		popWin = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popWin.setFocusable(true);
		popWin.setTouchable(true);
		popWin.setOutsideTouchable(true);

		// A background drawable is set so that touches outside the popup can dismiss it.
		popWin.setBackgroundDrawable(new ColorDrawable());// 注意要加上这句

		popWin.setAnimationStyle(R.style.AnimBottom);

		// Shown across the full width at the bottom edge of the root view with id send_topic, with
		// no offset.
		popWin.showAtLocation((View) findViewById(R.id.send_topic), Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks are ignored, leaving imgPath and the preview unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADDPHOTO_BY_ALBUM:
				// The path comes from pictureUtil.imageUri, not from the returned Intent data.
				imgPath = pictureUtil.imageUri.getPath();
				bitmap = PictureUtil.getSmallBitmap(imgPath);
				ivSelectPhoto.setImageBitmap(bitmap);
				break;
			case ADDPHOTO_BY_CAMERA:
				mApplication.setIsShow(true);
				// A camera result does not set imgPath yet; it launches a crop of the captured
				// image, and the path is read only when ADDPHOTO_BY_CAMERA_CROP comes back.
				startActivityForResult(pictureUtil.cropImageUri(false), ADDPHOTO_BY_CAMERA_CROP);
				break;
			case ADDPHOTO_BY_CAMERA_CROP:
				imgPath = pictureUtil.imageUri.getPath();
				bitmap = PictureUtil.getSmallBitmap(imgPath);
				ivSelectPhoto.setImageBitmap(bitmap);
				break;
			}
		}
	}

	/**
	 * Takes title, content and isask as params 0 to 2, posts them off the UI thread and returns
	 * the server's reply text, or null when the request throws.
	 */
	class SendTopicTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String title = params[0];
			String content = params[1];
			String isask = params[2];

			Map<String, Object> parms = new HashMap<String, Object>();

			parms.put(getString(R.string.ak), mApplication.getDeviceid());
			// The group id comes from the launching Intent's "groupid" extra; if the extra is
			// absent, null is put in the map.
			parms.put(getString(R.string.pp50), getIntent().getStringExtra("groupid"));
			parms.put(getString(R.string.pp43), mApplication.getUserId_2());
			parms.put(getString(R.string.pp45), mApplication.getPwd());
			parms.put(getString(R.string.pp57), title);
			parms.put(getString(R.string.pp58), content);
			parms.put(getString(R.string.pp59), isask);
			// The endpoint is built from string resources; only the segment before the two shared
			// tag strings differs between the picture and plain cases.
			StringBuffer url = new StringBuffer(getString(R.string.myburl));
			url.append(getString(R.string.murl));
			if (imgPath != null) {
				url.append(getString(R.string.ss64)).append(getString(R.string.sevtag1))
						.append(getString(R.string.sevtag2));
				try {
					// Exceptions are printed and leave result null, which onPostExecute treats as
					// a failure.
					result = HttpUtils.doPost(url.toString(), parms, getString(R.string.pp60), new File(imgPath));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				url.append(getString(R.string.ss63)).append(getString(R.string.sevtag1))
						.append(getString(R.string.sevtag2));
				try {
					result = HttpUtils.doPost(url.toString(), parms);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeAlertDialog();
			// Calling equals on the constant keeps a null result on the failure branch; "ew01"
			// keeps the form open so the text can be edited and sent again.
			if ("pubok".equals(result)) {
				showShortToast("发布成功");
				setResult(6);
				finish();
			} else if ("ew01".equals(result)) {
				showShortToast("您发布的帖子含有敏感词语，请修改");
			} else {
				showShortToast("发布失败");
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null and isRecycled checks skip recycling when no picture was ever chosen.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
