/*
 * Holds login state and configuration in static fields, and sends catalog calls through one lazily
 * created AppFacade and its AppCatalogApi. The constructor builds the api from serverUrl, and only
 * loadAppConfig sets that field, so calling getInstance first gives an api built with a null URL.
 * Login goes from autoLogin to login to doLogin, which calls the api, keeps the session token,
 * saves the login details to LocalDataStore, clears the memory cache and, with remember-me on,
 * starts the ServerPing service. logout clears the token, stops that service and wipes cookies and
 * stored data. App lists come from a string-keyed MemoryCache, which is filled from the api on a
 * miss.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import belletec.libraries.log.LogFile;

import com.cydavia.ease.appcatalog.shared.utils.ApkInstallHelper;
import com.cydavia.ease.appcatalog.shared.utils.ServerPing;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.sdk.appcatalog.model.AppDescriptor;
import com.cydavia.sdk.appcatalog.model.AppDetailInfo;
import com.cydavia.sdk.appcatalog.model.AppLabel;
import com.cydavia.sdk.appcatalog.model.AppNoteInfo;
import com.cydavia.sdk.appcatalog.model.StatusCode;
import com.cydavia.sdk.core.ConnectionManager;
import com.cydavia.sdk.core.EASError;
import com.cydavia.sdk.core.model.SessionInfo;
import com.cydavia.sdk.core.utils.SdkUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主要负责业务逻辑处理
 */
public class AppFacade {
	/**
	 * Created on the first getInstance call and then reused; other code reaches it through
	 * getInstance.
	 */
	private static AppFacade instance = null;

	/**
	 * Set from the build_info key by loadAppConfig and empty until then.
	 */
	public static String buildInfo = "";

	/**
	 * Comes from the support_email key; when it is empty, doLogin stores the address from the
	 * session instead.
	 */
	private static String supportEmail = null;
	/**
	 * A non-null value means logged in, as isLoggedIn checks. It is set from the session by
	 * doLogin and set back to null by clearSession, logout and a login that throws EASError.
	 */
	private static String loginToken = null;
	private static String email = null;// 用户名
	/**
	 * Epoch milliseconds, since isRememberMeExpired subtracts it from Date.getTime(). It is reset
	 * to 0 by clearSession and logout.
	 */
	private static long loginTime = 0;

	/**
	 * Defaults to 300 unless keepalive_interval parses; doLogin passes it to ServerPing as
	 * retainerTickFreq.
	 */
	private static long keepAliveInterval = 300;
	/**
	 * The raw config flag; isPushEnabled also requires SDK version above 7.
	 */
	private static boolean pushEnabled = false;
	private static boolean appsWellEnabled = false;
	public static String pushEmail = null;
	private static String serverUrl;
	/**
	 * Per instance, unlike the static login fields; doLogin overwrites it on every login.
	 */
	private boolean rememberMe = false;

	private Object lock = new Object();

	/**
	 * getAllApps and getAppDetailInfo lock on this object while they read and fill it.
	 */
	private final MemoryCache cache = new MemoryCache();
	private Map<String, SoftReference<Drawable>> drawableCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	public AppCatalogApi api;

	/**
	 * Reads the static serverUrl, so it depends on loadAppConfig having run first.
	 */
	protected AppFacade() {
		// 加载远程地址
		api = new AppCatalogApi(serverUrl);
	}

	// Single pattern: obtaining instance of Facade. 第一次初始化
	public synchronized static AppFacade getInstance() {
		// The check runs inside the synchronized method, so concurrent first calls still create
		// only one instance.
		if (instance == null) {
			instance = new AppFacade();
		}
		return instance;
	}

