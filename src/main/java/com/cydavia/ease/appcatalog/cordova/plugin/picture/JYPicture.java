/*
 * Cordova plugin that handles the "takePicture" action by parsing its first argument as JSON
 * options into a JYPictureObj, starting JYCameraActivity with request code 0, and passing back the
 * "Time" strings that activity returns as one JSON array string. The callback and parsed options
 * are kept in public static fields, so other classes can reach them without a plugin instance.
 * Each execute call overwrites both, so only the most recent request's callback receives a camera
 * result.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.picture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class JYPicture extends CordovaPlugin {
	/**
	 * Shared by every instance and replaced on each execute, so an earlier pending request loses
	 * its callback.
	 */
	public static CallbackContext callback = null;
	private ProgressDialog dialogLoading = null;
	/**
	 * Null until a takePicture request parses successfully; reset to null at the start of every
	 * execute.
	 */
	public static JYPictureObj jyPictureObj = null;
    
	private Gson gson = null;
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		
		gson = new Gson();
		
		// Spinner dialog is built once against the host activity and cannot be dismissed by touch
		// or the back key.
		this.dialogLoading = new ProgressDialog(this.cordova.getActivity());
		this.dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.dialogLoading.setIndeterminate(false);
		this.dialogLoading.setCanceledOnTouchOutside(false);
		this.dialogLoading.setCancelable(false);
		this.dialogLoading.setMessage("正在处理");
	}
	
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
			throws JSONException {
		boolean result = false;
		callback = callbackContext;
		// Cleared before parsing so a failed parse cannot leave the previous request's options in
		// place.
		jyPictureObj = null;

		if ("takePicture".equals(action)) {
			result = true;
			String optionsJson = args.optString(0);
			try{
				jyPictureObj = gson.fromJson(optionsJson, JYPictureObj.class);
			}catch(Exception e){
				jyPictureObj = null;
			}
			// Both a Gson exception and a null parse result end up here and are reported as "data
			// error".
			if(jyPictureObj == null){
				callback.error("data error");
			}else{
				this.takePicture();
			}
				
		} 
		// Returning false for any other action tells Cordova the action is not handled.
		return result;
	}
	
	private void takePicture(){
		Intent intent = new Intent(this.cordova.getActivity(), JYCameraActivity.class);
		// Request code 0 must match the check in onActivityResult.
		cordova.startActivityForResult(this, intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == 0){
			if(resultCode == Activity.RESULT_OK){
				// For example, an extra of ["a", "b"] reaches JavaScript as the string ["a","b"].
				ArrayList<String> times = intent.getStringArrayListExtra("Time");
				
				JSONArray arr = new JSONArray();
				Iterator<String> it = times.iterator();
				while(it.hasNext()){
					arr.put(it.next());
				}
				callback.success(arr.toString());
			}else{
				// Every non-OK result, cancellation included, is reported as an error with an
				// empty message.
				callback.error("");
			}
		}
	}
}
