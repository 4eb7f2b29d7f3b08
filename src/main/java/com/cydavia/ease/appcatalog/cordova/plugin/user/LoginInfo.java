/*
 * Cordova plugin that answers the "getLoginInfo" action with the stored session as a JSON string.
 * The session's p13info is Base64-decoded as GBK text before Gson serialises it, and the device id
 * and the stored "p13info" login value are added as extra keys. Any other action returns false, so
 * Cordova treats it as unhandled.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.user;

import com.cydavia.ease.appcatalog.AppCatalog;
import com.cydavia.ease.appcatalog.cpic.DeviceIdUtils;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cydavia.sdk.core.model.SessionInfo;
import com.google.gson.Gson;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocalDataStore;

public class LoginInfo extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException {
		boolean handled = true;
		if (action.equals("getLoginInfo")) {
			SessionInfo sessionInfo = LocalDataStore.getSessionInfo(cordova.getActivity().getApplicationContext());
			// Overwrites the field on the SessionInfo object itself before serialising, so the
			// JSON's p13info holds the decoded text while p13infoEncode holds the stored login
			// value.
			sessionInfo.setP13info(AppUtils.decodeBase64Gbk(sessionInfo.getP13info()));
			JSONObject json = new JSONObject(new Gson().toJson(sessionInfo));
			json.put("devicesn", DeviceIdUtils.getDeviceId(AppCatalog.appContext));
			json.put("p13infoEncode",LocalDataStore.getLoginValue(cordova.getActivity(),"p13info"));
			callbackContext.success(json.toString());
		} else {
			handled = false;
		}
		return handled;
	}
}