	/**
	 * Loads the app configuration.
	 * 
	 * @param ctx    context
	 * @return configuration values
	 */
	public static Map<String, String> loadAppConfig(Context ctx) {
		// 获取服务器地址
		ConnectionManager.setServerUrl(ApkInstallHelper.getServerUrl(ctx));
		// The app.conf asset is loaded after the ApkInstallHelper URL is set, and that URL is then
		// replaced by the serverurl value below.
		Map<String, String> conf = LocalDataStore.loadAssetProperties(ctx, "app.conf");
		serverUrl = conf.get("serverurl");
		// 设备标识
		String udid = conf.get("udid");
		String bundleID = conf.get("bundleid");
		// 配置
		ConnectionManager.setServerUrl(serverUrl);
		SdkUtils.setPackageName(bundleID);// 设置包名
		SdkUtils.setUdid(udid);

		buildInfo = conf.get("build_info");

		supportEmail = conf.get("support_email");// 邮箱
		LocalDataStore.setSupportEmail(supportEmail);
		// A value that does not parse, such as "abc", leaves the previous interval (300 by
		// default).
		if (conf.containsKey("keepalive_interval")) {
			try {
				keepAliveInterval = Long.parseLong(conf.get("keepalive_interval"));
			} catch (NumberFormatException e) {
			}
		}
		if (conf.containsKey("cache_lifespan")) {
			try {
				// This is a static field, so the lifespan applies to every MemoryCache, including
				// this facade's.
				MemoryCache.expirySeconds = Long.parseLong(conf.get("cache_lifespan"));
			} catch (NumberFormatException e) {
			}
		}
		if (conf.containsKey("push_enabled")) {
			String pushEnableStr = conf.get("push_enabled");
			try {
				// Boolean.valueOf gives true only for "true" in any case, so "yes" or "1" turns
				// push off.
				pushEnabled = Boolean.valueOf(pushEnableStr);
			} catch (Throwable t) {
				// parsing error so disable push
				pushEnabled = false;
			}
		}
		if (conf.containsKey("push_email")) {
			pushEmail = conf.get("push_email");
		}
		if (conf.containsKey("appswell_enabled")) {
			String appsWellEnabledStr = conf.get("appswell_enabled");
			try {
				appsWellEnabled = Boolean.valueOf(appsWellEnabledStr);
			} catch (Throwable t) {
				// parsing error so disable it
				appsWellEnabled = false;
			}
		}
		
		if (conf.containsKey("org")) {
			ConnectionManager.setOrgId(conf.get("org"));
		}

		// The SSO token is built only when all four of sso_target_resource, org, sso_partner_sp_id
		// and sso_partner_id_attr_name are present. Otherwise each missing key is logged and the
		// token is left unchanged.
		if (conf.containsKey("sso_url")) {
			String ssoUrl = conf.get("sso_url");
			CpicLog.logDebug("Facade--Found SSO config key sso_url=" + ssoUrl);

			boolean isConfigOk = true;

			if (!conf.containsKey("sso_target_resource")) {
				CpicLog.logDebug("Facade--ERROR: missing SSO config key: sso_target_resource");
				isConfigOk = false;
			}
			if (!conf.containsKey("org")) {
				CpicLog.logDebug("Facade--ERROR: missing SSO config key: org");
				isConfigOk = false;
			}
			if (!conf.containsKey("sso_partner_sp_id")) {
				CpicLog.logDebug("Facade--ERROR: missing SSO config key: sso_partner_sp_id");
				isConfigOk = false;
			}
			if (!conf.containsKey("sso_partner_id_attr_name")) {
				CpicLog.logDebug("Facade--ERROR: missing SSO config key: sso_partner_id_attr_name");
				isConfigOk = false;
			}
			if (isConfigOk) {
				String partnerIdAttrName = conf.get("sso_partner_id_attr_name");
				String ssoc = conf.containsKey("sso_class") ? conf.get("sso_class") : null;
				String targetResource = conf.get("sso_target_resource");
				CpicLog.logDebug("Facade--Found SSO config key sso_target_resource="
						+ targetResource);
				String orgId = conf.get("org");
				CpicLog.logDebug("Facade--Found SSO config key org=" + orgId);
				String partnerSpId = conf.get("sso_partner_sp_id");
				CpicLog.logDebug("Facade--Found SSO config key sso_partner_sp_id="
						+ partnerSpId);
				try {
					partnerSpId = URLEncoder.encode(partnerSpId, "utf-8");
				} catch (UnsupportedEncodingException e) {
					CpicLog.logError("Facade--" + e.getMessage());
				}

				String token = ssoUrl + "?" + partnerIdAttrName + "=" + partnerSpId;

				targetResource += "?" + "org=" + orgId;
				if (!ApkInstallHelper.isEmpty(ssoc)) {
					targetResource += "&" + "ssoc=" + ssoc;
				}
				try {
					// The whole target, including its own ? and &, is encoded so that it stays one
					// value inside the outer query string.
					targetResource = URLEncoder.encode(targetResource, "utf-8");
				} catch (UnsupportedEncodingException e) {
					CpicLog.logError("Facade--" + e.getMessage());
				}
				// For example, with ssoUrl S, attr A, sp id "sp 1", target T, org o and ssoc c,
				// the token is S?A=sp+1&TargetResource=T%3Forg%3Do%26ssoc%3Dc.
				token += "&" + "TargetResource=" + targetResource;
				ConnectionManager.setToken(token);
			}
		}

		CpicLog.logDebug("Facade--Push enabled config value="
				+ pushEnabled
				+ ", push email="
				+ pushEmail
				+ "AppsWell integration config value=" + appsWellEnabled);
		// This can differ from the raw value logged above, because it also checks the SDK version.
		CpicLog.logDebug("Facade--Push enabled=" + isPushEnabled());
		CpicLog.logDebug("Facade--Keep alive interval=" + keepAliveInterval);
		CpicLog.logDebug("Facade--Cache life span=" + MemoryCache.expirySeconds);

		return conf;
	}

