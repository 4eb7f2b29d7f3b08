/*
 * Shows the signed-in user's apps as pages of three-column grids in a ViewPager, and sends each
 * tap to install, update, a web view, or a hand-over of the session to a companion app. onCreate
 * checks the login, starts the list download through checkLoginAndLoad, and posts message 201 to
 * AppListMessageHandler, which builds the grid pages and then posts 10 to swap the progress area
 * for the pager. The download result lands in callback, which caches the list, moves the sxtb
 * entry into sxtbApp and posts 201 again with the rest. A hand-over binds the companion's service
 * on a worker thread and waits on serviceLock until its ServiceConnection signals. It then sends
 * the encrypted payload from buildTurnParams and lets unbindHandler unbind on the main thread.
 */
package com.cydavia.ease.appcatalog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import belletec.libraries.baidu.tj.BaiduTJ;
import belletec.libraries.log.LogFile;

import com.cydavia.ease.appcatalog.adapter.AppGridAdapter;
import com.cydavia.ease.appcatalog.adapter.MyViewPagerAdapter;
import com.cydavia.ease.appcatalog.cpic.AppLaunchHelper;
import com.cydavia.ease.appcatalog.cpic.DeviceIdUtils;
import com.cydavia.ease.appcatalog.cpic.DialogUtils;
import com.cydavia.ease.appcatalog.cpic.DownloadQueue;
import com.cydavia.ease.appcatalog.cpic.SessionAwareCallback;
import com.cydavia.ease.appcatalog.utils.AppGridview;
import com.cydavia.ease.appcatalog.utils.AppListCache;
import com.cydavia.ease.appcatalog.utils.AppSessionManager;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.ease.appcatalog.utils.DisplayUtils;
import com.cydavia.ease.appcatalog.utils.LocationHelper;
import com.cydavia.ease.appcatalog.utils.LogCleaner;
import com.cydavia.ease.appcatalog.webview.MAMCordovaActivity;
import com.cydavia.sdk.appcatalog.model.AppBundleInfo;
import com.cydavia.sdk.appcatalog.model.AppDescriptor;
import com.cydavia.sdk.appcatalog.model.AppLabel;
import com.cydavia.sdk.appcatalog.model.AppNoteInfo;
import com.cydavia.sdk.core.utils.Globals;
import com.cydavia.sdk.core.utils.SdkUtils;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.cpic.appstore.R;
import com.example.mysdk.PushService;
import com.example.mysdk.StatusListener;
import com.welretor.time.RecordTime;
import com.welretor.tools.WelretorTools;
import com.turntochild.cxlpzle.IturnToChildAppService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppActionTask;
import unnamed.AppFacade;
import unnamed.ClickAppTask;
import unnamed.AppsTask;
import unnamed.ResultCallback;
import unnamed.InstallLogTask;
import unnamed.Constants;
import unnamed.LocalDataStore;
import unnamed.UserDbManager;

/**
 * Most list state is static, so it outlives a single instance of this screen and is shared with
 * any code that reads ActivityAppList.appList or instance.
 */
public class ActivityAppList extends ActivityBase {
	private static String username;
	private static String password;
	private static AppGridAdapter pageAdapter;
	/**
	 * After a successful load, shownApps and appList refer to the same list object, so removing
	 * the sxtb entry from one also removes it from the other.
	 */
	private static List<AppDescriptor> shownApps;
	/**
	 * Held while checkLoginAndLoad tests appList and decides whether to show the progress dialog
	 * and start AppsTask.
	 */
	private static Object loadLock = new Object();
	public static List<AppDescriptor> appList;
	/**
	 * Holds the entry whose bundle id matches config key apppackage_sxtb; it is kept out of the
	 * grid list and opened through handleUriLaunch and installOrOpenApp.
	 */
	public static AppDescriptor sxtbApp = new AppDescriptor();
	/**
	 * Set to true after an update or install is started from a tap; onResume only resets it to
	 * false and triggers nothing else.
	 */
	public static Boolean needsRefresh = false;
	public static String statusMessage = "";
	public static List<AppDescriptor> pendingApps = new ArrayList();
	static HashMap<Double, String> numberLabels = new HashMap();
	/**
	 * Gains one adapter per page every time setupGridPages runs and is never cleared in this
	 * class, so refreshAdapters also notifies adapters from earlier builds.
	 */
	private static List<AppGridAdapter> adapters = new ArrayList();
	private static int selectedIndex = 0;
	private AppListMessageHandler handler;
	private AppListHolder appListHolder;
	public static ActivityAppList instance;
	public static String downloadingApp = "";
	public int index = 0;
	private ProgressDialog progressDialog;
	/**
	 * Replaced in onCreate by the properties of the app.conf asset, which supply the apppackage_*
	 * package names and appserver_* service actions compared throughout; before that, every lookup
	 * returns null.
	 */
	private Map<String, String> config = new HashMap();
	private LocationHelper locationFetcher;
	private PopupWindow popupWindow = null;
	boolean refreshing = false;
	private GridView gridView = null;
	/**
	 * Monitor that the worker threads of turnToChildApp wait on and that each ServiceConnection
	 * notifies once its binder arrives.
	 */
	private Object serviceLock = new Object();
	private ResultCallback<List<AppDescriptor>> callback = new ActivityErrorHandler<List<AppDescriptor>>(this) {
		// Copies the cached show list so that later removals do not alter AppListCache. It then
		// scans for the offline sxtb package, whose match stores encrypted credentials, and for
		// the sxtb package, whose entry moves into sxtbApp. Finally it posts 201 with what
		// remains.
		public void onSuccess(List<AppDescriptor> apps) {
			if ((apps != null) && (apps.size() > 0)) {
				AppListCache.setAllApps(apps);
				apps = new ArrayList<AppDescriptor>(AppListCache.getShowApps());
				ActivityAppList.appList = apps;
				ActivityAppList.shownApps = apps;
				for (int i = 0; i < apps.size(); i++) {
					bundleId = apps.get(i).getBundleId();
					if (bundleId.equals(ActivityAppList.this.config.get("apppackage_offline_sxtb"))) {

						// Any failure while encrypting or saving the credentials is swallowed, so
						// the list still loads.
						try {
							String encryptUsername = WelretorTools.encrypt(ActivityAppList.username, "ENCRYPT_KEY_PLACEHOLDER");
							String encryptPassword = WelretorTools.encrypt(ActivityAppList.password, "ENCRYPT_KEY_PLACEHOLDER");
							HashMap<String, String> itemMap = new HashMap();
							itemMap.put("username", encryptUsername);
							// The encrypted password is stored under Constants.catalogKey, next to
							// the encrypted username, a millisecond timestamp and permiss "true".
							itemMap.put(Constants.catalogKey, encryptPassword);
							itemMap.put("time", System.currentTimeMillis() + "");
							itemMap.put("partchannel", "");
							itemMap.put("permiss", "true");

							UserDbManager.getInstance(ActivityAppList.this).updatePermission(itemMap);
						} catch (Exception e) {
						}
					}
					// Removing at i and then decrementing i makes the loop revisit slot i; e.g.
					// removing index 2 of 5 shifts the old index 3 into slot 2, which the next
					// pass reads after i++.
					if (bundleId.equals(ActivityAppList.this.config.get("apppackage_sxtb"))) {
						ActivityAppList.selectedIndex = i;
						ActivityAppList.sxtbApp = apps.get(ActivityAppList.selectedIndex);
						apps.remove(i--);
						ActivityAppList.appList = apps;
					}
				}
				// The grid is built from msg.obj by the handler on the main thread, not directly
				// inside this callback.
				android.os.Message msg = new android.os.Message();
				msg.what = 201;
				msg.obj = apps;
				ActivityAppList.this.handler.sendMessage(msg);
			} else if ((apps == null) || (apps.size() == 0)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAppList.this);
				builder.setTitle(ActivityAppList.this.getString(R.string.app_caution))
						.setMessage(ActivityAppList.this.getString(R.string.no_authorize_app))
						.setPositiveButton(ActivityAppList.this.getString(R.string.app_sure), null).show();
			}
			// The progress dialog exists only if checkLoginAndLoad created it, so it is checked
			// for null and dismissed on every outcome.
			if (ActivityAppList.this.progressDialog != null) {
				ActivityAppList.this.progressDialog.dismiss();
			}
		}

