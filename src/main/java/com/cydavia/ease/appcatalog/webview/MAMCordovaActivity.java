/*
 * Hosts a Cordova web page whose URL and title come from the launching intent, with a title bar, a
 * close button, a WebSeekView progress bar and a reload view. The activity registers itself as the
 * LibCordovaInterface before super.onCreate. Its interface methods supply the title, progress and
 * reload views and receive the page events. Those events reset and show the seek bar and call
 * updateViewVisibility, which decides which of the web view, progress view and reload view is
 * visible. The close button and the back key both go through closeActivity, and screen size is
 * pushed to Plugins at start and on every configuration change.
 */
package com.cydavia.ease.appcatalog.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import belletec.frame.log.D;
import belletec.libraries.LibCordovaHandler;
import belletec.libraries.LibCordovaInterface;
import belletec.libraries.baidu.tj.BaiduTJ;
import belletec.libraries.view.WebSeekView;
import belletec.plugins.Plugins;

import com.cydavia.ease.appcatalog.cpic.ActivityStack2;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cpic.appstore.R;

import org.apache.cordova.CordovaActivity;

/**
 * JavaScript is enabled deliberately in onCreate, so the lint warning for it is suppressed on the
 * whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MAMCordovaActivity extends CordovaActivity implements
		View.OnClickListener, LibCordovaInterface {

	private View closeButton;
	private TextView titleView;
	private WebSeekView seekView;
	/**
	 * progressView and reloadView are assigned only inside createProgressView and
	 * createReloadView, so updateViewVisibility depends on those callbacks having run before any
	 * page event arrives.
	 */
	private View progressView;
	private View reloadView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Screen metrics and the callback interface are set before super.onCreate, so they are
		// already in place while the Cordova base class initialises.
		AppUtils.enableWebDebugging(this, true);
		// 初始化屏幕信息
		initScreenMetrics();
		// 设定回调接口
		LibCordovaHandler.setLibCordovaInterface(this);
		super.onCreate(savedInstanceState);
		// 初始化CordovaWebview
		super.init();

		// 将当前activity加入ActivityStack
		ActivityStack2.getInstance().pushActivity(this);

		// The views are looked up only after super.init(), after the Cordova layout has been set
		// up.
		closeButton = findViewById(R.id.close);
		titleView = (TextView) findViewById(com.zenbeno.sdk.R.id.title);
		seekView = (WebSeekView) findViewById(R.id.seek);

		// Any of these extras may be absent, which leaves them null and leaves launchUrl, the base
		// class field, null when loadUrl runs.
		String title = getIntent().getStringExtra("title");
		String id = getIntent().getStringExtra("id");
		launchUrl = getIntent().getStringExtra("url");
		D.e(TAG, "====================" + id);
		D.e(TAG, launchUrl);

		titleView.setText(title);
		closeButton.setOnClickListener(this);

		seekView.setColor(Color.GREEN);

		// 加载url
		loadUrl(launchUrl);

		// The settings and the "contact" bridge are applied to appView after loadUrl, on the same
		// instance the base class created.
		WebView wv = appView;
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.addJavascriptInterface(new MamJsBridge(), "contact");

		// Runtime permission requests exist only from API 23, so older devices skip this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestLocationPermission();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestLocationPermission() {
		// Asks only when fine location is not yet granted, and the answer comes back with request
		// code 123.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the BaiduTJ call in onPause, so each visible period of the activity is
		// bracketed by the two calls.
		BaiduTJ.onResume(MAMCordovaActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaiduTJ.onPause(MAMCordovaActivity.this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.close) {
			closeActivity();
		}
	}

	/**
	 * Width and height are read in pixels for the current orientation, so a 1080x1920 portrait
	 * screen becomes 1920x1080 after rotation, which is why onConfigurationChanged calls this
	 * again.
	 */
	private void initScreenMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 将屏幕尺寸信息保存到plugins中
		Plugins.initScreen(metrics.widthPixels, metrics.heightPixels);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initScreenMetrics();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Closing only removes this activity from ActivityStack2 and does not call finish() here.
	 */
	public void closeActivity() {
		ActivityStack2.getInstance().removeActivity(this);
	}

	/**
	 * Exposed to page JavaScript under the name "contact", and getOS always returns "android".
	 */
	public class MamJsBridge {
		@JavascriptInterface
		public String getOS() {
			return "android";
		}

	}

	@Override
	public void onBackPressed() {
		// The back key never walks the web history and always closes through ActivityStack2.
		closeActivity();
	}

	@Override
	public boolean isSplash() {
		return false;
	}

	@Override
	public void setSplash(ImageView view) {
	}

	@Override
	public void setWebSettings(WebSettings webSettings) {
	}

	@Override
	public View createTitleView(ViewGroup parent) {
		return LayoutInflater.from(this).inflate(R.layout.mam_cordova_title,
				parent, false);
	}

	@Override
	public View createProgressView(ViewGroup parent) {
		// Kept in a field so that updateViewVisibility can toggle the view later.
		progressView = getLayoutInflater().inflate(R.layout.mprogress_dialog,
				parent, false);
		return progressView;
	}

	@Override
	public View createReloadView(ViewGroup parent) {
		reloadView = getLayoutInflater()
				.inflate(R.layout.reload_view, parent, false);
		// Tapping the reload view reloads the current page, and the null check covers a tap that
		// arrives before appView exists.
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appView != null) {
					appView.reload();
				}
			}
		});
		return reloadView;
	}

	@Override
	public void onPageCreate() {
	}

	@Override
	public void onPageStarted(WebView view, String url) {
		// The seek bar is reset before it is shown, so it never starts from the previous page's
		// progress.
		seekView.reset();
		seekView.setVisibility(View.VISIBLE);
		updateViewVisibility(1, url);
	}

	@Override
	public void onPageProgress(WebView view, int newProgress) {
		seekView.progress(newProgress);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		seekView.setVisibility(View.GONE);
		seekView.reset();
		updateViewVisibility(0, url);
	}

	@Override
	public void onPageTimeout(WebView view, String url) {
		seekView.setVisibility(View.GONE);
		seekView.reset();
		updateViewVisibility(2, url);
	}

	@Override
	public void onPageError(WebView view, int errorCode, String description,
			String failingUrl) {
		seekView.setVisibility(View.GONE);
		seekView.reset();
		updateViewVisibility(2, failingUrl);
	}

	@Override
	public boolean isBackHistory() {
		return false;
	}

	/**
	 * status is 0 for normal, 1 for loading and 2 for error, and url must be non-null. Any
	 * "about:" URL is forced to normal, so an error reported for "about:blank" still shows the web
	 * view rather than the reload view.
	 */
	private void updateViewVisibility(int status, String url) {
		if (url.startsWith("about:")) {
			status = 0;
		}
		if (status == 1) { // loading
			// While a page loads, all three views are hidden and the seek bar is the only progress
			// indicator.
			appView.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			reloadView.setVisibility(View.GONE);
		} else if (status == 2) { // error
			appView.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			reloadView.setVisibility(View.VISIBLE);
		} else { // normal
			appView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
			reloadView.setVisibility(View.GONE);
		}
	}

}