	public final void setEmail(String email) {
		// Writes the static field shared by all instances; doLogin calls it only when remember-me
		// is on.
		AppFacade.email = email;
	}

	public final boolean isRememberMe() {
		return rememberMe;
	}

	public final AppCatalogApi getApi() {
		return api;
	}

	public boolean autoLogin(Context context, String userEmail,
							 String password, String passwordType, String deviceSn,
							 String packageName, String versionName, String sessionToken) {
		// Reuses the stored loginTime only while it is within
		// LocalDataStore.sessionValiditySeconds. Otherwise the user is logged out and false is
		// returned.
		if (!isRememberMeExpired()) {
			return login(context, userEmail, password, passwordType, deviceSn,
					packageName, versionName, sessionToken);
		} else {
			CpicLog.logDebug("Facade--doAutoLogin: remember me expired");
			logout(context);
		}
		return false;
	}

	public boolean login(Context context, String userEmail, String password,
			String passwordType, String deviceSn, String packageName,
			String versionName, String sessionToken) {
		// Passes the current loginTime, which doLogin keeps because it only replaces it with a
		// positive value.
		return doLogin(context, userEmail, password, passwordType, isRememberMe(),
				loginTime, deviceSn, packageName, versionName, sessionToken);
	}

	/**
	 * Returns whether the api returned a non-null session token. On EASError the token is set to
	 * null, a log entry is written and the error is rethrown to the caller.
	 */
	public boolean doLogin(Context context, String userEmail, String password,
			String passwordType, boolean rememberMeServer, long serverLoginTime,
			String deviceSn, String packageName, String versionName,
			String sessionToken) {
		// Replaces the bundleid package name from app.conf with the running app's package name.
		SdkUtils.setPackageName(context.getPackageName());// 保存包名

		this.rememberMe = rememberMeServer;
		if (rememberMe) {
			setEmail(userEmail);
		}

		// A value of zero or less keeps the existing loginTime, so a non-positive serverLoginTime
		// keeps the earlier time.
		if (serverLoginTime > 0) {
			loginTime = serverLoginTime;
		}
		try {

			LogFile.log("登陆接口", "开始", "时间戳:" + System.currentTimeMillis());
			// 获取username password 与服务器交互返回
			SessionInfo sessionInfo = api.login(context, userEmail, password, passwordType,
					deviceSn, packageName, versionName, sessionToken);
			LogFile.log("登陆接口", "结束", "时间戳:" + System.currentTimeMillis());
			loginToken = sessionInfo.getSessionToken();

			if (isLoggedIn()) {
				// Saving session info into local data store
				LocalDataStore.saveSessionInfo(context, sessionInfo);
				LocalDataStore.markLoggedIn(context);// 登陆标记
			}
			// Runs even when the token is null, so the stored value then holds the user with a
			// null token.
			LocalDataStore.putLoginValue(context, userEmail, loginToken);

			String sessionRamdom = sessionInfo.getSessionRandom();
			String loginName = sessionInfo.getLoginName();
			String corpcode = sessionInfo.getCorpcode();
			String p13info = sessionInfo.getP13info();
			boolean isP13User = true;
			// isP13User is false only when p13info is empty.
			if (AppUtils.isEmpty(p13info)) {
				isP13User = false;
			}
			CpicLog.logError("LocalData--loginToken=***");
			CpicLog.logError("LocalData--sessionRamdom=" + sessionRamdom);
			CpicLog.logError("LocalData--loginName=" + loginName);
			CpicLog.logError("LocalData--deviceId=" + deviceSn);
			LocalDataStore.saveLoginInfo(context, loginToken, sessionRamdom,
					loginName, deviceSn, p13info, isP13User, corpcode);
			CpicLog.logDebug("Facade--Remember me in server=" + rememberMe);
			if (ApkInstallHelper.isEmpty(supportEmail)) {
				LocalDataStore.setSupportEmail(sessionInfo.getSupportEmail());
			}
			if (isLoggedIn()) {
				// Drops lists fetched before this login so that the next lookups go to the api
				// with the new token.
				clearCache();

				if (ApkInstallHelper.isNewVersion(context)) {
					CpicLog.logInfoWithTag("Facade", "New version. Register.");
					ApkInstallHelper.registerVersion(context);
				}

				if (rememberMe) {
					// The extras carry keepAliveInterval as retainerTickFreq, plus the login
					// arguments and the new token.
					Intent serviceIntent = new Intent(context, ServerPing.class);
					serviceIntent.putExtra("retainerTickFreq", keepAliveInterval);
					serviceIntent.putExtra("email", userEmail);
					serviceIntent.putExtra("password", password);
					serviceIntent.putExtra("loginToken", loginToken);
					serviceIntent.putExtra("packname", packageName);
					serviceIntent.putExtra("version", versionName);
					serviceIntent.putExtra("sessionToken", sessionToken);
					CpicLog.logInfo("Facade" + "==>" + "starting service");
					context.startService(serviceIntent);// 启动服务
				}
				CpicLog.logDebug("Facade--doLogin() finished");
			}
		} catch (EASError error) {
			loginToken = null;
			String cause = (error.getCause() == null ? "异常" : error
					.getCause().toString());
			LogFile.log("登陆接口", "异常", "时间戳:" + System.currentTimeMillis()
					+ "   " + cause);
			throw error;
		}

		return isLoggedIn();
	}

