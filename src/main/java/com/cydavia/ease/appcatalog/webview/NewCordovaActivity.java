/*
 * Shows a Cordova web page from the intent's "url" and "title" extras, much like the other
 * hosted-page activity. One fixed title value turns the activity to landscape and hides the title
 * bar, and the progress view is visible while a page loads. The activity registers itself as the
 * LibCordovaInterface before super.onCreate, and its page callbacks drive the seek bar and
 * updateViewVisibility. When the activity is destroyed it clears the web view's cache, its history
 * and two web view databases.
 */
package com.cydavia.ease.appcatalog.webview;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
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

import belletec.libraries.LibCordovaHandler;
import belletec.libraries.LibCordovaInterface;
import belletec.libraries.view.WebSeekView;
import belletec.plugins.Plugins;

import com.cydavia.ease.appcatalog.cpic.ActivityStack2;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cpic.appstore.R;

import org.apache.cordova.CordovaActivity;

public class NewCordovaActivity extends CordovaActivity implements
		View.OnClickListener, LibCordovaInterface {
	private View closeButton;
	private TextView titleView;
	private WebSeekView seekView;
	/**
	 * Held in a field because both onCreate and createTitleView compare it against the landscape
	 * title, and both calls throw if the intent carried no "title" extra.
	 */
	private String title;
	private View progressView;
	private View reloadView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.enableWebDebugging(this, true);
		// 初始化屏幕信息
		initScreenMetrics();
		// 设定回调接口
		LibCordovaHandler.setLibCordovaInterface(this);
		// Read before super.onCreate so that title is already set before any create*View callback
		// can run.
		title = getIntent().getStringExtra("title");
		super.onCreate(savedInstanceState);
		// 初始化CordovaWebview
		super.init();
		// 将当前activity加入ActivityStack
		ActivityStack2.getInstance().pushActivity(this);
		closeButton = findViewById(R.id.close);
		titleView = (TextView) findViewById(com.zenbeno.sdk.R.id.title);
		seekView = (WebSeekView) findViewById(R.id.seek);
		launchUrl = getIntent().getStringExtra("url");

		// Only an exact match of the title string forces landscape, and createTitleView hides the
		// title bar for the same value.
		if (title.equals("案件周期")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		titleView.setText(title);
		closeButton.setOnClickListener(this);
		seekView.setColor(Color.GREEN);
		// 加载url
		loadUrl(launchUrl);
		// JavaScript, file access and DOM storage are enabled on the same appView that loadUrl
		// just used, and the "contact" bridge exposes getOS.
		WebView wv = appView;
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.addJavascriptInterface(new NewJsBridge(), "contact");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.close) {
			closeActivity();
		}
	}

	/**
	 * Sends the screen size in pixels to Plugins. It runs again on configuration changes because
	 * rotation swaps width and height.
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
		// Runs after super.onDestroy and still uses appView, so it relies on that field not being
		// cleared by the base class.
		clearWebCache();
	}

	/**
	 * Closing only removes the activity from ActivityStack2, and both the close button and the
	 * back key end up here.
	 */
	public void closeActivity() {
		ActivityStack2.getInstance().removeActivity(this);
	}

	public class NewJsBridge {
		@JavascriptInterface
		public String getOS() {
			return "android";
		}

	}

	@Override
	public void onBackPressed() {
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
		// This local titleView shadows the field, and only the inflated layout returned here is
		// hidden for the landscape title.
		View titleView = LayoutInflater.from(this).inflate(
				R.layout.mam_cordova_title, parent, false);
		if (this.title.equals("案件周期")) {
			titleView.setVisibility(View.GONE);
		}

		return titleView;
	}

	@Override
	public View createProgressView(ViewGroup parent) {
		progressView = getLayoutInflater().inflate(R.layout.mprogress_dialog,
				parent, false);
		return progressView;
	}

	@Override
	public View createReloadView(ViewGroup parent) {
		reloadView = getLayoutInflater()
				.inflate(R.layout.reload_view, parent, false);
		// A tap on the reload view reloads the current page, guarded against appView still being
		// null.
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
	 * status 0 is normal, 1 is loading and 2 is error, and any "about:" URL is forced to 0. Unlike
	 * the other activity, loading shows progressView alongside the seek bar.
	 */
	private void updateViewVisibility(int status, String url) {
		if (url.startsWith("about:")) {
			status = 0;
		}
		if (status == 1) { // loading
			appView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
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

	/**
	 * clearCache(true) also removes files on disk, and history and the two named databases are
	 * removed as well, so the next launch starts from an empty web state.
	 */
	public void clearWebCache() {
		appView.clearCache(true);
		appView.clearHistory();
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
	}
}
