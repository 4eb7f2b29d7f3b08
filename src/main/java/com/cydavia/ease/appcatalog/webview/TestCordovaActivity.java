/*
 * Loads a fixed bundled page from the app's assets into a Cordova web view with GBK default text
 * encoding and no HTTP caching. The activity registers itself as the LibCordovaInterface before
 * super.onCreate. It returns no title, progress or reload views, and shows a spinner dialog, built
 * in onPageCreate, only while non-local pages load. The back key closes the activity through
 * ActivityStack2 instead of navigating history.
 */
package com.cydavia.ease.appcatalog.webview;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import belletec.libraries.LibCordovaHandler;
import belletec.libraries.LibCordovaInterface;
import belletec.plugins.Plugins;

import com.cydavia.ease.appcatalog.cpic.ActivityStack2;

import org.apache.cordova.CordovaActivity;

@SuppressLint("SetJavaScriptEnabled")
public class TestCordovaActivity extends CordovaActivity implements
		LibCordovaInterface {
	/**
	 * Stays null until onPageCreate runs, which is why both page callbacks check it before use.
	 */
	private ProgressDialog loadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// 初始化屏幕信息
		initScreenMetrics();
		// 设定回调接口
		LibCordovaHandler.setLibCordovaInterface(this);
		super.onCreate(savedInstanceState);
		// 初始化CordovaWebview
		super.init();

		// 将当前activity加入ActivityStack
		ActivityStack2.getInstance().pushActivity(this);

		// 加载url
		launchUrl = "file:///android_asset/V2/index.html";
		// launchUrl is overwritten with the asset path, so any URL in the launching intent is
		// ignored.
		loadUrl(launchUrl);

		WebView webview = appView;
		webview.getSettings().setJavaScriptEnabled(true);
		// Pages without a declared charset are decoded as GBK.
		webview.getSettings().setDefaultTextEncodingName("GBK");
		webview.addJavascriptInterface(new TestJsBridge(), "contact");

	}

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

	public void closeActivity() {
		ActivityStack2.getInstance().removeActivity(this);
	}

	public class TestJsBridge {
		@JavascriptInterface
		public String getOS() {
			return "android";
		}

	}

	/**
	 * Back is consumed here (returns true), so the web history is never walked and the activity
	 * closes through ActivityStack2. Other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}

		return super.onKeyDown(keyCode, event);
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
		// LOAD_NO_CACHE makes every request go to the network, so page changes show up without
		// stale cached copies.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	@Override
	public View createTitleView(ViewGroup parent) {
		// Returning null from the three create*View callbacks means this activity supplies no
		// title bar, progress view or reload view.
		return null;
	}

	@Override
	public View createProgressView(ViewGroup parent) {
		return null;
	}

	@Override
	public View createReloadView(ViewGroup parent) {
		return null;
	}

	@Override
	public void onPageCreate() {
		// The dialog is not cancelable, so the user cannot dismiss it while it shows and it closes
		// only when onPageFinished dismisses it.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("正在加载");
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setIndeterminate(false);
		loadingDialog.setCancelable(false);
	}

	@Override
	public void onPageStarted(WebView view, String url) {
		if (loadingDialog != null) {
			if (!url.startsWith("file://") && !url.equals("about:blank"))
				loadingDialog.show();
		}
	}

	@Override
	public void onPageProgress(WebView view, int newProgress) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onPageTimeout(WebView view, String url) {
	}

	@Override
	public void onPageError(WebView view, int errorCode, String description,
			String failingUrl) {
	}

	@Override
	public boolean isBackHistory() {
		return false;
	}

}