	/**
	 * Unlike logout, it leaves the ping service, cookies and LocalDataStore untouched.
	 */
	public void clearSession() {
		loginToken = null;
		loginTime = 0;
	}

	public void logout(Context ctx) {
		loginToken = null;
		loginTime = 0;

		ctx.stopService(new Intent(ctx, ServerPing.class));

		// The CookieSyncManager instance is created before CookieManager is used, because older
		// Android versions require it.
		CookieSyncManager.createInstance(ctx);
		CookieManager cookieMgr = CookieManager.getInstance();
		cookieMgr.removeAllCookie();
		LocalDataStore.clearAll(ctx);
	}

	public boolean isLoggedIn() {
		return (loginToken != null);
	}

	public List<AppDescriptor> getAllApps() {
		synchronized (cache) {
			List<AppDescriptor> list = cache.get("all_apps");
			// An empty list counts as a miss, so it is fetched again. The lookup and fill run
			// under the cache lock, so concurrent callers do not fetch twice.
			if (list == null || list.size() < 1) {
				list = api.getAllApps(loginToken);
				cache.put("all_apps", list);
			}
			return list;
		}
	}

	public AppDetailInfo getAppDetailInfo(Context context, String deviceSn,
			String packageName) {
		synchronized (cache) {
			AppDetailInfo info = cache.get("all_soft_info");
			// On a miss, getUpdateInfo is called and its result is returned without being stored
			// under this key.
			if (info == null) {
				info = api.getUpdateInfo(context, deviceSn, packageName);
			}
			return info;
		}
	}

