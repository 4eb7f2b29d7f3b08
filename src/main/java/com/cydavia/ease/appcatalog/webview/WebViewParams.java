/*
 * Keeps a flat set of string parameters in the "CordovaURLParams" shared preferences. Each
 * saveParams call replaces the whole set with the login values from LocalDataStore plus the keys
 * of an optional JSON string. getParam reads one value, and getAllParams returns everything as a
 * JSONObject of strings.
 */
package com.cydavia.ease.appcatalog.webview;

import android.content.Context;
import android.content.SharedPreferences;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import unnamed.LocalDataStore;

// web view参数类
public class WebViewParams {
	private Context context;
	private SharedPreferences prefs;

	public WebViewParams(Context _context) {
		// The application context is kept, so holding this object does not keep an activity alive.
		context = _context.getApplicationContext();
		prefs = context.getSharedPreferences("CordovaURLParams",
				Context.MODE_MULTI_PROCESS);
	}

	// 清除配置信息
	public boolean clearParams() {
		return prefs.edit().clear().commit();
	}

	// 保存配置信息,如果配置不为空，则解析后将保存到本地
	public void saveParams(String params) {

		String sessionToken = LocalDataStore.getLoginValue(context, "sessionToken");
		String sessionRandom = LocalDataStore.getLoginValue(context, "sessionRandom");
		String empNo = LocalDataStore.getLoginValue(context, "loginName");
		SharedPreferences.Editor editor = prefs.edit();

		editor.clear();
		editor.putString("sessionToken", sessionToken);
		editor.putString("sessionRandom", sessionRandom);
		editor.putString("empNo", empNo);

		// JSON keys are written after the login values, so a JSON key named "empNo" overwrites the
		// stored login name. If parsing fails part-way, keys written before the failure still get
		// committed.
		if (params != null && !params.equals("")) {
			try {
				JSONObject json;
				json = JSONObjectInstrumentation.init(params);
				Iterator<String> it = json.keys();
				while (it.hasNext()) {
					String key = it.next();
					editor.putString(key, json.getString(key));
				}

			} catch (Exception e) {
			}
		}

		// commit() writes synchronously, and because clear() was queued first, values from earlier
		// calls never survive a save.
		editor.commit();

	}

	// 获取指定key的参数
	public String getParam(String name, String defaultvalue) {
		return prefs.getString(name, defaultvalue);
	}

	// 获取所有参数
	public JSONObject getAllParams() {
		Map<String, ?> all = prefs.getAll();
		Set<String> keys = all.keySet();
		JSONObject json = new JSONObject();
		for (String key : keys) {
			try {
				// Every stored value is turned into its string form, and a key whose conversion
				// throws is left out of the result.
				json.put(key, all.get(key).toString());
			} catch (Exception e) {

			}
		}
		return json;
	}
}
