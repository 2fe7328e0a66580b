/*
 * Shows an online consultation web page in a WebView with a spinner during loading and a
 * confirmation dialog on leaving. onCreate reads the url, title and hospid extras and prefixes the
 * url with a base address built from string resources. It then sets up mHandler, configures the
 * WebView in init, and loads the page only if a network is active. loadView and the chrome client
 * drive the spinner through mHandler: PROGRESS shows it, WEBVIEW at full progress hides it.
 * onPause runs script in the page that hands chat HTML to the Java object registered as
 * "savezixun".
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.R;
import com.umeng.analytics.MobclickAgent;

public class SwtActivity extends BaseActivity {

	WebView mWebView;
	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	/**
	 * PROGRESS is both the handler message that shows the spinner and the dialog id passed to
	 * showDialog for the exit confirmation.
	 */
	public static final int PROGRESS = 0;
	public static final int WEBVIEW = 1;

	TextView txtback, txtheader;
	private String hospid;
	private String wenhao = "?";
	private String xiegang = "/";
	private String andhao = "&";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swtweb);

		// The starting intent must carry extras; a missing key gives null, and a null url is
		// appended as the text "null".
		Bundle bundle = this.getIntent().getExtras();

		String pageUrl = bundle.getString("url");
		String pageTitle = bundle.getString("title");
		hospid = bundle.getString("hospid");

		String getstr = xiegang + getString(R.string.u1) + xiegang
				+ getString(R.string.ss4) + getString(R.string.sevtag1)
				+ getString(R.string.sevtag2);
		// The passed url ends up at the tail of the query string, after "?" and the pp9 resource.
		pageUrl = getString(R.string.appu) + xiegang
				+ getString(R.string.appename) + getstr + wenhao
				+ getString(R.string.pp9) + pageUrl;

		TextView txtback = (TextView) findViewById(R.id.imgfanhuiid);
		txtback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(PROGRESS);
			}

		});

		String tempver = Build.VERSION.RELEASE;
		try {
			tempver = tempver.substring(0, 1);
		} catch (Exception ex) {
		}

		txtheader = (TextView) findViewById(R.id.toptxtid);
		txtheader.setText(pageTitle);
		// Created on the main thread, so handleMessage runs there, where the dialog may be shown
		// and dismissed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case PROGRESS:
						mProgressDialog.show();
						break;
					case WEBVIEW:
						mProgressDialog.dismiss();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		// Runs after hospid is read, since init passes it to the savezixun object, and before
		// loadView, which needs mWebView and mProgressDialog.
		init();
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when no network is active, so the null test comes
		// first.
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			loadView(mWebView, pageUrl);
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setInverseBackgroundForced(true);
			builder.setTitle("联网失败").setMessage("联网失败,在线咨询不可用")
					.setCancelable(false).setPositiveButton("返回", cls)
					.setNegativeButton("打开网络", cls);
			builder.show();

		}

	}

	/**
	 * BUTTON1 is the positive button, which finishes the activity; BUTTON2 is the negative button,
	 * which opens wireless settings.
	 */
	private DialogInterface.OnClickListener cls = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case Dialog.BUTTON1:
				finish(); // 结束当前Activity,
				break;
			case Dialog.BUTTON2:
				Intent mIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivityForResult(mIntent, 0);
				// Finishing right after launching settings means the user comes back to the
				// previous screen rather than here.
				finish();

				break;
			case Dialog.BUTTON3:
				break;
			}
		}
	};

	/**
	 * The id is ignored, so every id yields this exit dialog; "no" calls removeDialog, so the next
	 * showDialog builds it again instead of reusing the cached one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog alert;
		alert = new Dialog(this, R.style.dialog);
		LayoutInflater inflat1 = LayoutInflater.from(this);
		View linclose = inflat1.inflate(R.layout.exitview2, null);
		ImageView imgyes = (ImageView) linclose
				.findViewById(R.id.close_bottom_yes);
		imgyes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageView imgno = (ImageView) linclose
				.findViewById(R.id.close_bottom_no);
		imgno.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeDialog(PROGRESS);

			}
		});
		ViewGroup.LayoutParams paramstow = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		alert.addContentView(linclose, paramstow);
		return alert;
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void init() {
		mWebView = (WebView) findViewById(R.id.webid);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);

		int Density = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		// Low density maps to CLOSE and high to FAR; any other density, such as 320 dpi, keeps the
		// MEDIUM default.
		switch (Density) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		mWebView.getSettings().setDefaultZoom(zoomDensity);

		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

		// Page script reaches these objects as window.zixun and window.savezixun; onPause relies
		// on the second name.
		mWebView.addJavascriptInterface(new Object() {
			public void startZixun() {
			}
		}, "zixun");

		mWebView.addJavascriptInterface(
				new InJavaScriptLocalObj(this, hospid), "savezixun");

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 只在本页所在的网站内跳转；别处的链接交给系统浏览器打开
				String host = Uri.parse(url).getHost();
				// getUrl can be null before any page has loaded; String.valueOf turns it into
				// "null", which has no host, so every link then goes to an outside app.
				if (host != null && host.equals(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
					loadView(view, url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// No installed app handles the link, so it is only logged.
						Log.v("swt link:", url);
					}
				}
				// True in both branches, so the WebView itself never follows a link without
				// loadView.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				if (100 == newProgress) {
					// Only a report of 100 dismisses the spinner; partial progress leaves it
					// showing.
					mHandler.sendEmptyMessage(WEBVIEW);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		mProgressDialog = new ProgressDialog(this, R.style.dialog);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("与在线医生连线中，请稍候...");

	}

	private void loadView(final WebView webView, final String url) {

		try {

			// Both the PROGRESS message and the load runnable are posted to the main thread's
			// queue in that order, so the spinner is shown before loading starts.
			new Thread() {
				public void run() {
					mHandler.sendEmptyMessage(PROGRESS);
					// WebView 只能在主线程里调用
					runOnUiThread(new Runnable() {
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
		boolean result = true;
		// Both back-key branches open the exit dialog, so the back key never steps back through
		// the web history; other keys go to the superclass.
		if (mWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(PROGRESS);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(PROGRESS);
		} else {
			result = super.onKeyDown(keyCode, event);

		}
		return result;
	}

	/**
	 * Shows the number as a single dialog item, and tapping it starts an ACTION_CALL intent, which
	 * Android allows only with the CALL_PHONE permission.
	 */
	public void phone(String phoneNumber) {
		final String[] items = new String[] { phoneNumber };

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
				.setTitle("拨打电话");

		alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent myIntentDial = new Intent();
				myIntentDial.setAction("android.intent.action.CALL");
				String uriString = "tel:" + items[which];
				Uri uri = Uri.parse(uriString);
				myIntentDial.setData(uri);
				startActivity(myIntentDial);
			}
		}).show();
	}

	final class TelJavaScript {
		/**
		 * Forwards a number from page script to phone.
		 */
		public void clickOnAndroid(String pnumber) {
			phone(pnumber);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		GlobalApp GA = (GlobalApp) getApplication();
		String zxkeyword = "";

		// The frame name from GlobalApp is used when it is non-empty; null or "" falls back to
		// "scroller".
		if (GA.getGframename() != null && !GA.getGframename().equals("")) {
			zxkeyword = GA.getGframename();
		} else {
			zxkeyword = "scroller";
		}

		// A javascript: URL runs in the current page, passing the element's innerHTML to
		// savezixuninfo on the object registered as savezixun.
		mWebView.loadUrl("javascript:window.savezixun.savezixuninfo(document.getElementById('"
				+ zxkeyword + "').innerHTML);");

		// This step needs the page to contain an element with id chatwordsFrame whose document the
		// script can read.
		mWebView.loadUrl("javascript:window.savezixun.savezixuninfo(document.getElementById('chatwordsFrame').contentDocument.body.innerHTML);");

		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy; mWebView must not be used again once it is destroyed.
		mWebView.destroy();
	}

}
