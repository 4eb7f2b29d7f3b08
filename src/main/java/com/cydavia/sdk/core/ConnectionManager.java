package com.cydavia.sdk.core;

import android.content.Context;

import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.sdk.core.model.SessionInfo;
import com.cydavia.sdk.core.utils.DeviceInfo;
import com.cydavia.sdk.core.utils.SdkUtils;
import com.cydavia.sdk.core.ws.AuthMethod;
import com.cydavia.sdk.core.ws.AuthenticateRequest;
import com.cydavia.sdk.core.ws.UpdateTokenRequest;

import java.util.HashMap;

/**
 * Responsible for managing a connection to the Cydavia server.
 * 
 */
public class ConnectionManager {

  private final Context context;

  private static DeviceInfo deviceInfo;

  private static String serverUrl = ""; 
  private static String interfacePath = "/public-ease-sdk.interface.php";

  /**
   * Computed once when the class loads. setServerUrl rebuilds it, so assigning serverUrl any other
   * way leaves url pointing at the old host.
   */
  private static String url = serverUrl + interfacePath; 
  private static String token = null;
  private static String orgId = "";
  private static boolean debug = false;

  public ConnectionManager(Context context) {

    if (context == null) {
      throw new NullPointerException("Context cannot be null.");
    }
    this.context = context;
    // deviceInfo is static, so every construction replaces it for all callers. Until the first
    // construction, getDeviceInfo() returns null and SdkUtils.getDeviceInfoMap() cannot run.
    deviceInfo = new DeviceInfo(context);

    SdkUtils.logDebug("EASEConnectionManager", "URL=" + url);
    // setUdid ignores null or empty ids, so a device reporting neither a MAC nor an android_id
    // keeps the previous udid.
    SdkUtils.setUdid(getDeviceId());
  }

  public static DeviceInfo getDeviceInfo() {
    return deviceInfo;
  }

  public static String getServerUrl() {
    return serverUrl;
  }

  public static void setServerUrl(String serverUrl) {
    CpicLog.logInfo("EASEConnectionManagerServer URL=" + serverUrl);
    ConnectionManager.serverUrl = ( serverUrl );
    // Must follow the serverUrl assignment, since url is derived from it.
    url = ConnectionManager.serverUrl + interfacePath;
  }

  /**
   * Returns the MAC address if there is one. Otherwise, returns the android_id.
   */
  public final String getDeviceId() {
    return deviceInfo.getDeviceID();
  }

  public static final void setToken( String token){
      ConnectionManager.token = token;
  }

  public static final String getToken(){
      return  token;
  }

  public static final void setOrgId(String orgId) {
    ConnectionManager.orgId = orgId;
  }

  public void updateToken(String sessionToken) {

    HashMap<String, String> params = new HashMap<String, String>();
    params.put("sessionToken", sessionToken);
    UpdateTokenRequest request = new UpdateTokenRequest(url, AuthMethod.UpdateToken.toString(), params,
        EASEWebserviceMethod.EASEWebserviceMethodUpdateToken.toInt());
    // Blocks until the HTTP call finishes. The result is discarded and failures surface only as
    // the EASError thrown by getResult().
    request.getResult();
  }

  /**
   * Authenticates the user and gets the metadata from the Cydavia server.
   * 
   * @param username
   * @param password
   * @param passwordType
   * 	          the type of the password received from the user.
   * @param deviceSn
   * 	          3G设备序列号
   * @param packName
   * 	          apk包名
   * @param version
   * 	          版本号
   * @param sessionToken
   * 	          客户端传来的session
   * @return Session information, which contains the session token, email, etc.
   */
  public SessionInfo authenticate(String username, String password, String passwordType, String deviceSn, String packName, String version, String sessionToken) {

    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("email", username);
    params.put("password", password);
    params.put("password_type", passwordType);
    params.put("sysinfo", SdkUtils.getDeviceInfoJson());
    params.put("bundleId", SdkUtils.getPackageName());
    // Stays "" unless setOrgId was called before authenticating.
    params.put("orgId", orgId);
    params.put("devicesn", deviceSn);
    params.put("packname", packName);
    params.put("version", version);
    params.put("sessionToken", sessionToken);
    // The same token goes under two keys here, and JsonRpcRequest also copies "sessionToken" into
    // a request header.
    params.put("clientsession", sessionToken);

    AuthenticateRequest jsonRequest = new AuthenticateRequest(url, AuthMethod.AuthenticateUser, params, EASEWebserviceMethod.EASEWebserviceMethodAuthenticate);
    // Synchronous and throws EASError on any network, HTTP status or parse failure.
    SessionInfo result = jsonRequest.getResult();

    // toString() is built even when debug logging is off.
    SdkUtils.logDebug("EASEConnectionManager", result.toString());

    return result;
  }

  /**
   * Gates every SdkUtils.logDebug and logTrace message.
   */
  public static void setDebug(boolean flag) {
    debug = flag;
  }

  public static boolean isDebug() {
    return debug;
  }

}
