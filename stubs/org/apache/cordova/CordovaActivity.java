// Stands in for the maker's customised Cordova 3.x CordovaActivity: init() builds the screen through
// belletec.libraries.LibCordovaHandler (title, web view, progress and reload overlays, splash), and the
// activity serves as the plugins' CordovaInterface, passing its life-cycle and results on to them.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import belletec.libraries.LibCordovaHandler;
import belletec.libraries.LibCordovaInterface;

public class CordovaActivity extends Activity implements CordovaInterface {

	public static String TAG = "CordovaActivity";

	public CordovaWebView appView;
	protected String launchUrl;

	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private CordovaPlugin activityResultCallback;

	public void init() {
		appView = new CordovaWebView(this);
		LibCordovaHandler.setWebSettings(appView.getSettings());

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		View title = LibCordovaHandler.createTitleView(mainLayout);
		if (title != null) {
			mainLayout.addView(title);
		}

		FrameLayout content = new FrameLayout(this);
		content.addView(appView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		View progress = LibCordovaHandler.createProgressView(content);
		if (progress != null) {
			content.addView(progress);
		}
		View reload = LibCordovaHandler.createReloadView(content);
		if (reload != null) {
			content.addView(reload);
		}
		if (LibCordovaHandler.isSplash()) {
			ImageView splash = new ImageView(this);
			content.addView(splash, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			LibCordovaHandler.setSplash(splash);
			appView.splash = splash;
		}
		mainLayout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(mainLayout);
		LibCordovaHandler.onPageCreate();
	}

	public void loadUrl(final String url) {
		if (appView == null) {
			init();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				appView.loadUrl(url);
			}
		});
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		setActivityResultCallback(command);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		activityResultCallback = plugin;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		CordovaPlugin callback = activityResultCallback;
		activityResultCallback = null;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the page hooks go to the activity in front again when a stacked Cordova activity closes
		if (this instanceof LibCordovaInterface) {
			LibCordovaHandler.setLibCordovaInterface((LibCordovaInterface) this);
		}
		if (appView != null) {
			appView.pluginManager.onResume(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (appView != null) {
			appView.pluginManager.onPause(true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (appView != null) {
			appView.pluginManager.onNewIntent(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (appView != null) {
			LibCordovaHandler.cancelTimeoutTimer();
			appView.pluginManager.onDestroy();
		}
	}

	@Override
	public void onBackPressed() {
		if (LibCordovaHandler.isBackHistory() && appView != null && appView.canGoBack()) {
			appView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
