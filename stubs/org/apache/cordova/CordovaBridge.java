// Stands in for Apache Cordova's JS bridge (customised 3.x engine): the page calls exec on the
// "_cordovaNative" object; the plugin runs on the bridge thread and each result goes back to the page
// as cordova.callbackFromNative(...) through evaluateJavascript. Every script sent is also kept in
// sent, for runs where no JavaScript executes (Robolectric).
package org.apache.cordova;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CordovaBridge {

	private static final String TAG = "CordovaBridge";

	private final PluginManager pluginManager;
	private final CordovaWebView webView;
	private static HandlerThread thread;

	private final Handler handler;

	public final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	public CordovaBridge(PluginManager pluginManager, CordovaWebView webView) {
		this.pluginManager = pluginManager;
		this.webView = webView;
		this.handler = new Handler(bridgeLooper());
	}

	// one bridge thread for the whole process, as the system's JavaBridge thread is
	private static synchronized Looper bridgeLooper() {
		if (thread == null || !thread.isAlive()) {
			thread = new HandlerThread("CordovaBridge");
			thread.setDaemon(true);
			thread.start();
		}
		return thread.getLooper();
	}

	@JavascriptInterface
	public String exec(final String service, final String action, final String callbackId, final String arguments) {
		final CallbackContext callbackContext = new CallbackContext(callbackId, webView);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// the plugin is made (and initialised) on the bridge thread, as Cordova does
				CordovaPlugin plugin = pluginManager.getPlugin(service);
				if (plugin == null) {
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
					return;
				}
				try {
					if (!plugin.execute(action, arguments, callbackContext)) {
						callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
					}
				} catch (JSONException e) {
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
				} catch (Exception e) {
					LOG.e(TAG, "Uncaught exception from plugin " + service + "." + action, e);
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, String.valueOf(e)));
				}
			}
		});
		// This is always empty here, and results reach the page only through sendResult, unlike
		// Cordova, whose exec returns the encoded message queue to the page.
		return "";
	}

	void sendResult(String callbackId, PluginResult result) {
		boolean success = result.getStatus() == PluginResult.Status.OK.code;
		final String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + ","
				+ result.getStatus() + ",[" + result.getMessage() + "],false);";
		sent.add(js);
		webView.cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.evaluateJavascript(js, null);
			}
		});
	}
}
