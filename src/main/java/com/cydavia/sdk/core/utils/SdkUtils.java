package com.cydavia.sdk.core.utils;

import android.os.Build;

import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.sdk.core.ConnectionManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkUtils {

  /**
   * udid starts as "" and packageName as null.
   */
  private static String udid = "", packageName = null;

  public static Map<String, String> getDeviceInfoMap() {
    HashMap<String, String> deviceInfo = new HashMap<String, String>();
    // Requires a ConnectionManager to have been constructed, because getDeviceInfo() is null until
    // then.
    deviceInfo.put("freeram", "" + ConnectionManager.getDeviceInfo().getAvailMem());
    deviceInfo.put("manufacturer", Build.MANUFACTURER);
    deviceInfo.put("model", Build.MODEL);
    deviceInfo.put("name", Build.DEVICE);
    deviceInfo.put("osname", "Android");
    deviceInfo.put("osver", getOsVersion());
    deviceInfo.put("sdkVersion", "" + getSdkVersion());
    deviceInfo.putAll(ConnectionManager.getDeviceInfo().getScreenMetrics());
    // org.json drops a key whose value is null, so a null cell_id is simply absent from the JSON.
    deviceInfo.put("cell_id", ConnectionManager.getDeviceInfo().getUniqueDeviceID());

    return deviceInfo;
  }

  public static JSONObject getDeviceInfoJson() {

    JSONObject result = new JSONObject();
    Map<String, String> m = getDeviceInfoMap();
    try {
      for (Map.Entry<String, String> item : m.entrySet()) {
        result.put(item.getKey(), item.getValue());
      }
    }
    catch (JSONException e) {
      // ignore the error here.
    }
    return result;
  }

  public static boolean isEmpty(String s) {
    return (s == null || s.length() == 0);
  }

  public static final void setUdid(String udid) {
    SdkUtils.logDebug("SDK", "UDID=" + udid);
    // Empty ids are ignored and the previous udid is kept.
    if (!isEmpty(udid)) {
      SdkUtils.udid = udid;
    }
  }

  public static final String getUdid() {
    return udid;
  }

  public static final String getOsVersion() {
    return android.os.Build.VERSION.RELEASE;
  }

  public static final int getSdkVersion() {
    return android.os.Build.VERSION.SDK_INT;
  }

  public static final String getPackageName() {
    return packageName;
  }

  public static final void setPackageName(String packageName) {
    CpicLog.logDebug("SDK--Package name=" + packageName);
    // Only the first non-empty package name sticks. Later calls log but change nothing.
    if (isEmpty(SdkUtils.packageName)) {
      SdkUtils.packageName = packageName;
    }
  }

  public static void logDebug(String tag, String message) {

    if (ConnectionManager.isDebug()) {
    	CpicLog.logDebug(tag+"--@ " + new Date().toString() + " >> " + message);
    }
  }
  
  /**
   * Produces exactly the same output as logDebug.
   */
  public static void logTrace(String tag, String message) {
	    if (ConnectionManager.isDebug()) {
	    	CpicLog.logDebug(tag+"--@ " + new Date().toString() + " >> " + message);
	    }
	  }

}