		// appList stays null on failure, so a later checkLoginAndLoad requests the list again.
		public void onError(Throwable e) {
			Toast.makeText(ActivityAppList.this,
					String.valueOf("网络异常，请检查您的网络是否正常！"),
					Toast.LENGTH_SHORT).show();
			if (ActivityAppList.this.progressDialog != null) {
				ActivityAppList.this.progressDialog.dismiss();
			}
		}
	};

	/**
	 * Receives the result of the InstallLogTask queued by reportDownloadTrace; success is only
	 * logged, and failure shows a network toast.
	 */
	private ResultCallback<AppNoteInfo> logCallback = new SessionAwareCallback<AppNoteInfo>(
			this, this) {
		public void onSuccess(AppNoteInfo result) {
			if (result != null) {
				try {
					CpicLog.logVerbose("DEV--" + result.getNote() + "安装日志");
				} catch (Exception e) {
					Toast.makeText(ActivityAppList.this, "网络异常!", Toast.LENGTH_LONG)
							.show();
				}
			}
		}

		public void onError(Throwable e) {
			CpicLog.logDebug("DEV--App应用安装Log跟踪报错:" + e.getMessage());

			Toast.makeText(
					ActivityAppList.this,
					"网络异常，请检查您的网络是否正常！",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Receives the result of the ClickAppTask queued by reportClick; it handles success and
	 * failure the same way as logCallback.
	 */
	private ResultCallback<AppLabel> clickLogCallback = new SessionAwareCallback<AppLabel>(
			this, this) {
		public void onSuccess(AppLabel result) {
			if (result != null) {
				try {
					CpicLog.logVerbose("DEV--" + result.getLabel() + "点击日志");
				} catch (Exception e) {
					Toast.makeText(ActivityAppList.this, "网络异常!", Toast.LENGTH_LONG)
							.show();
				}
			}
		}

		public void onError(Throwable e) {
			CpicLog.logDebug("DEVApp应用安装Log跟踪报错:" + e.getMessage());

			Toast.makeText(ActivityAppList.this,
					"网络异常，请检查您的网络是否正常！",
					Toast.LENGTH_SHORT).show();
		}
	};
	private LinearLayout progressLayout;
	/**
	 * Scratch value written by callback, onResume and the 201 handler; after their loops it holds
	 * the id of the last app scanned.
	 */
	private String bundleId;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Computed in initViews and, in this class, used only for logging.
	 */
	private int gridPadding;
	/**
	 * Toggled by each back press in onKeyDown and never reset by time, so any two back presses,
	 * however far apart, start the logout.
	 */
	private boolean backPressed = false;

	/**
	 * Builds one AppGridview per page of nine. Each grid gets its own AppGridAdapter, which holds
	 * the full list and that page's index. gridViews is recreated on every call, so earlier pages
	 * leave the pager, but their adapters stay in adapters.
	 */
	public void setupGridPages(List<AppDescriptor> apps) {
		gridViews = new ArrayList<>();

		int pageCount = calcPageCount(apps.size());
		for (int page = 0; page < pageCount; page++) {
			AppGridview gridview = new AppGridview(this);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.FILL_PARENT);
			gridview.setLayoutParams(params);
			gridview.setHorizontalSpacing(2);
			// Spacing comes from DisplayUtils measured against viewPager, so initViews must
			// already have set viewPager.
			gridview.setVerticalSpacing(DisplayUtils.computeViewOffset(this, viewPager));

			AppGridAdapter gridAdapter = new AppGridAdapter(this, apps, page);
			adapters.add(gridAdapter);
			gridview.setAdapter(gridAdapter);

			// A transparent selector keeps the grid from drawing its default pressed highlight
			// behind items.
			gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridview.setNumColumns(3);
			gridview.setBackgroundResource(R.mipmap.gridackground);
			gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridview.setOnItemClickListener(new AppItemClickListener());

			gridViews.add(gridview);
		}

		viewPagerAdapter = new MyViewPagerAdapter(this, gridViews);
		viewPager.setAdapter(viewPagerAdapter);
	}

	// Nine apps per page
	private int calcPageCount(int appCount) {
		// Rounds up to whole pages of nine: 9 apps give 1 page; 10 give 10 / 9 + 1 = 2 because the
		// remainder is 1; 18 give exactly 2. Zero or a negative count gives 0 pages, and the pager
		// is then left empty.
		if (appCount > 0 && appCount <= 9) {
			return 1;
		} else if (appCount > 0) {
			return appCount % 9 == 0 ? appCount / 9
					: appCount / 9 + 1;
		} else {
			return 0;
		}
	}

	private MyViewPagerAdapter viewPagerAdapter;
	private ArrayList<GridView> gridViews;
	private ViewPager viewPager;
	private ImageView settingButton;

	/**
	 * A missing login sends the user to ActivityCpicSplash and closes this screen. Otherwise it
	 * starts the list load, records the login event and action "01", queues a 201 from a thread,
	 * sets up views, and may post 201 again depending on the intent extras.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CpicLog.logErrorWithTag("( Build.MODEL )", "==========>> Build.MODEL :: "
				+ Build.MODEL);
		setContentView(R.layout.phone_app_list);
		Intent intent = getIntent();
		String page = intent.getStringExtra("parameters");
		handler = new AppListMessageHandler(this, 1);
		appListHolder = new AppListHolder(appList);
		// config must be loaded before checkLoginAndLoad, because the list callback compares
		// bundle ids against its keys.
		config = LocalDataStore.loadAssetProperties(this, "app.conf");
		AppFacade appFacade = AppFacade.getInstance();
		if (!appFacade.isLoggedIn()) {
			Intent startActivity = new Intent(this, ActivityCpicSplash.class);
			startActivity(startActivity);
			finish();
		} else {
			checkLoginAndLoad();
			BaiduTJ.onEvent(this, "login_count", "登录次数");
			// Action "01" carries an empty app id; openWebAppView sends "02" with an app id and
			// coordinates.
			AppActionTask task = new AppActionTask("01", "");
			task.execute(new String[0]);
			// The loader posts 201 with whatever appList holds when it runs. On a first launch
			// that is null, so the handler builds no grid and only hides the progress area.
			AppListLoader appListLoader = new AppListLoader();
			new Thread(appListLoader).start();

			// Views are bound before any queued 201 is handled: messages from the loader thread
			// run on the main thread only after onCreate returns.
			initViews();
			settingButton.setOnClickListener(new SettingExitClickListener());
			// With a "parameters" extra, or without a username extra, the grid is rebuilt at once
			// from the current appList. Otherwise the username and password are kept for callback
			// to store in encrypted form.
			if (page != null) {
				android.os.Message msg = new android.os.Message();
				msg.what = 201;
				msg.obj = appList;
				handler.sendMessage(msg);
			} else {
				username = intent.getStringExtra("username");
				password = intent.getStringExtra("password");
				if (username == null) {
					android.os.Message msg = new android.os.Message();
					msg.what = 201;
					msg.obj = appList;
					handler.sendMessage(msg);
				}
			}
			LogCleaner thread = new LogCleaner();
			thread.start();
		}
	}

	private void initViews(){
		settingButton = (ImageView)findViewById(R.id.cpic_setting_btns);
		viewPager = (ViewPager) findViewById(R.id.myviewpager);
		progressLayout = (LinearLayout) findViewById(R.id.ll_progress);

		// gridPadding scales the gap to a 1152-pixel width in whole steps of 72, at 80 pixels per
		// step. Width 1080 gives 72 / 72 * 80 = 80; width 1000 gives 152 / 72 = 2, so 160; widths
		// above 1152 give negative values.
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		int offset = 1152 - screenWidth;
		gridPadding = offset / 72 * 80;
		CpicLog.logDebugWithTag("hfhf","screenWidth   "+screenWidth);
		CpicLog.logDebugWithTag("hfhf","screenHeigh   "+screenHeight);
		CpicLog.logDebugWithTag("hfhf","gridPadding   "+gridPadding);
	}
	/**
	 * Notifies every stored page adapter and the pager adapter; onResume calls it so that install
	 * and update status show again after returning from another screen.
	 */
	public void refreshAdapters() {
		if ((adapters != null) && (adapters.size() > 0)) {
			for (int i = 0; i < adapters.size(); i++) {
				((AppGridAdapter) adapters.get(i)).notifyDataSetChanged();
				viewPagerAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * If the session is gone, ActivityCpicSplash opens with a logout extra and this screen
	 * finishes. Otherwise onResume re-appends sxtbApp when it applies and reports any install
	 * marked pending in Globals.
	 */
	protected void onResume() {
		super.onResume();
		refreshAdapters();
		AppFacade appFacade = AppFacade.getInstance();
		if (!appFacade.isLoggedIn()) {
			Intent intent = new Intent(this, ActivityCpicSplash.class);
			intent.putExtra("CpicAppstoreServiceLogout","fromActivityList");
			startActivity(intent);
			finish();
		} else if (needsRefresh.booleanValue()) {
			needsRefresh = Boolean.valueOf(false);
		}
		DownloadQueue.getInstance(this);
		// Only the last app's bundle id survives the loop, so sxtbApp is appended only when the
		// final shown app carries the sxtb package.
		if (ActivityAppList.shownApps != null) {
			for (int i = 0; i < ActivityAppList.shownApps.size(); i++) {
				this.bundleId = ActivityAppList.shownApps.get(i)
						.getBundleId();
			}
			if (this.bundleId != null &&
					this.bundleId.equals(this.config.get("apppackage_sxtb"))) {
				ActivityAppList.shownApps.add(ActivityAppList.sxtbApp);
			}
		}
		if (Globals.installPending) {
			reportDownloadTrace(Globals.installedPackage, Globals.installedVersion,
					Globals.installTime);
			CpicLog.logVerbose("dev--应用安装" + Globals.installedPackage);
		}
	}

	/**
	 * Queues one install trace while Globals.installPending is set, then clears the flag, so
	 * repeated onResume calls report each install once. The task arguments are device id, view id,
	 * session token, saved email, version name and time, the same order reportClick uses.
	 */
	public void reportDownloadTrace(String viewId, String versionName,
			String opTime) {

		if (Globals.installPending) {
			String savedLogin = null;
			String sessionToken = LocalDataStore.getLoginValue(
					getApplicationContext(), "sessionToken");
			Map<String, String> loginMap = LocalDataStore.getSavedLogin(getApplicationContext());
			if (loginMap != null) {
				savedLogin = loginMap.get("email");
			}

			// deviceSN goes only into the debug log; the task gets its own device id, looked up
			// with the application context.
			String deviceSN = DeviceIdUtils.getDeviceId(this);

			InstallLogTask task = new InstallLogTask(
					getApplicationContext(), this, logCallback, AppUtils.viewIdMap);
			String[] logParams =new String[] {
					DeviceIdUtils.getDeviceId(getApplicationContext()),
				viewId, sessionToken, savedLogin, versionName, opTime };
			task.execute(logParams);

			CpicLog.logDebugWithTag("ActivityAppList","下载应用的轨迹："+viewId+versionName+deviceSN+savedLogin+opTime);
			Globals.installPending = false;
		}
	}

	/**
	 * Runs without any pending-flag check; buildTurnParams calls it on every hand-over. The email
	 * is null when no saved login exists.
	 */
	public void reportClick(String viewId, String versionName, String opTime) {
		String sessionToken = LocalDataStore.getLoginValue(
				getApplicationContext(), "sessionToken");
		Map<String, String> loginMap = LocalDataStore
				.getSavedLogin(getApplicationContext());
		String savedLogin = null;
		if (loginMap != null) {
			savedLogin = loginMap.get("email");
		}

		ClickAppTask task = new ClickAppTask(getApplicationContext(), this,
				clickLogCallback, AppUtils.viewIdMap);
		task.execute(new String[] {
				DeviceIdUtils.getDeviceId(getApplicationContext()), viewId,
				sessionToken, savedLogin, versionName, opTime });
	}

	public void installOrOpenApp(AppDescriptor app, String appName,
			String context) {
		// A null app means the related data is missing: the dialog's button opens the Login screen
		// and finishes this one.
		if (app == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(String.valueOf("必要关联数据不存在"))
					.setMessage(
							String.valueOf("必要关联数据不存在,请重新登录！"))
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(ActivityAppList.this, Login.class);
									startActivity(intent);
									ActivityAppList.this.finish();
								}
							}).show();
		} else if ((app != null)
				&& (app.isInstalled(getApplicationContext()))) {
			// The version check reads sxtbApp, not app; handleUriLaunch passes sxtbApp, so there
			// both are the same object. A version_code that fails to parse leaves 0, so every
			// installed version counts as current. With "12", installed versionCode 10 sets
			// "update" and installed 12 clears it.
			int appVersion = 0;
			String version = ActivityAppList.sxtbApp.getVersion_code();
			try {
				appVersion = Integer.parseInt(version);
			} catch (Exception e) {
			}
			PackageInfo packageInfo = ActivityAppList.sxtbApp
					.getPackageInstalledInfo(this);
			if (packageInfo != null) {
				if (packageInfo.versionCode >= appVersion) {
					app.setUpdateStatus("");
				} else {
					app.setUpdateStatus("update");
				}
			}
			// The update path passes true for the launch flag and then clears the status, so the
			// next open does not repeat the update.
			if ("update".equals(app.getUpdateStatus())) {
				AppLaunchHelper.launchOrInstall(this, this, app.getActionURI(),
						context, app.getBundleId(), app.getPsk(),
						app.isURILaunchable(), true, AppUtils.configMap,
						context);

				app.setUpdateStatus("");
			} else {
				AppLaunchHelper.launchOrInstall(this, this, app.getActionURI(),
						context, app.getBundleId(), app.getPsk(),
						app.isURILaunchable(), false, AppUtils.configMap,
						context);
			}

		} else {
			// Reached when the app is not installed; it goes through the same launcher with the
			// flag false.
			AppLaunchHelper.launchOrInstall(this, this, app.getActionURI(),
					context, app.getBundleId(), app.getPsk(),
					app.isURILaunchable(), false, AppUtils.configMap,
					context);
		}
	}

	public void handleUriLaunch(AppDescriptor app) {
		String uri = app.getUri();
		CpicLog.logDebugWithTag("ActivityAppList",uri+"webApp  视频");
		// Expects at least three '&'-separated pairs and reads values by position, ignoring keys:
		// "a=pkg&b=Name&c=ctx" gives bundle "pkg", name "Name" and context "ctx". Fewer pairs, or
		// a pair without '=', throw ArrayIndexOutOfBoundsException. Web apps whose bundle is not
		// the sxtb package do nothing.
		if ((uri != null) && (!"".equals(uri))) {
			String[] itemName = uri.split("&");
			String[] keyValue = itemName[0].split("=");
			String bundleName = keyValue[1];
			keyValue = itemName[1].split("=");
			String appName = keyValue[1];
			keyValue = itemName[2].split("=");
			String context = keyValue[1];

			if (this.config.get("apppackage_sxtb").equals(bundleName)) {
				installOrOpenApp(sxtbApp, appName, context);
			}
		}
	}

	private void openWebAppView(final AppDescriptor app) {
		final String appId = String.valueOf(app.getAppID());
		BaiduTJ.onEvent(this, "id" + appId, "打开WebApp次数");
		// Only the newest LocationHelper is kept. Its callback records action "02" with the
		// coordinates, using 0.0 for a missing latitude or longitude, and then drops the helper.
		if (this.locationFetcher != null) {
			this.locationFetcher = null;
		}
		this.locationFetcher = new LocationHelper(this,
				new LocationHelper.LocationCallback() {
					public void onResult(JSONObject jsonObject) {
						if (jsonObject != null) {
							double latitude = jsonObject.optDouble("latitude", 0.0D);
							double longitude = jsonObject.optDouble("longitude", 0.0D);
							CpicLog.logInfoWithTag("ActivityAppList","latitude = "+latitude);
							CpicLog.logInfoWithTag("ActivityAppList","longitude = "+longitude);
							AppActionTask task = new AppActionTask("02", appId, latitude, longitude, ActivityAppList.this);
							task.execute(new String[0]);
							ActivityAppList.this.locationFetcher = null;
						}
					}
				});
		String sessionTokenVal = LocalDataStore.getLoginValue(
				getApplicationContext(), "sessionToken");
		String sessionRandom = LocalDataStore.getLoginValue(
				getApplicationContext(), "sessionRandom");
		String loginName = LocalDataStore.getLoginValue(
				getApplicationContext(), "loginName");
		// The session values are appended as a query string to the stored URI, so a URI u becomes
		// u?sessionToken=T&sessionRandom=R&userId=L.
		String url = app.getUri() + "?sessionToken=" + sessionTokenVal + "&sessionRandom=" + sessionRandom + "&userId=" + loginName;
		String appName = app.getName();
		Intent intent = new Intent(this, MAMCordovaActivity.class);
		// The flag lets the web view start in a new task, as for a start made outside an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", url);
		intent.putExtra("title", appName);
		intent.putExtra("id", appId);
		startActivity(intent);
	}

	/**
	 * Re-checks the login. A lost login offers only an exit dialog; otherwise, under loadLock, it
	 * shows a progress dialog and starts AppsTask, both only while appList is still null.
	 */
	public void checkLoginAndLoad() {
		AppFacade appFacade = AppFacade.getInstance();
		if (!appFacade.isLoggedIn()) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("登录信息无效，请重新登录。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AppUtils.exitApp(ActivityAppList.this);
							ActivityAppList.this.finish();
						}
					}).show();
		} else {
			synchronized (ActivityAppList.loadLock) {
				CpicLog.logError("ActivityAppList--on Resume");


				if (ActivityAppList.appList == null) {

					// The dialog cannot be cancelled, so only callback's success or error path
					// closes it.
					this.progressDialog = DialogUtils.showProgressDialog(this,
							null, getString(R.string.cpic_msg_connecting), true);
					this.progressDialog.setCancelable(false);
				}
				setTitle(R.string.apps);
				// The "category" extra defaults to -1 and is passed unchanged as the single
				// AppsTask argument.
				int category = getIntent().getIntExtra("category", -1);
				if (ActivityAppList.appList == null) {
					CpicLog.logDebug("devuser--get all apps");
					LogFile.log("应用列表接口", "触发", "时间戳:" + System.currentTimeMillis());
					AppsTask task = new AppsTask(this, this, this.callback, AppUtils.viewIdMap);
					task.execute(new Integer[]{Integer.valueOf(category)});
				}
			}
		}
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		// Killing the process ends every other component and thread of the app together with this
		// screen.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!backPressed) {
				backPressed = true;
				Toast.makeText(this, "再按一次注销用户", Toast.LENGTH_SHORT).show();
			} else {
				backPressed = false;
				// The logout steps run only when PushService reports a status to this listener;
				// the listener is registered first, then unbind is called, so that report can
				// reach it.
				PushService.getInstance(this).setListener(new StatusListener() {
					@Override
					public void onStatus(final String s) {
						AppSessionManager.getInstance(ActivityAppList.this).clearSession();
						LocalDataStore.clearLoginValue(ActivityAppList.this, LocalDataStore.getUserName(ActivityAppList.this));
						AppUtils.exitApp(ActivityAppList.this);
						finish();
						System.exit(0);
					}
				});
				PushService.getInstance(this).unbind();
			}
		}
		// Always returns false, so every key, back included, is reported as unhandled by this
		// method.
		return false;
	}

	// Binds the child app's service, waits for the connection, then hands over the session parameters
	private void turnToChildApp(final AppBundleInfo bundleInfo) {
		// Only the four configured packages (ecar, cxcxzx, cxcxsy, cxlpzle) are handled; any other
		// bundle name does nothing. A missing config key makes its equals call throw
		// NullPointerException.
		final String[] params = { bundleInfo.getBundleName() };
		if (this.config.get("apppackage_ecar").equals(bundleInfo.getBundleName()))
		{
			// Runs on a worker thread because onServiceConnected is delivered on the main thread;
			// waiting there would block the very callback that ends the wait.
			new Thread() {
				public void run() {
					String appservice = ActivityAppList.this.config.get("appserver_ecar");

					Intent intent = new Intent(appservice);
					intent.setPackage(bundleInfo.getBundleName());

					boolean bound = ActivityAppList.this.bindService(intent, ActivityAppList.this.ecarConnection, Context.BIND_AUTO_CREATE);
					// The null check and the wait both run under serviceLock, while the connection
					// sets the field before taking that lock to notify. A binder that arrives
					// early therefore skips the wait, and one that arrives later cannot be missed.
					// If bindService returns false, there is no wait and the call below throws,
					// which is swallowed.
					synchronized (ActivityAppList.this.serviceLock) {
						if (bound && ActivityAppList.this.ecarService == null) {
									try {
										ActivityAppList.this.serviceLock.wait();
									} catch (InterruptedException e) {
									}
								}
							}
							try {
								SdkUtils.logDebug("info", "跳转到：" + bundleInfo.getBundleName());
								String turnParam = ActivityAppList.this.buildTurnParams(params);

								ActivityAppList.this.ecarService.turnToChildApps(turnParam);
							} catch (Exception e) {
							} finally {

								// Unbinding is posted to unbindHandler so that it runs on the main
								// thread; the codes 44, 55, 66 and 77 select ecar, cxcxzx, cxcxsy
								// and cxlpzle.
								ActivityAppList.this.unbindHandler.sendEmptyMessage(44);
							}
						}
			}.start();
		} else if (this.config.get("apppackage_cxcxzx").equals(bundleInfo.getBundleName()))
		{
			// Same bind, wait, call and unbind sequence for cxcxzx, unbound through code 55.
			new Thread() {
				public void run() {
					String appservice = ActivityAppList.this.config.get("appserver_cxcxzx");
					Intent intent = new Intent(appservice);
					intent.setPackage(bundleInfo.getBundleName());
					boolean bound = ActivityAppList.this.bindService(intent, ActivityAppList.this.cxcxzxConnection, Context.BIND_AUTO_CREATE);
					synchronized (ActivityAppList.this.serviceLock) {
						if (bound && ActivityAppList.this.cxcxzxService == null) {
									try {
										ActivityAppList.this.serviceLock.wait();
									} catch (InterruptedException e) {
									}
								}
							}
							try {
								SdkUtils.logDebug("info", "跳转到：" + bundleInfo.getBundleName());
								String turnParam = ActivityAppList.this.buildTurnParams(params);

								ActivityAppList.this.cxcxzxService.turnToChildApps(turnParam);
							} catch (Exception e) {
							} finally {

								ActivityAppList.this.unbindHandler.sendEmptyMessage(55);
							}
						}
			}.start();
		} else if (this.config.get("apppackage_cxcxsy").equals(bundleInfo.getBundleName()))
		{
			// Same sequence for cxcxsy, unbound through code 66.
			new Thread() {
				public void run() {
					String appservice = ActivityAppList.this.config.get("appserver_cxcxsy");

					Intent intent = new Intent(appservice);
					intent.setPackage(bundleInfo.getBundleName());

					boolean bound = ActivityAppList.this.bindService(intent, ActivityAppList.this.cxcxsyConnection, Context.BIND_AUTO_CREATE);
					synchronized (ActivityAppList.this.serviceLock) {
						if (bound && ActivityAppList.this.cxcxsyService == null) {
									try {
										ActivityAppList.this.serviceLock.wait();
									} catch (InterruptedException e) {
									}
								}
							}
							try {
								SdkUtils.logDebug("info", "跳转到：" + bundleInfo.getBundleName());
								String turnParam = ActivityAppList.this.buildTurnParams(params);

								ActivityAppList.this.cxcxsyService.turnToChildApps(turnParam);
							} catch (Exception e) {
							} finally {

								ActivityAppList.this.unbindHandler.sendEmptyMessage(66);
							}
						}
			}.start();
		} else if (this.config.get("apppackage_cxlpzle").equals(bundleInfo.getBundleName()))
		{
			// Same sequence for cxlpzle, unbound through code 77.
			new Thread() {
				public void run() {
					String appservice = ActivityAppList.this.config.get("appserver_cxlpzle");

					Intent intent = new Intent(appservice);
					intent.setPackage(bundleInfo.getBundleName());

					boolean bound = ActivityAppList.this.bindService(intent, ActivityAppList.this.cxlpzleConnection, Context.BIND_AUTO_CREATE);
					synchronized (ActivityAppList.this.serviceLock) {
						if (bound && ActivityAppList.this.cxlpzleService == null) {
									try {
										ActivityAppList.this.serviceLock.wait();
									} catch (InterruptedException e) {
									}
								}
							}
							try {
								SdkUtils.logDebug("info", "跳转到：" + bundleInfo.getBundleName());
								String turnParam = ActivityAppList.this.buildTurnParams(params);

								ActivityAppList.this.cxlpzleService.turnToChildApps(turnParam);
							} catch (Exception e) {
							} finally {

								ActivityAppList.this.unbindHandler.sendEmptyMessage(77);
							}
						}
			}.start();
		}
	}

	private IturnToChildAppService cxlpzleService = null;
	/**
	 * Stores the binder as the typed interface and wakes every thread waiting on serviceLock; a
	 * disconnect clears the field, so unbindHandler then skips unbinding.
	 */
	private ServiceConnection cxlpzleConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			ActivityAppList.this.cxlpzleService = (IturnToChildAppService.Stub.asInterface(iBinder));
			synchronized (ActivityAppList.this.serviceLock) {
				ActivityAppList.this.serviceLock.notifyAll();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			ActivityAppList.this.cxlpzleService = null;
		}
	};

	private com.turntochild.cxcxzx.IturnToChildAppService cxcxzxService = null;
	/**
	 * Same pattern for cxcxzx.
	 */
	private ServiceConnection cxcxzxConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			ActivityAppList.this.cxcxzxService = (com.turntochild.cxcxzx.IturnToChildAppService.Stub.asInterface(iBinder));
			synchronized (ActivityAppList.this.serviceLock) {
				ActivityAppList.this.serviceLock.notifyAll();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			ActivityAppList.this.cxcxzxService = null;
		}
	};

	private com.turntochild.cxcxsy.IturnToChildAppService cxcxsyService = null;
	/**
	 * Same pattern for cxcxsy.
	 */
	private ServiceConnection cxcxsyConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			ActivityAppList.this.cxcxsyService = (com.turntochild.cxcxsy.IturnToChildAppService.Stub.asInterface(iBinder));
			synchronized (ActivityAppList.this.serviceLock) {
				ActivityAppList.this.serviceLock.notifyAll();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			ActivityAppList.this.cxcxsyService = null;
		}
	};

	private com.turntochild.ecar.IturnToChildAppService ecarService = null;
	/**
	 * Same pattern for ecar; a disconnect is also logged.
	 */
	private ServiceConnection ecarConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			ActivityAppList.this.ecarService = (com.turntochild.ecar.IturnToChildAppService.Stub.asInterface(iBinder));
			synchronized (ActivityAppList.this.serviceLock) {
				ActivityAppList.this.serviceLock.notifyAll();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			ActivityAppList.this.ecarService = null;
			CpicLog.logDebugWithTag("hfhf","ecar service fail...");
		}
	};

	private String buildTurnParams(String[] values) {
		String turnParam;
		// Builds a JSON-RPC 2.0 request whose params carry the stored session fields and the
		// caller's package. It serializes and encrypts the request, then records a time and
		// reports a click. A failure before encryption returns "". Failures in the reporting step
		// are ignored, and the encrypted string is still returned.
		int valueCount = values.length;
		String sessionToken = LocalDataStore.getLoginValue(getApplicationContext(), "sessionToken");
		String p13info = LocalDataStore.getLoginValue(getApplicationContext(), "p13info");
		String sessionRandom = LocalDataStore.getLoginValue(getApplicationContext(), "sessionRandom");
		String loginName = LocalDataStore.getLoginValue(getApplicationContext(), "loginName");
		String devicesn = LocalDataStore.getLoginValue(getApplicationContext(), "devicesn");
		String fromApp = getPackageName();
		CpicLog.logVerbose("dev--" + fromApp);
		try {
			JSONObject request = new JSONObject();
			request.put("method",
					"com.cydavia.easesdk.authenticateserver");
			request.put("id", "1");
			request.put("jsonrpc", "2.0");
			request.put("!version", "1");

			JSONObject mapping = new JSONObject();
			mapping.put("sessionToken", sessionToken);
			mapping.put("sessionRandom", sessionRandom);
			mapping.put("userid", loginName);
			mapping.put("devicesn", devicesn);
			mapping.put("fromApp", fromApp);
			mapping.put("p13info", p13info);
			// Length 1, the form turnToChildApp passes, sends empty businessparams and the package
			// as turnToApp. Lengths 2 and 3 treat values[0] as business params and values[1] as
			// the target, adding SxtbSubarea; length 3 also adds chanelType. Other lengths add
			// none of these keys.
			switch (valueCount) {
				case 1:
					mapping.put("businessparams", "");
					if (values[0] != null) {
						mapping.put("turnToApp", values[0]);
					}
					break;
				case 2:
					if (values[0] != null) {
						mapping.put("businessparams", values[0]);
					} else {
						mapping.put("businessparams", "");
					}
					if (values[1] != null) {
						mapping.put("turnToApp", values[1]);
					}
					mapping.put("SxtbSubarea", Globals.sxtbSubarea);
					break;
				case 3:
					if (values[0] != null) {
						mapping.put("businessparams", values[0]);
					} else {
						mapping.put("businessparams", "");
					}
					if (values[1] != null) {
						mapping.put("turnToApp", values[1]);
					}
					mapping.put("SxtbSubarea", Globals.sxtbSubarea);
					if (values[2] != null) {
						mapping.put("chanelType", values[2]);
					}
					break;

			}
			CpicLog.logVerbose("DEV--" + Globals.sxtbSubarea + "分区通道参数");
			request.put("params", mapping);

			// Session values stay out of the log
			CpicLog.logVerbose("DEV--" + request.optString("method") + "所有参数");

			// The JSON text goes through JSONObjectInstrumentation.toString and is then encrypted
			// with WelretorTools.
			turnParam = WelretorTools
					.encrypt(
							request instanceof JSONObject ? JSONObjectInstrumentation.toString(request) : request.toString(),
							"ENCRYPT_KEY_PLACEHOLDER");
		} catch (JSONException e) {
			return "";
		} catch (Exception e) {
			return "";
		}
		try {
			String savedLogin = null;
			Map<String, String> loginMap = LocalDataStore.getSavedLogin(getApplicationContext());
			if (loginMap != null) {
				savedLogin = loginMap.get("email");
			}
			// Records a save time for the saved email under the sxtb label plus the current
			// subarea.
			RecordTime.getSaveTime(savedLogin, "神行太保" + Globals.sxtbSubarea);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String opTime = sdf.format(new Date());
			switch (valueCount) {
				case 1:
					// Looks up versionName for the target package. If it is not installed,
					// getPackageInfo throws NameNotFoundException and no click is reported.
					String version = getPackageManager().getPackageInfo(values[0], 0).versionName;
					reportClick(values[0], version, opTime);
					CpicLog.logError("DEV--点击统计次数的：" + values[0] + version + opTime);
					break;
				case 2:
					// The version comes from values[1] before a non-empty values[0] replaces it as
					// the reported view id; this also changes the caller's array.
					version = getPackageManager().getPackageInfo(values[1], 0).versionName;
					if (!"".equals(values[0])) {
						values[1] = values[0];
					}
					reportClick(values[1], version, opTime);
					CpicLog.logError("DEV--点击统计次数的：" + values[1] + version + opTime);
					break;
				case 3:
					version = getPackageManager().getPackageInfo(values[1], 0).versionName;
					if ("".equals(values[0])) {
						values[1] = values[0];
					}
					reportClick(values[1], version, opTime);
					CpicLog.logError("DEV--点击统计次数的：" + values[1] + version + opTime);
					break;
			}
		} catch (Exception e) {
		}
		return turnParam;
	}

	/**
	 * Built while the activity is constructed on the main thread, so its unbindService calls run
	 * there. A service whose field is already null is skipped.
	 */
	private Handler unbindHandler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 77:
				if(ActivityAppList.this.cxlpzleService != null){
					ActivityAppList.this.unbindService(ActivityAppList.this.cxlpzleConnection);
				}
				break;
			case 44:
				if(ActivityAppList.this.ecarService != null){
					ActivityAppList.this.unbindService(ActivityAppList.this.ecarConnection);
				}
				break;
			case 55:
				if(ActivityAppList.this.cxcxzxService != null){
					ActivityAppList.this.unbindService(ActivityAppList.this.cxcxzxConnection);
				}
				break;
			case 66:
				if(ActivityAppList.this.cxcxsyService != null){
					ActivityAppList.this.unbindService(ActivityAppList.this.cxcxsyConnection);
				}
				break;
		}}
	};

	/**
	 * The settings button opens SettingActivity. The exit id asks for confirmation, then exits,
	 * clears the cached activity class, finishes, clears the stored login and calls
	 * System.exit(0). Cancel only closes the dialog.
	 */
	class SettingExitClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.cpic_setting_btns:
					Intent intent = new Intent(ActivityAppList.this,SettingActivity.class);
					startActivity(intent);
					break;
				case R.id.cpic_store_exit_btns:
					AlertDialog.Builder build = new AlertDialog.Builder(
							ActivityAppList.this);
					build.setTitle("提示")
							.setMessage("是否退出？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									AppUtils.exitApp(ActivityAppList.this);
									AppCatalog cacheManager = (AppCatalog)getApplication();
									cacheManager.getCpicCache().setActivityClass((Class) null);
									ActivityAppList.this.finish();
									LocalDataStore.clearLoginValue(
											ActivityAppList.this,
											LocalDataStore.getUserName(ActivityAppList.this));
									System.exit(0);
								}

							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
					break;
			}
		}
	}
	class AppListHolder {
		private List<AppDescriptor> apps;

		public AppListHolder(List<AppDescriptor> apps) {
			this.apps = this.apps;
		}
	}

	/**
	 * Posts 201 from a background thread; the handler delivers it on the main thread, so the grid
	 * is built there.
	 */
	class AppListLoader implements Runnable {

		@Override
		public void run() {
			android.os.Message msg = new android.os.Message();
			msg.what = 201;
			msg.obj = appList;
			ActivityAppList.this.handler.sendMessage(msg);
		}
	}

	/**
	 * Attaches to the looper of the thread that creates it, the main thread in onCreate, so every
	 * case may touch views.
	 */
	class AppListMessageHandler extends Handler {

		public AppListMessageHandler(Context context, int appendRange) {

		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				// Hides the progress area and reveals the pager.
				case 10:
					progressLayout.setVisibility(View.GONE);
					viewPager.setVisibility(View.VISIBLE);
					break;
				case 201:

					// Same last-id check as in onResume before the grid is built.
					if(shownApps != null){
						for (int i = 0; i<shownApps.size(); i++){
							bundleId = shownApps.get(i).getBundleId();
						}
						if(bundleId != null && bundleId.equals(config.get("apppackage_sxtb"))){
							shownApps.add(sxtbApp);
						}
					}
					List<AppDescriptor> apps = (List<AppDescriptor>) msg.obj;
					if(apps != null){
						setupGridPages(apps);

						// A list that holds a single market app opens that app straight in the web
						// view.
						if (apps.size() == 1 && apps.get(0).isMarketApp()) {
							ActivityAppList.this.openWebAppView(apps.get(0));
						}
					}
					// Sent even when apps is null, so the progress area is hidden in every case.
					handler.sendEmptyMessage(10);
					break;
				case 202:
					List<AppDescriptor> receivedApps = (List<AppDescriptor>) msg.obj;
					if (appList != null) {
						int pageCount = (int) Math.ceil(appList.size() / Globals.appsPerPage);
						for (int i = 0; i < pageCount; i++) {
							pageAdapter = new AppGridAdapter(ActivityAppList.this, receivedApps, i);
						}
						pageAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	}

	/**
	 * The checks run in order: web app first, then market app, then installed state, so an entry
	 * matching several flags takes the first branch.
	 */
	class AppItemClickListener implements AdapterView.OnItemClickListener {
		private boolean busy = false;

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			if (!busy) {
				busy = true;
				AppDescriptor clickedApp = (AppDescriptor) adapterView.getItemAtPosition(i);
				DownloadQueue.currentInstance();
				// Resets the shared DownloadQueue running flag before any launch or install
				// begins.
				DownloadQueue.running = false;
				if(clickedApp.isWebApp()){
					handleUriLaunch(clickedApp);
				} else if (clickedApp.isMarketApp()) {
					openWebAppView(clickedApp);
				} else if (clickedApp.isInstalled(getApplicationContext())) {
					if ("update".equals(clickedApp.getUpdateStatus())) {
						if (popupWindow != null) {
							popupWindow.dismiss();
							popupWindow = null;
						}
						AppLaunchHelper.updateApp(ActivityAppList.this, ActivityAppList.this, clickedApp.getActionURI(),
								clickedApp.getName(), clickedApp.getBundleId(), clickedApp.getPsk(),
								AppUtils.configMap, clickedApp.getUpdate_context());
						// Marks that an update was started; onResume only clears the mark.
						ActivityAppList.needsRefresh = true;
					} else {
						// An installed, current app hands the session over through turnToChildApp,
						// which returns at once because its work runs on a worker thread.
						AppBundleInfo bundleInfo = new AppBundleInfo();
						bundleInfo.setBundleName(clickedApp.getBundleId());
						turnToChildApp(bundleInfo);
					}
				} else {
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					// Not installed: opens the install flow with the flag set to true and marks
					// needsRefresh.
					AppLaunchHelper.launchOrInstall(ActivityAppList.this, ActivityAppList.this, clickedApp.getActionURI(),
							clickedApp.getName(), clickedApp.getBundleId(), clickedApp.getPsk(),
							clickedApp.isURILaunchable(), true, AppUtils.configMap,
							clickedApp.getName());
					needsRefresh = true;
				}
				// busy is cleared only here, so an exception thrown above leaves every later click
				// ignored.
				busy = false;
			}
		}
	}
}
