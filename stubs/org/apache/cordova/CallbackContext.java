// Stands in for Apache Cordova's CallbackContext (customised 3.x engine): answers one exec call
// of the page once; a second answer is dropped with a warning.
package org.apache.cordova;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {

	private static final String TAG = "CordovaPlugin";

	private final String callbackId;
	private final CordovaWebView webView;
	private boolean finished;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public void sendPluginResult(PluginResult pluginResult) {
		synchronized (this) {
			if (finished) {
				Log.w(TAG, "Attempted to send a second callback for ID: " + callbackId + "\nResult was: " + pluginResult.getMessage());
				return;
			}
			// Every result closes the context here, unlike Cordova, where a result with
			// keepCallback set leaves it open for later results.
			finished = true;
		}
		webView.getBridge().sendResult(callbackId, pluginResult);
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

	public void success(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(int message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(JSONObject message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(JSONArray message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void error(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}
}
