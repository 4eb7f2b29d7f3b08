/*
 * Drives the app-list screen and the screens it opens under Robolectric, against the server that
 * Screens provides. Each test starts from freshProcess, and then openList signs in through
 * LoginTask and builds ActivityAppList with a category extra. Tests then tap grid cells, register
 * fake installed packages, deliver package broadcasts or serve child-app services, and assert what
 * the list starts, shows, downloads or reports. Loading, icons, binding and reporting finish
 * asynchronously, so checks poll with Screens.await, and report checks search the server's
 * collected logs through logged.
 */
package com.cydavia.ease.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cpic.appstore.R;
import com.cydavia.ease.appcatalog.cpic.DeviceIdUtils;
import com.cydavia.ease.appcatalog.utils.AppListCache;
import com.cydavia.ease.appcatalog.webview.MAMCordovaActivity;
import com.cydavia.ease.appcatalog.webview.NewCordovaActivity;
import com.cydavia.ease.appcatalog.webview.TestCordovaActivity;
import com.cydavia.sdk.core.utils.Globals;
import com.google.gson.JsonObject;
import com.welretor.tools.WelretorTools;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import unnamed.LocalDataStore;
import unnamed.LoginTask;

/** The app list and the screens it opens, from their starts against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {
	/**
	 * Account every test signs in with; openList pairs it with its password and fails unless the
	 * login succeeds, and the session, URL and child-app assertions compare against it.
	 */
	static final String USER = "wangwu";

	@Before
	public void freshProcess() {
		// Runs before any activity or LoginTask so the server is up before they contact it; tests
		// call it again later for its base URL and logs.
		Screens.server();
		// Resets the app-list process state, so cache entries or static fields such as
		// ActivityAppList.sxtbApp from one test don't show up in the next within the same JVM.
		Screens.clearAppListProcess();
	}

	/** Logs in through LoginTask as Login does, then opens the list as Login hands on to it. */
	static ActivityController<ActivityAppList> openList(int category) {
		Application app = RuntimeEnvironment.getApplication();
		// One-element array so the callback lambda can write it; it stays null until the callback
		// runs, so await can tell "no answer yet" from an answer.
		String[] error = {null};
		new LoginTask(app, (u, p, e) -> error[0] = String.valueOf(e)).execute(USER, "Wang@2024", "", "false",
				DeviceIdUtils.getDeviceId(app), app.getPackageName(), "1.0", "");
		// await returns false on timeout, so a login that never calls back fails here rather than
		// hanging the test.
		assertTrue(Screens.await(() -> error[0] != null));
		// String.valueOf turns a null error into the text "null", so this asserts the callback
		// reported no error.
		assertEquals("null", error[0]);
		// Extras mirror what Login passes on; category -1 gives the full grid, while category 3
		// holds a single app that the list opens straight away.
		Intent intent = new Intent(app, ActivityAppList.class).putExtra("username", USER)
				.putExtra("password", "Wang@2024").putExtra("category", category);
		// setup() takes the activity through create, start, resume and visible, so the list begins
		// loading here.
		ActivityController<ActivityAppList> list = Robolectric.buildActivity(ActivityAppList.class, intent).setup();
		ViewPager pager = (ViewPager) list.get().findViewById(R.id.myviewpager);
		// Two outcomes end the wait: the pager got its adapter (grid built), or the list already
		// started another activity (single-app category); the result is not asserted, and callers
		// check whichever one they expect.
		Screens.await(() -> pager.getAdapter() != null || shadowOf(list.get()).peekNextStartedActivity() != null);
		return list;
	}

	/**
	 * Relies on child index matching page index, and works only for pages the ViewPager has
	 * attached; with its default off-screen limit, pages 0 and 1 are attached while page 0 is
	 * shown.
	 */
	static GridView page(Activity list, int n) {
		return (GridView) ((ViewPager) list.findViewById(R.id.myviewpager)).getChildAt(n);
	}

	/** Taps the app at a position of a page, as a finger on the grid does. */
	static void tap(Activity list, int page, int position) {
		GridView grid = page(list, page);
		// The item id is passed as the position, so a listener reading either value sees the same
		// number.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/**
	 * Registers the package with Robolectric's package manager so the app sees it installed at
	 * this version code and name, and the list takes the open-or-bind path instead of offering a
	 * download.
	 */
	static void install(String pkg, int versionCode, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.versionName = versionName;
		// An ApplicationInfo is attached because code that reads the installed package's
		// application info would otherwise get null.
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Scans every log the server has collected and is true if any entry has the given type and a
	 * key whose string value matches, e.g. logged("action", "appId", "102"); entries without the
	 * key are skipped.
	 */
	static boolean logged(String type, String key, String value) {
		for (JsonObject log : Screens.server().logs()) {
			if (type.equals(log.get("type").getAsString()) && log.has(key) && value.equals(log.get(key).getAsString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Delivers a package broadcast to the manifest's receivers as the system does: Robolectric keeps
	 * only the actions of a manifest filter, so its own matching misses the package: data.
	 */
	static void packageBroadcast(String action, String pkg) {
		Application app = RuntimeEnvironment.getApplication();
		// Exactly one manifest receiver must match the action, so the broadcast reaches a single
		// known receiver.
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(new Intent(action));
		assertEquals(1, receivers.size());
		// onReceive is called directly with a package: URI, so the receiver sees the package name
		// in the intent data as it would from the system.
		receivers.get(0).onReceive(app, new Intent(action, Uri.parse("package:" + pkg)));
	}

	/**
	 * Serves a child app's service (cxcxzx, cxcxsy, ecar, cxlpzle) to binds of its app.conf action, as
	 * the installed child app would; the holder gets what turnToChildApps receives.
	 */
	static String[] serveChild(String name) {
		// Holds null until the app calls turnToChildApps, so tests can wait on it; an empty string
		// means the call came with no payload.
		String[] got = {null};
		// Each child app has its own AIDL interface, so the Stub class is chosen by name; any name
		// other than the first three falls through to cxlpzle.
		IBinder binder = "cxcxzx".equals(name) ? new com.turntochild.cxcxzx.IturnToChildAppService.Stub() {
			public void turnToChildApps(String p) { got[0] = p; }
		} : "cxcxsy".equals(name) ? new com.turntochild.cxcxsy.IturnToChildAppService.Stub() {
			public void turnToChildApps(String p) { got[0] = p; }
		} : "ecar".equals(name) ? new com.turntochild.ecar.IturnToChildAppService.Stub() {
			public void turnToChildApps(String p) { got[0] = p; }
		} : new com.turntochild.cxlpzle.IturnToChildAppService.Stub() {
			public void turnToChildApps(String p) { got[0] = p; }
		};
		// The intent must match what the app binds with. For "ecar" that is action
		// com.turntochild.ecar.turnToChildAppService with package com.cpic.ecar, and Robolectric
		// then hands this binder to the connection.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.turntochild." + name + ".turnToChildAppService").setPackage("com.cpic." + name),
				new ComponentName("com.cpic." + name, "com.cpic." + name + ".TurnService"), binder);
		return got;
	}

	@Test
	public void listShowsVisibleAppsNineAPageWithServerIconsAndCachesThem() {
		Activity list = openList(-1).get();
		ViewPager pager = (ViewPager) list.findViewById(R.id.myviewpager);
		// Category -1 yields 12 grid apps at nine per page, so 9 on page 0 and 3 on page 1 make
		// two pages.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(9, page(list, 0).getCount());
		assertEquals(3, page(list, 1).getCount());
		// Loading must have finished: the progress row is gone and the latest dialog has been
		// dismissed.
		assertEquals(View.GONE, list.findViewById(R.id.ll_progress).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("移动理赔", ((TextView) page(list, 0).getChildAt(0).findViewById(R.id.tuaninfo)).getText());
		ImageView icon = (ImageView) page(list, 0).getChildAt(0).findViewById(R.id.imgdetail);
		// Waits until the icon is something other than a BitmapDrawable, which the test takes as
		// the server icon having replaced the initial image.
		assertTrue(Screens.await(() -> icon.getDrawable() != null && !(icon.getDrawable() instanceof BitmapDrawable)));
		// the plugins find hidden apps and the sxtb app (set apart from the grid) in the cache
		assertEquals("精友定损", AppListCache.getAppByAlias("jy").getName());
		assertEquals("com.cpic.sxtb", AppListCache.getAppByAlias("sxtb").getBundleId());
		assertEquals("com.cpic.sxtb", ActivityAppList.sxtbApp.getBundleId());
		// The list reports an "action" log with action "01" once it has loaded.
		assertTrue(Screens.await(() -> logged("action", "action", "01")));
	}

	@Test
	public void singleWebAppOpensAtOnce() {
		// Category 3 has one web app, so openList returns after the list has already started it,
		// with no grid tap.
		ActivityAppList list = openList(3).get();
		Intent web = shadowOf(list).getNextStartedActivity();
		assertEquals(MAMCordovaActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("考勤", web.getStringExtra("title"));
	}

	@Test
	public void webAppOpensCordovaWithSessionAndReportsOpenWithLocation() {
		Application app = RuntimeEnvironment.getApplication();
		// Permission, an enabled GPS provider and a recent last-known fix let the open report
		// carry a latitude (31.23), checked at the end.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ActivityAppList list = openList(-1).get();
		// Position 1 on page 0 is the notice web app, whose open is reported under appId 102.
		tap(list, 0, 1);
		MAMCordovaActivity web = (MAMCordovaActivity) Screens.next(list);
		// The expected URL adds the session token and random stored by the login in openList, plus
		// the user id, to the app's path on the server.
		String url = Screens.server().baseUrl() + "/web/notice/index.html?sessionToken="
				+ LocalDataStore.getLoginValue(app, "sessionToken") + "&sessionRandom="
				+ LocalDataStore.getLoginValue(app, "sessionRandom") + "&userId=" + USER;
		assertEquals(url, shadowOf(web.appView).getLastLoadedUrl());
		assertEquals("公告", ((TextView) web.findViewById(com.zenbeno.sdk.R.id.title)).getText());
		assertEquals("android", ((MAMCordovaActivity.MamJsBridge) shadowOf(web.appView).getJavascriptInterface("contact")).getOS());
		// page events drive the seek bar, the web view and the reload view
		WebViewClient client = shadowOf(web.appView).getWebViewClient();
		// The reload view is taken as the third child of the web view's parent, so this depends on
		// the layout's child order.
		View reload = ((ViewGroup) web.appView.getParent()).getChildAt(2);
		// A started page with progress 50 shows the seek bar and hides the web view until the page
		// finishes, and then the two swap back.
		client.onPageStarted(web.appView, url, null);
		shadowOf(web.appView).getWebChromeClient().onProgressChanged(web.appView, 50);
		assertEquals(View.VISIBLE, web.findViewById(R.id.seek).getVisibility());
		assertEquals(View.GONE, web.appView.getVisibility());
		client.onPageFinished(web.appView, url);
		assertEquals(View.VISIBLE, web.appView.getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.seek).getVisibility());
		// Error code -2 shows the reload view and hides the web view; one tap on it must cause
		// exactly one reload.
		client.onReceivedError(web.appView, -2, "host unreachable", url);
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals(View.GONE, web.appView.getVisibility());
		reload.performClick();
		assertEquals(1, shadowOf(web.appView).getReloadInvocations());
		assertTrue(Screens.await(() -> logged("action", "appId", "102")));
		assertTrue(logged("action", "latitude", "31.23"));
		web.findViewById(R.id.close).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void installedChildAppGetsEncryptedSessionAndClickIsReported() throws Exception {
		// Version 1 "1.0" of cxcxzx is installed, so the tap at position 2 binds the child service
		// instead of offering a download.
		install("com.cpic.cxcxzx", 1, "1.0");
		Application app = RuntimeEnvironment.getApplication();
		String[] child = serveChild("cxcxzx");
		ActivityAppList list = openList(-1).get();
		tap(list, 0, 2);
		// Waits for both the child's call and the click log; "pakageName" is the key exactly as
		// the server logs it.
		assertTrue(Screens.await(() -> child[0] != null && logged("click", "pakageName", "com.cpic.cxcxzx")));
		// The payload is encrypted with WelretorTools; decrypting it with the same key gives JSON
		// whose "params" carries the session, user and target package.
		JSONObject params = new JSONObject(WelretorTools.decrypt(child[0], "ENCRYPT_KEY_PLACEHOLDER"))
				.getJSONObject("params");
		assertEquals(LocalDataStore.getLoginValue(app, "sessionToken"), params.getString("sessionToken"));
		assertEquals(USER, params.getString("userid"));
		assertEquals("com.cpic.cxcxzx", params.getString("turnToApp"));
		// One unbound connection shows the list released the child service after handing the
		// session over.
		assertTrue(Screens.await(() -> shadowOf(app).getUnboundServiceConnections().size() == 1));
	}

	@Test
	public void uninstalledAppAsksDownloadsWithProgressAndStartsInstaller() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityAppList list = openList(-1).get();
		// Position 3 is an app not installed on the device, so a tap asks for confirmation before
		// downloading.
		tap(list, 0, 3);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要下载安装车险试算吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button starts the download, and a ProgressDialog must appear while it runs.
		assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertTrue(Screens.await(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer intent points at a non-empty downloaded file named after the package
		// suffix and version, here cxcxsy-1.0.apk.
		assertTrue(new File(installer.getData().getPath()).length() > 0);
		assertEquals("cxcxsy-1.0.apk", installer.getData().getLastPathSegment());
		// The download leaves 104 under the package name in device_binding; the default 0 would
		// mean nothing was written.
		assertEquals(104, app.getSharedPreferences("device_binding", Context.MODE_PRIVATE).getInt("com.cpic.cxcxsy", 0));
	}

	@Test
	public void installBroadcastIsRecordedAndLoggedOnNextResume() {
		ActivityController<ActivityAppList> list = openList(-1);
		// The package is installed before the broadcast, so the receiver's handling finds it
		// present.
		install("com.cpic.ecar", 1, "1.0");
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.cpic.ecar");
		assertEquals("com.cpic.ecar", Globals.installedPackage);
		// The install is only recorded by the receiver; the next resume clears the pending flag
		// and sends the "install" log.
		list.pause().resume();
		assertFalse(Globals.installPending);
		assertTrue(Screens.await(() -> logged("install", "pakageName", "com.cpic.ecar")));
	}

	@Test
	public void settingsOpensGestureManagementTestWebViewAndClearsCache() throws Exception {
		ActivityAppList list = openList(-1).get();
		// The settings button opens SettingActivity, whose gesture row passes type
		// "SettingActivity" and whose visible test row opens TestCordovaActivity.
		list.findViewById(R.id.cpic_setting_btns).performClick();
		SettingActivity settings = (SettingActivity) Screens.next(list);
		settings.findViewById(R.id.gesture_manager_rl).performClick();
		Intent gestures = shadowOf(settings).getNextStartedActivity();
		assertEquals(GestureManagementActivity.class.getName(), gestures.getComponent().getClassName());
		assertEquals("SettingActivity", gestures.getStringExtra("type"));
		View test = settings.findViewById(R.id.webview_test_rl);
		assertEquals(View.VISIBLE, test.getVisibility());
		test.performClick();
		assertEquals(TestCordovaActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// A 2048-byte file in the cache directory gives clear-cache something to delete; after the
		// confirm dialog's positive button, the test waits for the file to disappear.
		File cached = new File(settings.getCacheDir(), "page.tmp");
		java.nio.file.Files.write(cached.toPath(), new byte[2048]);
		settings.findViewById(R.id.clearCache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.await(() -> !cached.exists()));
	}

	@Test
	public void horizontalWebFromAPageAndLocalTestPage() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		MAMCordovaActivity web = Screens.launch(MAMCordovaActivity.class, new Intent(app, MAMCordovaActivity.class)
				.putExtra("url", Screens.server().baseUrl() + "/web/notice/index.html").putExtra("title", "公告"));
		// Calls the Cordova bridge as page script would: service NativeApp, action
		// openHorizontalWeb, callback id NativeApp1, and a JSON array of URL and title.
		web.appView.getBridge().exec("NativeApp", "openHorizontalWeb", "NativeApp1",
				"[\"" + Screens.server().baseUrl() + "/web/notice/index.html\",\"案件周期\"]");
		assertTrue(Screens.await(() -> shadowOf(web).peekNextStartedActivity() != null));
		NewCordovaActivity wide = (NewCordovaActivity) Screens.next(web);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, wide.getRequestedOrientation());
		// The close button's grandparent is the title bar, which the landscape screen hides.
		assertEquals(View.GONE, ((View) wide.findViewById(R.id.close).getParent().getParent()).getVisibility());
		assertEquals(Screens.server().baseUrl() + "/web/notice/index.html", shadowOf(wide.appView).getLastLoadedUrl());
		// TestCordovaActivity needs no extras; it loads a bundled asset page with caching off and
		// GBK as the default text encoding.
		TestCordovaActivity local = Screens.launch(TestCordovaActivity.class, new Intent(app, TestCordovaActivity.class));
		assertEquals("file:///android_asset/V2/index.html", shadowOf(local.appView).getLastLoadedUrl());
		assertEquals(WebSettings.LOAD_NO_CACHE, local.appView.getSettings().getCacheMode());
		assertEquals("GBK", local.appView.getSettings().getDefaultTextEncodingName());
	}

	@Test
	public void testScreenFromSettingsBindsChildAppsAndLoopsSpeech() {
		Application app = RuntimeEnvironment.getApplication();
		// Both child services are served first, so the test screen's buttons can bind them.
		String[] zx = serveChild("cxcxzx");
		String[] sy = serveChild("cxcxsy");
		SettingActivity settings = Screens.launch(SettingActivity.class, new Intent(app, SettingActivity.class));
		// A long click on the test row opens TestActivity, while a plain click opens
		// TestCordovaActivity.
		settings.findViewById(R.id.webview_test_rl).performLongClick();
		TestActivity test = (TestActivity) Screens.next(settings);
		test.findViewById(R.id.test_zx).performClick();
		// The test button calls the child with an empty string and then unbinds; the unbound count
		// is cumulative, so it reads 1 after the first button and 2 after the second.
		assertTrue(Screens.await(() -> "".equals(zx[0]) && shadowOf(app).getUnboundServiceConnections().size() == 1));
		test.findViewById(R.id.test_sy).performClick();
		assertTrue(Screens.await(() -> "".equals(sy[0]) && shadowOf(app).getUnboundServiceConnections().size() == 2));
		test.findViewById(R.id.test_tts).performClick();
		assertTrue(Screens.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null));
		ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Init is reported as SUCCESS by hand, which makes the screen speak its first utterance.
		speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(1, speech.getSpokenTextList().size());
		// each finished utterance starts the next: step the loop, an idle would never end
		for (int i = 0; i < 10 && speech.getSpokenTextList().size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(2, speech.getSpokenTextList().size());
		assertEquals("这个语音，啊哈哈哈", speech.getLastSpokenText());
	}
}
