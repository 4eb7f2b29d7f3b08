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
		boolean flag = true;
		if (action.equals("getLoginInfo")) {
			SessionInfo s_Info = LocalDataStore.getSessionInfo(cordova.getActivity().getApplicationContext());
			s_Info.setP13info(AppUtils.decodeBase64Gbk(s_Info.getP13info()));
			JSONObject s_JsonObject = new JSONObject(new Gson().toJson(s_Info));
			s_JsonObject.put("devicesn", DeviceIdUtils.getDeviceId(AppCatalog.appContext));
			s_JsonObject.put("p13infoEncode",LocalDataStore.getLoginValue(cordova.getActivity(),"p13info"));
			callbackContext.success(s_JsonObject.toString());
		} else {
			flag = false;
		}
		return flag;
	}
}
