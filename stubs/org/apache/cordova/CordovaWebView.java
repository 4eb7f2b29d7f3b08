// Stands in for the maker's customised Cordova 3.x CordovaWebView: a WebView whose clients drive
// belletec.libraries.LibCordovaHandler's page hooks (started, progress, finished, 30 s timeout,
// error), holding the plugin manager, the JS bridge and the resource API.
package org.apache.cordova;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import belletec.libraries.LibCordovaHandler;

public class CordovaWebView extends WebView {

	final CordovaInterface cordova;
	final PluginManager pluginManager;
	private final CordovaBridge bridge;
	private final CordovaResourceApi resourceApi;
	View splash;

	public CordovaWebView(CordovaInterface cordova) {
		super(cordova.getActivity());
		this.cordova = cordova;
		this.resourceApi = new CordovaResourceApi(cordova.getActivity());
		this.pluginManager = new PluginManager(this, cordova);
		this.bridge = new CordovaBridge(pluginManager, this);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(bridge, "_cordovaNative");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
				LibCordovaHandler.onPageStarted(view, url);
				LibCordovaHandler.startTimeoutTimer(CordovaWebView.this.cordova.getActivity(), new Runnable() {
					@Override
					public void run() {
						view.stopLoading();
						LibCordovaHandler.onPageTimeout(view, url);
					}
				});
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LibCordovaHandler.cancelTimeoutTimer();
				if (splash != null) {
					((ViewGroup) splash.getParent()).removeView(splash);
					splash = null;
				}
				LibCordovaHandler.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LibCordovaHandler.cancelTimeoutTimer();
				LibCordovaHandler.onPageError(view, errorCode, description, failingUrl);
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				LibCordovaHandler.onPageProgress(view, newProgress);
			}
		});
	}

	public CordovaResourceApi getResourceApi() {
		return resourceApi;
	}

	public CordovaBridge getBridge() {
		return bridge;
	}
}
