/*
 * A Cordova plugin that lets page script check for and launch two external apps, and hands the
 * launched app's reply back to the script. Their package names come from the app.conf asset, and
 * their descriptors come from AppListCache. The installed version is compared with the
 * descriptor's version code, and an install or update prompt is shown when the app is missing or
 * older. The goTo actions store their callback in a shared field and start the app for a result
 * with request code 1 or 2. onActivityResult later uses that code to pick the branch and answer
 * the stored callback with the returned CLAIMEVAL_DATA text.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.nativeapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import belletec.libraries.log.LogFile;
import belletec.plugins.Plugins;

import com.cydavia.ease.appcatalog.cpic.AppLaunchHelper;
import com.cydavia.ease.appcatalog.utils.AppListCache;
import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cydavia.ease.appcatalog.webview.NewCordovaActivity;
import com.cydavia.sdk.appcatalog.model.AppDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.LocalDataStore;

public class NativeApp extends CordovaPlugin {
	
	/**
	 * Set in initialize; execute needs it for the activity, the package manager and
	 * startActivityForResult, so initialize must run first.
	 */
	private CordovaInterface m_cordova;
	/**
	 * The empty defaults are replaced in initialize by map.get, which yields null when a key is
	 * absent from app.conf.
	 */
	private String jyPackageName = "";	
	private String jyActionName = "";
	private String syPackageName = "";	
	private String syActionName = "";
	/**
	 * Stored by goToJY and goToSY so that onActivityResult, which runs later, can answer the
	 * waiting call. A second goTo before the reply overwrites it, so only the latest caller gets
	 * an answer.
	 */
	private CallbackContext callbackContext;
	
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		this.m_cordova = cordova;
		Map<String, String> map=LocalDataStore.loadAssetProperties(cordova.getActivity(), "app.conf");
		this.jyPackageName = map.get("jy_pkg_name");
		this.jyActionName = map.get("jy_action_name");
		// Only a package name is loaded for this app; no action key is read for it.
		this.syPackageName = map.get("apppackage_cxcxzx");
	}

	/**
	 * Returns true for every action, including unknown ones, so Cordova never reports an invalid
	 * action; an unknown action simply gets no callback.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		
		if ("isReadyJY".equals(action)) {
			PackageManager manager = m_cordova.getActivity().getPackageManager();
			// A null descriptor means the package is not in the cached catalog, which is reported
			// as an error before any install check.
			AppDescriptor appItem = AppListCache.getAppByBundleId(jyPackageName);
			if (null == appItem)
				{
				callbackContext.error("未配置精友定损！");
				return true;
				}
			
			boolean isInstalled = true;
			try {
				// getPackageInfo throws NameNotFoundException when the package is not installed.
				// The catch takes any Exception, so a non-numeric catalog version code also ends
				// in the install prompt and 0.
				PackageInfo info = manager.getPackageInfo(jyPackageName, PackageManager.GET_ACTIVITIES);
				// For example, a catalog version "12" against an installed versionCode 10 gives 12
				// > 10, so the update prompt is shown and 0 is sent; an installed 12 is not
				// exceeded and 1 is sent.
				if(Integer.parseInt(appItem.getVersion_code())>info.versionCode)
				{
					AppLaunchHelper.promptUpdate(m_cordova.getActivity(), 
							m_cordova.getActivity(),
							appItem.getActionURI(),
							appItem.getName(),
							appItem.getBundleId(), 
							appItem.getPsk(),
							AppUtils.configMap,
							appItem.getUpdate_context());
					isInstalled = false;
				}
				
			} catch (Exception e) {
				AppLaunchHelper.promptInstall(m_cordova.getActivity(),
						m_cordova.getActivity(), appItem.getActionURI(),
						appItem.getName(), appItem.getBundleId(), appItem.getPsk(),
						appItem.isURILaunchable(), true, AppUtils.configMap,appItem.getName());
				isInstalled = false;
			}
		
			// Both outcomes use success, so the script receives 1 or 0 rather than an error
			// callback.
			if (isInstalled) {
				callbackContext.success(1);
			}
			else
			{
				callbackContext.success(0);
			}
		}
		else if ("goToJY".equals(action)) {
			this.callbackContext = callbackContext;
			PackageManager manager = m_cordova.getActivity().getPackageManager();
			AppDescriptor appItem = AppListCache.getAppByBundleId(jyPackageName);
			
			LogFile.log("AppDescriptor", "details", "isNull:"+(null == appItem));
			if (null == appItem)
				{
				callbackContext.error("未配置精友定损！");
				return true;
					
				}
			
			
			LogFile.log("AppDescriptor", "details", "Name:"+appItem.getName()+" BundleId:"+appItem.getBundleId());
			CpicLog.logDebugWithTag("NativeApp：", appItem.getName()+"::"+appItem.getBundleId());
			try {
				PackageInfo info = manager.getPackageInfo(jyPackageName, PackageManager.GET_ACTIVITIES);
				// On the update path the method returns without sending any callback, so the
				// script's call stays open.
				if(Integer.parseInt(appItem.getVersion_code())>info.versionCode)
				{
					AppLaunchHelper.promptUpdate(m_cordova.getActivity(), 
							m_cordova.getActivity(),
							appItem.getActionURI(),
							appItem.getName(),
							appItem.getBundleId(), 
							appItem.getPsk(),
							AppUtils.configMap,
							appItem.getUpdate_context());
					return true;
				}
				
				// Targets the configured package and action explicitly; request code 1 routes the
				// reply to the first branch of onActivityResult.
				Intent intent = new Intent();  
				intent.setAction(jyActionName); 
				intent.setPackage(jyPackageName);
				intent.addCategory("android.intent.category.DEFAULT"); 					
				Bundle bundle = new Bundle();
				// A missing first argument throws JSONException here, which the generic catch
				// turns into an error callback.
				String data = args.getString(0);
				// request.txt is rewritten on every launch, so it holds only the latest request.
				this.saveLogFile("request.txt",data);
				bundle.putString("REQUEST_DATA", data);
				CpicLog.logDebugWithTag("REQUEST_DATA", data);
				
				intent.putExtras(bundle);
				this.m_cordova.startActivityForResult(this, intent, 1);
			} catch (PackageManager.NameNotFoundException e) {
				AppLaunchHelper.promptInstall(m_cordova.getActivity(),
						m_cordova.getActivity(), appItem.getActionURI(),
						appItem.getName(), appItem.getBundleId(), appItem.getPsk(),
						appItem.isURILaunchable(), true, AppUtils.configMap,appItem.getName());
			}catch(Exception ex){
				callbackContext.error("启动精友错误，"+ex.getMessage());
			}
			
		}
		else if("openHorizontalWeb".equals(action))
		{
			// Starts the activity without requesting a result, so this action never answers its
			// callback.
			Intent intent=new Intent(cordova.getActivity(), NewCordovaActivity.class);
			intent.putExtra("url", args.getString(0));
			intent.putExtra("title", args.getString(1));
			cordova.getActivity().startActivity(intent);
		}else if ("isReadySY".equals(action))
		{
			// Same flow as isReadyJY, but driven by the package read from apppackage_cxcxzx.
			PackageManager manager = m_cordova.getActivity().getPackageManager();
			AppDescriptor appItem = AppListCache.getAppByBundleId(syPackageName);
			if (null == appItem)
				{
					callbackContext.error("未配置损余专修！");
					return true;
				}
			
			boolean isInstalled = true;
			try {
				PackageInfo info = manager.getPackageInfo(syPackageName, PackageManager.GET_ACTIVITIES);
				if(Integer.parseInt(appItem.getVersion_code())>info.versionCode)
				{
					AppLaunchHelper.promptUpdate(m_cordova.getActivity(), 
							m_cordova.getActivity(),
							appItem.getActionURI(),
							appItem.getName(),
							appItem.getBundleId(), 
							appItem.getPsk(),
							AppUtils.configMap,
							appItem.getUpdate_context());
					isInstalled = false;
				}
				
			} catch (Exception e) {
				AppLaunchHelper.promptInstall(m_cordova.getActivity(),
						m_cordova.getActivity(), appItem.getActionURI(),
						appItem.getName(), appItem.getBundleId(), appItem.getPsk(),
						appItem.isURILaunchable(), true, AppUtils.configMap,appItem.getName());
				isInstalled = false;
			}
		
			if (isInstalled) {
				callbackContext.success(1);// 成功
			}
			else
			{
				callbackContext.success(0);// 成功
			}
		}
		else if("goToSY".equals(action))
		{
			// Unlike goToJY, the update and install paths below send an empty success, so the
			// script's call completes with no payload.
			this.callbackContext = callbackContext;
			PackageManager manager = m_cordova.getActivity().getPackageManager();
			AppDescriptor appItem = AppListCache.getAppByBundleId(syPackageName);
			
			
			if (null == appItem)
				{
					callbackContext.error("未配置损余专修！");
					return true;
				}
			
			
			try {
				PackageInfo info = manager.getPackageInfo(syPackageName, PackageManager.GET_ACTIVITIES);
				if(Integer.parseInt(appItem.getVersion_code())>info.versionCode)
				{
					AppLaunchHelper.promptUpdate(m_cordova.getActivity(), 
							m_cordova.getActivity(),
							appItem.getActionURI(),
							appItem.getName(),
							appItem.getBundleId(), 
							appItem.getPsk(),
							AppUtils.configMap,
							appItem.getUpdate_context());
					callbackContext.success();// 成功
					return true;
				}
				
				Intent intent = new Intent();  
				// The package name serves as both the intent action and the target package here.
				intent.setAction(syPackageName); 
				intent.setPackage(syPackageName);
				intent.addCategory("android.intent.category.DEFAULT"); 				
				Bundle bundle = new Bundle();
				String data = args.getString(0);
				this.saveLogFile("request.txt",data);
				bundle.putString("REQUEST_DATA", data);
				CpicLog.logDebugWithTag("REQUEST_DATA", data);
				
				intent.putExtras(bundle);
				// Request code 2 selects the second branch of onActivityResult.
				this.m_cordova.startActivityForResult(this, intent, 2);
			} catch (PackageManager.NameNotFoundException e) {
				AppLaunchHelper.promptInstall(m_cordova.getActivity(),
						m_cordova.getActivity(), appItem.getActionURI(),
						appItem.getName(), appItem.getBundleId(), appItem.getPsk(),
						appItem.isURILaunchable(), true, AppUtils.configMap,appItem.getName());
				callbackContext.success();// 成功
			}catch(Exception ex){
				callbackContext.error("启动损余专修失败，"+ex.getMessage());
			}
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is accepted only with resultCode 1, and request 2 only with Activity.RESULT_OK
		// (-1). Any other pair, such as a cancel, sends no callback.
		if (requestCode == 1 && resultCode == 1) {
			if (data != null) {
				try{
					// A missing or empty extra is reported as an error. Non-empty text is saved to
					// result.txt and then returned as the success payload.
					String claimData = data.getStringExtra("CLAIMEVAL_DATA");
					if(claimData != null && !claimData.equals("")){	
						this.saveLogFile("result.txt",claimData);
						callbackContext.success(claimData);
					} else{
						callbackContext.error("Call  com.cpic.jy  Fail, Callback  error is null ");
					}
				}catch(Exception ex){
					callbackContext.error("Call  com.cpic.jy  Fail, Callback  Exception ");
				}
			} else{
				CpicLog.logDebugWithTag("onActivityResult"," Wrong callback data");
				callbackContext.error("Call  com.cpic.jy  Fail, Wran callback data ");
			}
		} else if(requestCode == 2  && resultCode == Activity.RESULT_OK){
			if (data != null) {
				try{
					String claimData = data.getStringExtra("CLAIMEVAL_DATA");
					if(claimData != null && !claimData.equals("")){	
						this.saveLogFile("result.txt",claimData);
						callbackContext.success(claimData);
					} else{
						callbackContext.error("Call  com.cpic.cxcxzx  Fail, Callback  error is null ");
					}
				}catch(Exception ex){
					callbackContext.error("Call  com.cpic.cxcxzx  Fail, Callback  Exception ");
				}
			} else{
				CpicLog.logDebugWithTag("onActivityResult"," Wrong callback data");
				callbackContext.error("Call  com.cpic.cxcxzx  Fail, Wran callback data ");
			}
		}

	}
	
	/**
	 * Writes txt to filename under the app's files directory, replacing any earlier content. It
	 * writes only when external storage reports MEDIA_MOUNTED, and IO errors are dropped, so
	 * callers continue either way. Plugins.context must already be set.
	 */
	static public void saveLogFile(String filename,String txt) {
		String log_path = Plugins.context.getFilesDir() + "/";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileOutputStream fos = null;
			try {
				new File(log_path).mkdirs();
				File file = new File(log_path, filename);
				// Deleting and recreating the file ensures it holds only the latest text, never
				// anything appended to an earlier write.
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				fos = new FileOutputStream(file);
				// getBytes uses the platform default charset, which is UTF-8 on Android.
				fos.write(txt.getBytes());
				fos.flush();
			} catch (IOException e) {

			} finally {
				// The stream is closed in finally so a failed write does not leave the file handle
				// open.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e2) {
					}
				}
			}
		}
	}

}