	public List<AppDescriptor> getAppsForCategory(int categoryId) {
		CpicLog.logDebugWithTag("hfhf", "in_getAppsForCategory");
		// For example, categoryId 5 gives the key apps_for_category_5. Unlike getAllApps, an empty
		// list here counts as a hit.
		String key = "apps_for_category_" + categoryId;
		List<AppDescriptor> list = cache.get(key);
		if (list == null) {
			list = api.getAppsByCategory(loginToken, categoryId);

			cache.put(key, list);
		}

		return list;
	}

	public void clearCache() {
		cache.clear();
	}

	public static boolean isPushEnabled() {
		return pushEnabled && (SdkUtils.getSdkVersion() > 7);
	}

	public boolean isRememberMeExpired() {
		long now = LocalDataStore.getCurrentDate().getTime();

		// For example, a now − loginTime difference of 90000 ms gives 90 seconds. With loginTime
		// at 0, the result is the seconds since the epoch.
		long diff = (now - loginTime) / 1000;

		return diff >= LocalDataStore.sessionValiditySeconds;
	}

	public boolean hasOrg() {
		// True once loadAppConfig has built the SSO token from a complete set of keys.
		return !ApkInstallHelper.isEmpty(ConnectionManager.getToken());
	}

	// 应用安装统计
	public AppNoteInfo installAppLog(String deviceSn, String packageName,
			String sessionToken, String userId, String versionName,
			String currentTime) {
		AppNoteInfo appNoteInfo = null;
		// Any Throwable from the api call or the logging turns the result into null.
		try {
			appNoteInfo = api.registerInstallApp(deviceSn, packageName,
					sessionToken, userId, versionName, currentTime);
			CpicLog.logError("QXF--" + "is InstallAppLog");
			CpicLog.logError("QXF--" + "devicesn=" + deviceSn + "app安装Log请求");
			CpicLog.logError("QXF--" + "pakageName=" + packageName);
			CpicLog.logError("QXF--" + "sessionToken=***");
			CpicLog.logError("QXF--" + "userid=" + userId);
			CpicLog.logError("QXF--" + "versionName=" + versionName);
			CpicLog.logError("QXF--" + "currenttime=" + currentTime);
		} catch (Throwable e) {
			appNoteInfo = null;
		}
		return appNoteInfo;

	}

	// 应用程序点击处理
	public AppLabel logAppClick(String deviceSn, String packageName,
			String sessionToken, String userId, String versionName,
			String currentTime) {
		AppLabel appLabel = null;
		// Any Throwable from the api call or the logging turns the result into null.
		try {
			appLabel = api.registerClickOnApp(deviceSn, packageName,
					sessionToken, userId, versionName, currentTime);
			CpicLog.logError("QXF--" + "is ClickOnApp");
			CpicLog.logError("QXF--" + "devicesn=" + deviceSn + "点击App统计请求");
			CpicLog.logError("QXF--" + "pakageName=" + packageName);
			CpicLog.logError("QXF--" + "sessionToken=***");
			CpicLog.logError("QXF--" + "userid=" + userId);
			CpicLog.logError("QXF--" + "versionName=" + versionName);
			CpicLog.logError("QXF--" + "currenttime=" + currentTime);
		} catch (Throwable e) {
			appLabel = null;
		}
		return appLabel;
	}

	public StatusCode changePassword(String user, String oldPassword,
			String newPassword) {
		StatusCode statusCode = null;
		// Returns null when the api call throws.
		try {
			statusCode = api.changePassword(user, oldPassword, newPassword);
		} catch (Throwable e) {

		}

		return statusCode;
	}

}
