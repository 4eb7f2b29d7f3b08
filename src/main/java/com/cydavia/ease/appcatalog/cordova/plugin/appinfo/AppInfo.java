/*
 * A Cordova plugin that lets page script close the hosting activity, read and store a message-play
 * flag, change screen orientation, and check or open catalog apps by alias. It also reads and
 * clears parameters passed between pages. loadUrl saves the passed parameters through
 * WebViewParams before navigating, so the next page can fetch them with getUrlParams or
 * getAllUrlParams. Each branch answers through callbackContext, and an unrecognized action makes
 * execute return false.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.appinfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydavia.ease.appcatalog.utils.AppListCache;
import com.cydavia.ease.appcatalog.webview.MAMCordovaActivity;
import com.cydavia.ease.appcatalog.webview.NewCordovaActivity;
import com.cydavia.ease.appcatalog.webview.TestCordovaActivity;
import com.cydavia.ease.appcatalog.webview.WebViewParams;
import com.cydavia.sdk.appcatalog.model.AppDescriptor;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class AppInfo extends CordovaPlugin{
	/**
	 * Serves as both the SharedPreferences file name and the key within it.
	 */
	public static final String BAIDU_MESSAGE_PLAY = "baiduMessagePlay";
	private CordovaInterface cordova;

	private WebViewParams urlParams;
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		this.cordova = cordova;
		// Created once here; every parameter action in execute depends on this instance.
		urlParams = new WebViewParams(cordova.getActivity());
	}
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean success = true;
		
		// 判断当前webview属于哪个 activity
		if ("closeCordovaActivity".equals(action)) {
			// The hosting activity is chosen by simple class name; only NewCordovaActivity is also
			// finished after closeActivity, and other activity types are left open.
			String activityName = cordova.getActivity().getClass().getSimpleName();
			if (activityName.equals("MAMCordovaActivity")) {
				
				((MAMCordovaActivity)cordova.getActivity()).closeActivity();
			} else if(activityName.equals("TestCordovaActivity")){
				
				((TestCordovaActivity)cordova.getActivity()).closeActivity();
			} else if (activityName.equals("NewCordovaActivity")) {
				
				NewCordovaActivity activity = (NewCordovaActivity)(cordova.getActivity());
				
				activity.closeActivity();
				activity.finish();
			}
		} else if ("getMessagePlayStatus".equals(action)) {
			SharedPreferences sp = cordova.getActivity().
					getSharedPreferences(BAIDU_MESSAGE_PLAY, Context.MODE_PRIVATE);
			// Returns "1" when the flag has never been stored.
			callbackContext.success(sp.getString(BAIDU_MESSAGE_PLAY, "1"));
		} else if ("setMessagePlayStatus".equals(action)) {
			String status = args.getString(0);
			SharedPreferences sp = cordova.getActivity().
					getSharedPreferences(BAIDU_MESSAGE_PLAY, Context.MODE_PRIVATE);
			// commit writes synchronously, so the value is stored before success is reported.
			sp.edit().putString(BAIDU_MESSAGE_PLAY, status).commit();
			
			callbackContext.success();
		} else if("setRequestedOrientation".equals(action)){
			// The integer goes straight to setRequestedOrientation, so the script must send one of
			// Android's ActivityInfo orientation values.
			int orientation = args.getInt(0);
			cordova.getActivity().setRequestedOrientation(orientation);
			callbackContext.success();
		} else if ("containApp".equals(action)) {
			String alias = args.optString(0);
			// Answers with 1 or 0 rather than a boolean.
			callbackContext.success(AppListCache.containsAlias(alias) ? 1 : 0);
		}
		else if ("loadUrl".equals(action)) {
			String address = args.optString(0);
			String params = args.optString(1);
			
			// 如果不支持此应用, 则直接回调 callbackContext.error
			boolean isFromNetWork = address.startsWith("http://") || address.startsWith("https://");
			boolean isFromLocal = address.startsWith("file://");
			// Any address without an http, https or file scheme is treated as an app alias,
			// including an empty string when no argument is given.
			boolean isFromApp = !isFromNetWork && !isFromLocal;
			if(isFromNetWork || isFromLocal)  // 从网络或本地加载
			{
				urlParams.saveParams(params);		// 将要传递的参数保存起来以供另一个页面获取
				((CordovaActivity)cordova.getActivity()).loadUrl(address);
				callbackContext.success();
				
			} else if (isFromApp){	// 从应用 加载
				AppDescriptor app = AppListCache.getAppByAlias(address);
				// The lookup fails if the alias is not in AppListCache, and only market apps are
				// loaded.
				if(app == null){
					callbackContext.error("不存在此应用");
				} else if (!app.isMarketApp()) {
					callbackContext.error("该应用不是WebApp");
				} else {
					urlParams.saveParams(params);		// 将要传递的参数保存起来以供另一个页面获取
					String appUri = app.getUri();
					CordovaActivity activity = (CordovaActivity)cordova.getActivity();
					// Success is sent before navigation starts, so the page gets its callback
					// while it is still loaded.
					callbackContext.success();
					
					activity.loadUrl(appUri);
				}
			
		} 
		// 获得加载的 url 参数
		} else if ("getUrlParams".equals(action)) {
			
			// optString yields an empty string for a missing argument, so an absent key or default
			// arrives as "".
			String key = args.optString(0);
			String defaultValue = args.optString(1);
			callbackContext.success(urlParams.getParam(key, defaultValue));
		} else if ("getAllUrlParams".equals(action)) {
			
			callbackContext.success(urlParams.getAllParams());
		} else if ("clearUrlParams".equals(action)) {
			
			urlParams.clearParams();
			callbackContext.success();
		} else {
			// Returning false lets Cordova report the action as unknown.
			success = false;
		}
		
		return success;
	}
}
