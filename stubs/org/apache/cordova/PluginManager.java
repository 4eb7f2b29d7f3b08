// Stands in for Apache Cordova's plugin manager (customised 3.x engine): reads the <feature> entries
// of res/xml/config.xml and makes a plugin only when the page first calls it, so a plugin class that
// is missing fails that call alone; passes the activity's life-cycle on to the plugins made so far.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginManager {

	private static final String TAG = "PluginManager";

	private final CordovaWebView webView;
	private final CordovaInterface cordova;
	private final Map<String, String> classNames = new HashMap<String, String>();
	private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();

	public PluginManager(CordovaWebView webView, CordovaInterface cordova) {
		this.webView = webView;
		this.cordova = cordova;
		loadConfig();
	}

	private void loadConfig() {
		Activity activity = cordova.getActivity();
		int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
		if (id == 0) {
			LOG.e(TAG, "res/xml/config.xml is missing");
			return;
		}
		XmlResourceParser xml = activity.getResources().getXml(id);
		try {
			String service = null;
			for (int event = xml.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
				if (event != XmlResourceParser.START_TAG) {
					continue;
				}
				if ("feature".equals(xml.getName())) {
					service = xml.getAttributeValue(null, "name");
				} else if ("param".equals(xml.getName()) && service != null
						&& "android-package".equals(xml.getAttributeValue(null, "name"))) {
					// Only the android-package param is read. Cordova also honours an onload param
					// that makes the plugin at start-up; this stub ignores it, so every plugin
					// here is made on its first call.
					classNames.put(service, xml.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			LOG.e(TAG, "Cannot read config.xml", e);
		} finally {
			xml.close();
		}
	}

	public CordovaPlugin getPlugin(String service) {
		synchronized (plugins) {
			CordovaPlugin plugin = plugins.get(service);
			if (plugin == null && classNames.containsKey(service)) {
				try {
					plugin = (CordovaPlugin) Class.forName(classNames.get(service)).newInstance();
					plugin.initialize(cordova, webView);
					plugins.put(service, plugin);
				} catch (Exception | LinkageError e) {
					LOG.e(TAG, "Cannot make plugin " + service, e);
					return null;
				}
			}
			return plugin;
		}
	}

	private List<CordovaPlugin> made() {
		synchronized (plugins) {
			return new ArrayList<CordovaPlugin>(plugins.values());
		}
	}

	public void onPause(boolean multitasking) {
		for (CordovaPlugin plugin : made()) {
			plugin.onPause(multitasking);
		}
	}

	public void onResume(boolean multitasking) {
		for (CordovaPlugin plugin : made()) {
			plugin.onResume(multitasking);
		}
	}

	public void onNewIntent(Intent intent) {
		for (CordovaPlugin plugin : made()) {
			plugin.onNewIntent(intent);
		}
	}

	public void onDestroy() {
		for (CordovaPlugin plugin : made()) {
			plugin.onDestroy();
		}
	}
}
