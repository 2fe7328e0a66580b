/*
 * Displays a web page, given as the url extra, in a WebView with JavaScript and zoom enabled. The
 * page loads only when an active network exists; otherwise a dialog offers to leave or open
 * wireless settings. Links tapped in the page reload in the same WebView through loadView, which
 * posts loadUrl to the main thread via mHandler. The back key always closes the activity.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.app.android.maleaskdoc.R;

/**
 * 网页内容显示类
 */

public class NaviActivity extends BaseActivity {

	public static final int PROGRESS = 0;
	public static final int WEBVIEW = 1;
	WebView mWebView;

	TextView txtheader;
	TextView txtback;

	private ProgressDialog mProgressDialog;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.naviweb);

		// getExtras must be non-null here, so callers have to start this activity with a url
		// extra.
		String url = getIntent().getExtras().getString("url");

		mProgressDialog = new ProgressDialog(NaviActivity.this, R.style.dialog);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("正在加载，请稍候...");

		ImageView imgback = (ImageView) findViewById(R.id.imgfanhuiid);
		imgback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The Handler is built on the main thread, so runnables that loadView posts to it run
		// there; it must exist before the first loadView call.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case PROGRESS:
						break;
					case WEBVIEW:
						break;
					}
				}
				super.handleMessage(msg);
			}

		};
		// init assigns mWebView, so it has to run before the connectivity check calls loadView.
		init();

		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which leads to the dialog.
		if (info != null && info.isAvailable()) {

			loadView(mWebView, url);

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("联网失败").setMessage("联网失败,在线咨询不可用").setCancelable(false)
					.setPositiveButton("返回", cls).setNegativeButton("打开网络", cls);
			builder.show();
		}

	}

	/**
	 * 联网失败,选择点击事件
	 */
	private DialogInterface.OnClickListener cls = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Both dialog buttons share this listener and which tells them apart. The negative
			// button opens wireless settings and also finishes this screen, so it must be
			// relaunched after connecting.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				startActivityForResult(intent, 0);
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void findViewById() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void init() {
		mWebView = (WebView) findViewById(R.id.webid);

		// The wide viewport and overview mode set below fit pages to the screen width, and
		// clearCache(true) also removes disk-cached files.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 设置可以缩放网页
		mWebView.getSettings().setBuiltInZoomControls(true);
		// 支持屏幕缩放
		mWebView.getSettings().setSupportZoom(true);
		// 使用宽视口
		mWebView.getSettings().setUseWideViewPort(true);

		// 设置当webSetting.setUseWideViewPort(true);时专用此功能
		mWebView.getSettings().setLoadWithOverviewMode(true);

		// 设置滚动条的样式
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 清除缓存
		mWebView.clearCache(true);

		// 添加可以使用的javascript接口
		mWebView.addJavascriptInterface(new Object() {
			public void startZixun() {

			}
		}, "zixun");

		// Returning true after loadView keeps every link inside this WebView instead of handing it
		// to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadView(view, url);
				return true;
			}

		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The WEBVIEW message is sent once loading reports 100 percent.
				if (100 == newProgress) {
					mHandler.sendEmptyMessage(WEBVIEW);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
	}

	private void loadView(final WebView webView, final String url) {
		try {
			// The worker thread only posts to mHandler; loadUrl itself runs on the main thread,
			// and the catch covers only failures in starting the thread.
			new Thread() {
				public void run() {
					mHandler.sendEmptyMessage(PROGRESS);
					// 网页只能在主线程加载
					mHandler.post(new Runnable() {
						public void run() {
							webView.loadUrl(url);
						}
					});
					super.run();
				}
			}.start();
		} catch (Exception e) {
			Log.v("loadview error:", e.getMessage());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Both back-key branches dismiss the dialog and finish, so page history is never walked
		// back; other keys get the default handling.
		if (mWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			mProgressDialog.dismiss();
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			mProgressDialog.dismiss();
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
