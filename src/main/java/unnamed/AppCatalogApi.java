/*
 * Wraps the catalog server's web services: each public method builds a parameter map and passes
 * it, with a URL and a method tag, to a webservice class, then returns that class's parsed result.
 * The endpoint URLs are static, so constructing any instance repoints every instance at the new
 * base URL. Errors arrive as the unchecked EASError. Most methods pass them to checkError, which
 * rethrows mapped or negative-coded errors and otherwise lets the method fall back to an empty
 * list or null. login must run before logout, because only login creates the ConnectionManager
 * held in session.
 */
package unnamed;

import android.content.Context;

import belletec.libraries.log.LogFile;

import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.sdk.appcatalog.model.AppDescriptor;
import com.cydavia.sdk.appcatalog.model.AppDetailInfo;
import com.cydavia.sdk.appcatalog.model.AppLabel;
import com.cydavia.sdk.appcatalog.model.AppNoteInfo;
import com.cydavia.sdk.appcatalog.model.StatusCode;
import com.cydavia.sdk.appcatalog.ws.AppDetailWebservice;
import com.cydavia.sdk.appcatalog.ws.AppLabelWebservice;
import com.cydavia.sdk.appcatalog.ws.AppListWebservice;
import com.cydavia.sdk.appcatalog.ws.AppNoteWebservice;
import com.cydavia.sdk.appcatalog.ws.CatalogMethod;
import com.cydavia.sdk.appcatalog.ws.ClientLogWebservice;
import com.cydavia.sdk.appcatalog.ws.EASWebserviceMethod;
import com.cydavia.sdk.appcatalog.ws.StatusCodeWebservice;
import com.cydavia.sdk.core.ConnectionManager;
import com.cydavia.sdk.core.EASError;
import com.cydavia.sdk.core.model.SessionInfo;
import com.cydavia.sdk.core.utils.SdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppCatalogApi {
	/**
	 * The constructor also assigns this field through this, so the value is shared by all
	 * instances rather than held per object.
	 */
	private static String baseUrl = ConnectionManager.getServerUrl();  
	/**
	 * catalogUrl and interfaceUrl carry the same path; getAllApps and getAppsByCategory use
	 * catalogUrl, and the other requests use interfaceUrl.
	 */
	private static String catalogUrl = baseUrl + "/public-ease-sdk.interface.php";  
	/**
	 * interfaceUrl and clientLogUrl are built at class load from ConnectionManager.getServerUrl()
	 * and rebuilt by the constructor from the given base URL.
	 */
	private static String interfaceUrl = baseUrl +  "/public-ease-sdk.interface.php" ;
	private static String clientLogUrl = baseUrl +  "/public-client-log.interface.php" ;

	
	private static String rootUrl = baseUrl;
	/**
	 * Assigned only by login; logout dereferences it.
	 */
	private ConnectionManager session;
	/**
	 * Filled from the login reply, but the request methods send their own sessionToken argument
	 * instead of this field.
	 */
	private String sessionToken;

	/**
	 * Points the catalog at the given server base URL.
	 */
	public AppCatalogApi(String baseUrl) {
		// Writes the static field, so a base value B makes catalogUrl equal to B plus
		// "/public-ease-sdk.interface.php" for every existing and future instance.
		this.baseUrl = baseUrl;
		
		catalogUrl = this.baseUrl + "/public-ease-sdk.interface.php" ;
		interfaceUrl = this.baseUrl + "/public-ease-sdk.interface.php" ;
		clientLogUrl = this.baseUrl + "/public-client-log.interface.php" ;

		
		rootUrl =  this.baseUrl;
		SdkUtils.logDebug("Catalog", "URL=" + catalogUrl);
	}

	
	/**
	 * Each call builds a fresh ConnectionManager that replaces the previous one, and caches the
	 * returned session token in the field.
	 */
	public SessionInfo login(Context context, String email, String password, String passwordType, String deviceSn, String packageName, String versionName, String clientSession) {
		session = new ConnectionManager(context);
		SessionInfo info = session.authenticate(email, password, passwordType, deviceSn, packageName, versionName, clientSession);
		sessionToken = info.getSessionToken();
		SdkUtils.logDebug("Catalog", "Session token " + (sessionToken != null ? "received" : "missing"));
		return info;
	}

	/**
	 * Sends the sessionToken argument, not the field filled by login, together with the bundleId
	 * from commonParams. When checkError handles an error the caller gets an empty list, never
	 * null; when it rethrows, the EASError leaves the method.
	 */
	public List<AppDescriptor> getAllApps(String sessionToken) {
		List<AppDescriptor> apps;
		try {
			LogFile.log("应用列表接口" , "开始" , "时间戳:" + System.currentTimeMillis());
			HashMap<String, Object> params = commonParams();
			params.put("sessionToken", sessionToken);
			apps = new AppListWebservice(catalogUrl,
					CatalogMethod.GetAllApps, params,
					EASWebserviceMethod.EASWebserviceMethodAllApps).getResult();
			LogFile.log("应用列表接口" , "结束" , "时间戳:" + System.currentTimeMillis());
		} catch (EASError e) {
            // The cause text is logged when there is one, and checkError rethrows in exactly that
            // case, so the log entry is written before the exception leaves.
            String logEasError = e.getCause() != null?e.getCause().toString():"异常";
            LogFile.log("应用列表接口" , "异常" , "时间戳:" + System.currentTimeMillis() + "   " + logEasError);
            checkError(e);
			apps = new ArrayList<AppDescriptor>();
		}
		return apps;
	}
	
	/**
	 * Unlike the catalog list calls, this request does not start from commonParams and goes to
	 * interfaceUrl; it returns null when checkError handles the error.
	 */
	public AppDetailInfo getUpdateInfo(Context context, String devicesn,
			String currentversion) {
		AppDetailInfo result = null;
		
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("devicesn", devicesn);
			params.put("devicetype", 59);
			params.put("currentversion", currentversion);
			LogFile.log("更新接口" , "开始" , "时间戳:" + System.currentTimeMillis() + "   " + interfaceUrl);
			LogFile.log("更新接口" , "参数" , params.toString());
			result = new AppDetailWebservice(interfaceUrl,
					CatalogMethod.GetSoftInfoUrl, params,
					EASWebserviceMethod.EASWebserviceMethodALLVIDEOS)
					.getResult();
			LogFile.log("更新接口" , "结束" , "时间戳:" + System.currentTimeMillis());
		} catch (EASError e) {
            String logEasError = e.getCause() != null?e.getCause().toString():"异常";
            LogFile.log("更新接口" , "异常" , "时间戳:" + System.currentTimeMillis() + "   " + logEasError);
			checkError(e);
		}
		
		return result;
	}

	/**
	 * Follows the same flow as getAllApps with an extra category parameter, but writes no timing
	 * log entries; a handled error yields an empty list.
	 */
	public List<AppDescriptor> getAppsByCategory(String sessionToken,
			Number category) {
		List<AppDescriptor> result;
		try {
			HashMap<String, Object> params = commonParams();
            params.put("sessionToken", sessionToken);
			params.put("category", category);
			result = new AppListWebservice(catalogUrl,
					CatalogMethod.GetAppsByCategory, params,
					EASWebserviceMethod.EASWebserviceMethodAppsByCategory).getResult();
		} catch (EASError e) {
			checkError(e);
			result = new ArrayList<AppDescriptor>();
		}
		return result;
	}

	/**
	 * Returns normally, so the caller can fall back, when the error has no cause, no JSON text,
	 * JSON that is not an object, no error object, or a code of zero or above. For example,
	 * {"error":{"code":-3,"error":"denied"}} throws EASError(-3, "denied"), while
	 * {"!error":{"code":-3,"message":"denied"}} takes its text from "message" instead.
	 */
	public static void checkError(EASError e) {
		// If we already have mapped the high level exception use it and don't
		// try to parse.
		if (e.getCause() != null) {
			throw e;
		}

		String jsonString = e.getJSONString();
		if (!SdkUtils.isEmpty(jsonString)) {
			try {
				// The outer catch covers the casts: a top-level value or an "error" entry that is
				// not an object raises ClassCastException, which is swallowed like malformed JSON.
				try {
					JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();

					// Look for a property called error and parse the code and
					// the message from it.
					JSONObject errorObject = (JSONObject) json.opt("error");
					if (errorObject != null) {
						// getInt or getString on a missing key throws JSONException, which is also
						// swallowed, so such bodies count as non-errors.
						int code = errorObject.getInt("code");
						if (code < 0) {
							throw new EASError(code, errorObject.getString("error"));
						}
					} else {
						// The problem also shows up as a special property that
						// needs to be handled.
						errorObject = (JSONObject) json.opt("!error");
						if (errorObject != null) {
							int code = errorObject.getInt("code");
							if (code < 0) {
								throw new EASError(code,
										errorObject.getString("message"));
							}
						}
					}
				} catch (JSONException e1) {
					// Not a valid JSON object, but no problems.
				}
			} catch (ClassCastException e1) {
				// Not a valid JSON object, but no problems.
			}
		}
	}

	/**
	 * Returns the parameters shared by the catalog requests.
	 */
	private static HashMap<String, Object> commonParams() {
		// Only bundleId is shared; callers add sessionToken and their own keys to a fresh map on
		// each call.
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("bundleId", SdkUtils.getPackageName());
		return params;
	}

	/**
	 * Hands the token to the ConnectionManager created by login; session is still null if login
	 * has not run.
	 */
	public void logout(String sessionToken) {
		session.updateToken(sessionToken);
	}
	
	/**
	 * Keys such as "pakageName" are sent exactly as spelled, so renaming them changes the request.
	 * Returns null when checkError handles the error.
	 */
	public AppNoteInfo registerInstallApp(String deviceSN, String pakageName,
			String sessionToken, String userId, String appVersion, String currentTime) {
		AppNoteInfo appNoteInfo;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("deviceSN", deviceSN);
			params.put("pakageName", pakageName	);
			params.put("sessionToken", sessionToken);
			params.put("userId", userId);
			params.put("appVersion", appVersion	);
			params.put("currentTime", currentTime);
			appNoteInfo = new AppNoteWebservice(
					interfaceUrl,
					CatalogMethod.GetInstallAppLog, params,
					EASWebserviceMethod.EASWebserviceMethodRegisterInstallAppCatalog).getResult();

			// The reply is logged only on success, since the catch path never reaches this line.
			CpicLog.logVerbose("QXF--" + appNoteInfo.toString());
		} catch (EASError e) {
			checkError(e);
			appNoteInfo = null;
		}
		return appNoteInfo;
	}

	/**
	 * Takes the same parameters as registerInstallApp but uses a different method tag and
	 * webservice, returning an AppLabel, or null on a handled error.
	 */
	public AppLabel registerClickOnApp(String deviceSN, String pakageName,
			String sessionToken, String userId, String appVersion, String currentTime) {
		AppLabel appLabel;
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("deviceSN", deviceSN);
			params.put("pakageName", pakageName	);
			params.put("sessionToken", sessionToken);
			params.put("userId", userId);
			params.put("appVersion", appVersion	);
			params.put("currentTime", currentTime);
			appLabel = new AppLabelWebservice(interfaceUrl,
					CatalogMethod.GetClickOnApp, params,
					EASWebserviceMethod.EASWebserviceMethodRegisterClickOnAppCatalog).getResult();

			CpicLog.logVerbose("QXF--" + appLabel.toString());
		} catch (EASError e) {
			checkError(e);
			appLabel = null;
		}
		return appLabel;
	}

	/**
	 * Reports a user action to the client-log service; the reply is not read.
	 */
	public void logUserAction(HashMap<String, Object> params) {
		// There is no try block here, so an EASError reaches the caller without passing through
		// checkError.
		new ClientLogWebservice(clientLogUrl, CatalogMethod.GetReadTime, params,
				EASWebserviceMethod.EASWebserviceMethodRegisterRecoedCatalog).getResult();
	}

	/**
	 * Returns the server's StatusCode, or null when checkError lets the error pass; the passwords
	 * go in the map under oldPwd and newPwd.
	 */
	public StatusCode changePassword(String user,String oldPassword, String newPassword) {
		StatusCode statusCode;
		try{
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("user", user	);	
			params.put("oldPwd", oldPassword);
			params.put("newPwd", newPassword );
			statusCode = new StatusCodeWebservice(interfaceUrl,
					CatalogMethod.changeP13Password ,params,
					EASWebserviceMethod.EASWebserviceMethodChangeP13Password ).getResult();

		}catch(EASError e){
			checkError(e);
			statusCode = null;
		}
		return statusCode;
	}
}
