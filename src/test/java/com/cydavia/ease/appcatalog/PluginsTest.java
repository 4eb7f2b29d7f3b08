/*
 * Drives the app's Cordova plugins end to end under Robolectric. Each test opens a
 * MAMCordovaActivity on a page from the local server, pushes calls into its CordovaBridge with
 * send, and reads back the JavaScript callback the plugin queues with answer, reduced to "<status>
 * <message>". Places replaces the platform geocoder with two fixed places that openWebApp
 * registers, so the map and location plugins resolve addresses from that list. Tests that need a
 * session or the app catalogue call signIn first, because several plugins consult the cached
 * catalogue or the stored login. Helpers such as prompt, started and mapScreen wait on whatever a
 * plugin shows or launches.
 */
package com.cydavia.ease.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import belletec.plugins.Plugins;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.cpic.appstore.R;
import com.cydavia.ease.appcatalog.utils.AppListCache;
import com.cydavia.ease.appcatalog.webview.MAMCordovaActivity;
import com.cydavia.ease.appcatalog.webview.NewCordovaActivity;
import com.cydavia.sdk.appcatalog.model.AppDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CordovaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.AppFacade;
import unnamed.LocalDataStore;
import unnamed.LoginTask;

/** The Cordova plugins other than the picture, signature, OCR and video ones, called through the bridge as a web app's page calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginsTest.Places.class)
public class PluginsTest {

	/** The device's geocoder: finds the places whose name the query holds; the first is "here". */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Shared by every Geocoder the code creates and refilled in openWebApp before each test.
		 * Order matters, since getFromLocation hands back a prefix of this list.
		 */
		static final List<Address> places = new ArrayList<Address>();

		/**
		 * Reports a geocoder as available, so code that checks Geocoder.isPresent goes on to query
		 * it.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			// Ignores the coordinates: any reverse lookup gets the first max places, so with max 1
			// every fix resolves to 东方明珠, the first place added. Copying the subList view keeps
			// callers from altering the shared list through it.
			return new ArrayList<Address>(places.subList(0, Math.min(max, places.size())));
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> found = new ArrayList<Address>();
			for (Address a : places) {
				// Matches when the query holds the feature name, not the reverse: "上海东方明珠塔" finds
				// 东方明珠, while "人民广场" finds nothing. Once max places are found it still scans the
				// rest but adds no more.
				if (name.contains(a.getFeatureName()) && found.size() < max) {
					found.add(a);
				}
			}
			return found;
		}
	}

	/**
	 * Address of the local web server; page urls and MConnection targets are built on it.
	 */
	private static final String BASE = "http://127.0.0.1:18080";

	private Application app;
	private MAMCordovaActivity page;
	/**
	 * Incremented by send to make callback ids; JUnit makes a fresh instance for each test, so the
	 * count restarts at 1 in every test.
	 */
	private int calls;

	@Before
	public void openWebApp() {
		app = RuntimeEnvironment.getApplication();
		// Called before the activity starts because the page url points at this server.
		Screens.server();
		// The list is static, so places left by an earlier test are cleared first.
		Places.places.clear();
		place("东方明珠", "上海市浦东新区世纪大道1号", "浦东新区", 31.2397, 121.4998);
		place("外滩", "上海市黄浦区中山东一路", "黄浦区", 31.2400, 121.4900);
		// Granted up front so the location plugins find the permission already held.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Every plugin call in the tests goes through this activity's appView bridge.
		page = (MAMCordovaActivity) Screens.start(new Intent(app, MAMCordovaActivity.class)
				.putExtra("url", BASE + "/web/notice/index.html").putExtra("title", "公告"));
	}

	/**
	 * Adds one geocoder result. All results share the same province, city, street and postal code;
	 * only the name, address line, district and coordinates differ.
	 */
	private static void place(String name, String line, String district, double lat, double lon) {
		Address a = new Address(Locale.CHINA);
		a.setFeatureName(name);
		a.setAddressLine(0, line);
		a.setAdminArea("上海市");
		a.setLocality("上海市");
		a.setSubLocality(district);
		a.setThoroughfare("世纪大道");
		a.setSubThoroughfare("1号");
		a.setPostalCode("021");
		a.setLatitude(lat);
		a.setLongitude(lon);
		Places.places.add(a);
	}

	/** Sends the call as a page does; returns its callback id. */
	private String send(String service, String action, Object... args) {
		// For example, the third call to AppInfo in a test gets the id "AppInfo3".
		String id = service + (++calls);
		// The arguments travel as one JSON array string, the form in which a page's exec call
		// passes them, so numbers and booleans keep their JSON types.
		page.appView.getBridge().exec(service, action, id, new JSONArray(Arrays.asList(args)).toString());
		return id;
	}

	/** The answer to a call: "<status> <message>" (status 1 OK, 7 invalid action, 9 error). */
	private String answer(String id) {
		CordovaBridge bridge = page.appView.getBridge();
		// One-slot array so the lambda can hand its result out. It stays null if await times out,
		// and the caller's assertEquals then fails against null.
		String[] found = { null };
		Screens.await(() -> {
			// Locked because callbacks can be appended from plugin threads while this loop reads
			// the list.
			synchronized (bridge.sent) {
				for (String js : bridge.sent) {
					// The quote and comma after the id keep "AppInfo1" from matching the callback
					// for "AppInfo10".
					if (js.startsWith("cordova.callbackFromNative(\"" + id + "\",")) {
						// Skips past the second comma. For a callback of the form
						// cordova.callbackFromNative("AppInfo3",true,1,["OK"],false), rest starts
						// at 1,["OK"],false).
						String rest = js.substring(js.indexOf(',', js.indexOf(',') + 1) + 1);
						// The status is the text up to the next comma, and the message is
						// everything between the first '[' and the last ']', giving "1 \"OK\"". A
						// string message keeps its JSON quotes; a number such as containApp's 1
						// has none.
						found[0] = rest.substring(0, rest.indexOf(',')) + " "
								+ rest.substring(rest.indexOf('[') + 1, rest.lastIndexOf(']'));
						return true;
					}
				}
			}
			return false;
		});
		return found[0];
	}

	private String call(String service, String action, Object... args) {
		return answer(send(service, action, args));
	}

	private static JSONObject json(String answer) throws Exception {
		// Drops the status digit and its space, so it expects a one-digit status followed by an
		// object message.
		return new JSONObject(answer.substring(2));
	}

	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Stamped with the current time so the fix counts as recent.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** The device has GPS on and a recent fix (which it gives at once). */
	private LocationManager locatedAt(double lat, double lon) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Enabled so checkGPS and the plugins see GPS on; simulateLocation then gives the shadow
		// its latest fix.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix(lat, lon));
		return lm;
	}

	/** Signs in; with the app list, also loads the catalogue into AppListCache as the app list screen does. */
	private void signIn(String user, String password, boolean withAppList) throws Exception {
		String[] result = { "pending" };
		// The callback stores String.valueOf of its error, so a success leaves the text "null",
		// which the next lines wait for and assert.
		new LoginTask(app, (u, p, e) -> result[0] = String.valueOf(e)).execute(user, password, "", "false",
				"dev1", app.getPackageName(), "1.0", "sig");
		assertTrue(Screens.await(() -> !"pending".equals(result[0])));
		assertEquals("null", result[0]);
		if (withAppList) {
			List<List<AppDescriptor>> apps = new ArrayList<List<AppDescriptor>>();
			// getAllApps runs on its own thread, which is joined before going on, so the list is
			// in place before AppListCache takes it. apps.get(0) throws if that thread failed
			// before adding.
			Thread fetch = new Thread(() -> apps.add(AppFacade.getInstance().getAllApps()));
			fetch.start();
			fetch.join();
			// AppInfo.containApp, loadUrl with an alias, and the NativeApp checks look apps up in
			// this cache.
			AppListCache.setAllApps(apps.get(0));
		}
	}

	private static PackageInfo pkg(String name, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		// versionCode decides the prompts in the NativeApp test: 0 gets the update prompt and 1
		// counts as ready.
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		return info;
	}

	/** The message of the dialog the plugin showed last. */
	private static String prompt() {
		// Waits because the dialog can be posted from a plugin thread. Returns the text "null" if
		// the dialog has no message.
		assertTrue(Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** The activity the page's plugin started (from any thread). */
	private Intent started() {
		// Peeking lets the wait leave the intent in place; the get afterwards removes it, so each
		// call returns the next launch.
		assertTrue(Screens.await(() -> shadowOf(page).peekNextStartedActivity() != null));
		return shadowOf(page).getNextStartedActivity();
	}

	/** Opens the screen the plugin started and waits until its list under the map holds text. */
	private String mapScreen(String answer, String expected) {
		// The plugin answers OK before its map screen opens; the intent it started is then run as
		// a real activity.
		assertEquals("1 \"OK\"", answer);
		Activity screen = Screens.start(started());
		TextView info = (TextView) screen.findViewById(R.id.amap_info);
		// The map search fills the list asynchronously, so the list is polled. A timeout shows up
		// in the caller's assertion on the returned text.
		Screens.await(() -> info.getText().toString().contains(expected));
		// Returns "title|list", for example "找地方|外滩  31.24,121.49".
		return ((TextView) screen.findViewById(R.id.amap_title)).getText() + "|" + info.getText();
	}

	// ---- AppInfo

	@Test
	public void appInfoSettingsOrientationAppsUrlParamsAndClose() throws Exception {
		signIn("wangwu", "Wang@2024", true);
		// Message play reads "1" until setMessagePlayStatus stores "0".
		assertEquals("1 \"1\"", call("AppInfo", "getMessagePlayStatus"));
		assertEquals("1 \"OK\"", call("AppInfo", "setMessagePlayStatus", "0"));
		assertEquals("1 \"0\"", call("AppInfo", "getMessagePlayStatus"));
		// Orientation 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
		assertEquals("1 \"OK\"", call("AppInfo", "setRequestedOrientation", 0));
		assertEquals(0, page.getRequestedOrientation());
		// containApp checks the catalogue loaded by signIn and answers a bare number, 1 or 0.
		assertEquals("1 1", call("AppInfo", "containApp", "notice"));
		assertEquals("1 0", call("AppInfo", "containApp", "nothing"));
		// loadUrl takes the url and a JSON string of parameters that later getUrlParams calls
		// read.
		assertEquals("1 \"OK\"", call("AppInfo", "loadUrl", BASE + "/web/notice/index.html?p=2", "{\"a\":\"b\"}"));
		Screens.await(() -> (BASE + "/web/notice/index.html?p=2").equals(shadowOf(page.appView).getLastLoadedUrl()));
		// The second argument is the default returned when the name is absent, as happens after
		// clearUrlParams below.
		assertEquals("1 \"b\"", call("AppInfo", "getUrlParams", "a", "-"));
		// Besides the page's own parameters, the map also holds the signed-in user as empNo.
		JSONObject all = json(call("AppInfo", "getAllUrlParams"));
		assertEquals("wangwu", all.getString("empNo"));
		assertEquals("b", all.getString("a"));
		assertEquals("1 \"OK\"", call("AppInfo", "clearUrlParams"));
		assertEquals("1 \"-\"", call("AppInfo", "getUrlParams", "a", "-"));
		// closeCordovaActivity is only sent, not answered; the activity finishing is the result
		// checked.
		send("AppInfo", "closeCordovaActivity");
		assertTrue(Screens.await(() -> page.isFinishing()));
	}

	@Test
	public void loadUrlTakesAUrlOrTheAliasOfAWebApp() throws Exception {
		signIn("wangwu", "Wang@2024", true);
		// An alias is looked up in the catalogue. An unknown alias and a native app are both
		// refused with status 9.
		assertEquals("9 \"不存在此应用\"", call("AppInfo", "loadUrl", "nothing", ""));
		assertEquals("9 \"该应用不是WebApp\"", call("AppInfo", "loadUrl", "claims", ""));
		// A web app's alias loads that app's catalogue url, here the notice page.
		assertEquals("1 \"OK\"", call("AppInfo", "loadUrl", "notice", "{\"from\":\"list\"}"));
		assertTrue(Screens.await(() -> (BASE + "/web/notice/index.html").equals(shadowOf(page.appView).getLastLoadedUrl())));
		assertEquals("1 \"list\"", call("AppInfo", "getUrlParams", "from", ""));
		assertEquals("1 \"OK\"", call("AppInfo", "loadUrl", "file:///android_asset/V2/index.html", ""));
		assertTrue(Screens.await(() -> "file:///android_asset/V2/index.html".equals(shadowOf(page.appView).getLastLoadedUrl())));
		// Loading a url with empty parameters replaces the earlier ones, so "from" falls back to
		// the empty default.
		assertEquals("1 \"\"", call("AppInfo", "getUrlParams", "from", ""));
	}

	// ---- JywebData, LoginInfo

	@Test
	public void jywebDataKeepsValuesForThePages() {
		// A key that was never saved reads as the empty string.
		assertEquals("1 \"\"", call("JywebData", "getJywebData", "case"));
		assertEquals("1 \"OK\"", call("JywebData", "saveJywebData", "case", "A-1001"));
		assertEquals("1 \"A-1001\"", call("JywebData", "getJywebData", "case"));
		// An empty value is refused with status 9.
		assertEquals("9 \"value is empty!\"", call("JywebData", "saveJywebData", "case", ""));
	}

	@Test
	public void loginInfoGivesTheSignedInSession() throws Exception {
		signIn("d_zhangsan", "Pass@2024", false);
		String answer = call("LoginInfo", "getLoginInfo");
		// The message is a JSON string that holds the object as text. Wrapping it in an array lets
		// JSONArray unquote it before it is parsed.
		JSONObject info = new JSONObject(new JSONArray("[" + answer.substring(2) + "]").getString(0));
		assertEquals("d_zhangsan", info.getString("loginName"));
		// The token must be one the server issued for this user's session.
		assertEquals("d_zhangsan", Screens.server().sessions().get(info.getString("sessionToken")));
		// p13infoEncode must equal the stored login value exactly, while p13info only has to be
		// non-empty.
		assertEquals(LocalDataStore.getLoginValue(app, "p13info"), info.getString("p13infoEncode"));
		assertTrue(info.getString("p13info").length() > 0);
		assertTrue(info.has("devicesn"));
	}

	// ---- NativeApp

	@Test
	public void nativeAppStartsJyAndSyAndHandsTheirResultsBack() throws Exception {
		signIn("wangwu", "Wang@2024", true);
		// not installed: the install prompt
		assertEquals("1 0", call("NativeApp", "isReadyJY"));
		assertEquals("确定要下载安装精友定损吗？", prompt());
		// too old: the update prompt
		shadowOf(app.getPackageManager()).installPackage(pkg("com.jy.claim", 0));
		assertEquals("1 0", call("NativeApp", "isReadyJY"));
		assertEquals("精友定损有新版本，确定要更新吗？", prompt());
		// With versionCode 1 the installed app passes the version check.
		shadowOf(app.getPackageManager()).installPackage(pkg("com.jy.claim", 1));
		assertEquals("1 1", call("NativeApp", "isReadyJY"));
		// goToJY answers only when the started app returns, so the id is kept and read later.
		String id = send("NativeApp", "goToJY", "{\"case\":\"A-1\"}");
		Screens.await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult jy = shadowOf(page).getNextStartedActivityForResult();
		assertEquals("com.jy.claim.action.MAIN", jy.intent.getAction());
		assertEquals("com.jy.claim", jy.intent.getPackage());
		assertEquals("{\"case\":\"A-1\"}", jy.intent.getStringExtra("REQUEST_DATA"));
		// JY's result code 1 is accepted. The CLAIMEVAL_DATA extra goes back to the page as a
		// string, hence the escaped quotes.
		shadowOf(page).receiveResult(jy.intent, 1, new Intent().putExtra("CLAIMEVAL_DATA", "{\"loss\":100}"));
		assertEquals("1 \"{\\\"loss\\\":100}\"", answer(id));

		shadowOf(app.getPackageManager()).installPackage(pkg("com.cpic.cxcxzx", 1));
		assertEquals("1 1", call("NativeApp", "isReadySY"));
		id = send("NativeApp", "goToSY", "sy-data");
		Screens.await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult sy = shadowOf(page).getNextStartedActivityForResult();
		assertEquals("com.cpic.cxcxzx", sy.intent.getPackage());
		// SY returns with RESULT_OK and carries its data in the same extra.
		shadowOf(page).receiveResult(sy.intent, Activity.RESULT_OK, new Intent().putExtra("CLAIMEVAL_DATA", "sy-done"));
		assertEquals("1 \"sy-done\"", answer(id));

		// Clears the launches still queued so started() returns the one from openHorizontalWeb.
		shadowOf(page).clearNextStartedActivities();
		send("NativeApp", "openHorizontalWeb", BASE + "/web/notice/index.html", "横屏");
		Intent web = started();
		assertEquals(NewCordovaActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("横屏", web.getStringExtra("title"));
	}

	/** JY or SY missing from the catalogue is refused; the claim data copies stay in the app's own files. */
	@Test
	public void nativeAppWithoutCatalogueEntryAndWhereClaimDataIsKept() throws Exception {
		// With no catalogue loaded, both checks fail at once, before any install check.
		AppListCache.setAllApps(null);
		assertEquals("9 \"未配置精友定损！\"", call("NativeApp", "isReadyJY"));
		assertEquals("9 \"未配置损余专修！\"", call("NativeApp", "isReadySY"));
		signIn("wangwu", "Wang@2024", true);
		// External storage is mounted, yet the request and result copies are expected only under
		// getFilesDir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getPackageManager()).installPackage(pkg("com.jy.claim", 1));
		String id = send("NativeApp", "goToJY", "{\"case\":\"A-5\"}");
		Screens.await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
		Intent jy = shadowOf(page).getNextStartedActivityForResult().intent;
		shadowOf(page).receiveResult(jy, 1, new Intent().putExtra("CLAIMEVAL_DATA", "{\"loss\":5}"));
		assertEquals("1 \"{\\\"loss\\\":5}\"", answer(id));
		// The app's folder on external storage, where the copies must not appear.
		File shared = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/files");
		assertTrue(!new File(shared, "request.txt").exists() && !new File(shared, "result.txt").exists());
		assertTrue(new File(app.getFilesDir(), "request.txt").length() > 0 && new File(app.getFilesDir(), "result.txt").length() > 0);
	}

	// ---- MAmap

	@Test
	public void amapLocatesSearchesTracksAndNavigates() throws Exception {
		locatedAt(31.2397, 121.4998);
		JSONObject here = json(call("MAmap", "getLocation"));
		assertEquals("上海市浦东新区世纪大道1号", here.getString("result"));
		assertEquals("31.2397", here.getJSONObject("point").getString("latitude"));
		// PoiSearch answers with an array of places; the query 外滩 matches one place through the
		// Places geocoder.
		JSONObject poi = new JSONArray(call("MAmap", "PoiSearch", "外滩", "", "上海").substring(2)).getJSONObject(0);
		assertEquals("外滩", poi.getString("title"));
		assertEquals(31.24, poi.getDouble("lat"), 1e-9);
		assertEquals("黄浦区", poi.getString("district"));
		JSONObject named = new JSONArray(call("MAmap", "PoinameTurnLocation", "东方明珠", "021").substring(2)).getJSONObject(0);
		assertEquals("浦东新区", named.getString("district"));
		// 人民广场 holds neither place's name, so the geocoder finds nothing and the plugin refuses to
		// plan.
		assertEquals("9 \"信息不完整，无法规划\"", call("MAmap", "PoinameTurnLocation", "人民广场", "021"));

		long now = System.currentTimeMillis();
		// The arguments are the start and end times of day, the start and end timestamps, a push
		// flag of 1 and an interval. The flag is what starts CkLocationService.
		assertEquals("1 \"OK\"", call("MAmap", "keepingReceivePosition", "08:00", "18:00", now, now + 3600000, 1, 5));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(CkLocationService.class.getName(), service.getComponent().getClassName());
		// The interval 5 reaches the service as 300000 ms, that is 5 × 60 000 ms.
		assertEquals(300000L, service.getLongExtra("ck_rel", 0));

		// Navigation needs the map app's package installed; without it the call fails with status
		// 9.
		assertEquals("9 \"请先下载高德地图！\"", call("MAmap", "NavigationToAmap", "", "", 31.24, 121.49, 0, 0));
		shadowOf(app.getPackageManager()).installPackage(pkg("com.autonavi.minimap", 1));
		assertEquals("1 \"OK\"", call("MAmap", "NavigationToAmap", "", "", 31.24, 121.49, 0, 0));
		// The navi uri carries the destination coordinates and the fixed name 终点, with dev and
		// style set from the last two arguments.
		assertEquals("androidamap://navi?sourceApplication=amap&poiname=终点&lat=31.24&lon=121.49&dev=0&style=0",
				started().getDataString());
	}

	@Test
	public void amapOpensTheSixMapScreens() {
		locatedAt(31.2397, 121.4998);
		// Two points, each with lat, lon and title, used for both the points screen and the
		// polyline screen.
		String points = "[{\"lat\":31.2397,\"lon\":121.4998,\"title\":\"A\"},{\"lat\":31.24,\"lon\":121.49,\"title\":\"B\"}]";
		assertEquals("找地方|外滩  31.24,121.49",
				mapScreen(call("MAmap", "PoiKeywordSearch", "外滩", "上海", "", "#ff0000", "找地方"), "外滩"));
		assertEquals("位置搜索|我的位置  31.2397,121.4998\n外滩  31.24,121.49",
				mapScreen(call("MAmap", "PoiAroundSearch", "外滩", ""), "外滩"));
		// The route text names both ends and gives the length. The same two coordinates give the
		// same 934 metres in RoutePoint and PolylineMap.
		assertEquals("路线规划|起点 东方明珠  31.2397,121.4998\n终点 外滩  31.24,121.49\n全程约 934 米",
				mapScreen(call("MAmap", "RouteKeyword", "东方明珠", "上海", "", "外滩", "上海", ""), "全程"));
		// RoutePoint takes bare coordinates, so the ends have no names and leave a blank between
		// the label and the coordinates.
		assertEquals("路线规划|起点   31.2397,121.4998\n终点   31.24,121.49\n全程约 934 米",
				mapScreen(call("MAmap", "RoutePoint", 31.2397, 121.4998, 31.24, 121.49), "全程"));
		assertEquals("位置显示|A  31.2397,121.4998\nB  31.24,121.49", mapScreen(call("MAmap", "PointsMap", points), "B"));
		assertEquals("路线显示|A  31.2397,121.4998\nB  31.24,121.49\n全程约 934 米",
				mapScreen(call("MAmap", "PolylineMap", points), "全程"));
	}

	@Test
	public void keepingReceivePositionChecksItsArgumentsInOrder() {
		long now = System.currentTimeMillis();
		// Each case breaks one argument while the earlier ones stay valid, so the message shows
		// which check runs first. A null end time is refused just as an empty start time is.
		assertEquals("9 \"开始时间是空\"", call("MAmap", "keepingReceivePosition", "", "18:00", now, now + 1, 1, 5));
		assertEquals("9 \"结束时间是空\"", call("MAmap", "keepingReceivePosition", "08:00", null, now, now + 1, 1, 5));
		// A timestamp of 0 or a negative timestamp is refused, and so is an interval of 0.
		assertEquals("9 \"开始时间戳异常\"", call("MAmap", "keepingReceivePosition", "08:00", "18:00", 0, now + 1, 1, 5));
		assertEquals("9 \"结束时间戳异常\"", call("MAmap", "keepingReceivePosition", "08:00", "18:00", now, -1, 1, 5));
		assertEquals("9 \"时间间隔异常\"", call("MAmap", "keepingReceivePosition", "08:00", "18:00", now, now + 1, 1, 0));
		// valid times without the push flag: answered, nothing started
		assertEquals("1 \"OK\"", call("MAmap", "keepingReceivePosition", "08:00", "18:00", now, now + 1, 0, 5));
		// No service intent was recorded, so no background positioning was started.
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void amapGetLocationReportsAFailedFix() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, getLocation fails at once with this error text instead of
		// waiting for a fix.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertEquals("9 \"no location provider enabled\"", call("MAmap", "getLocation"));
	}

	// ---- MOffice, MConnection

	@Test
	public void officeDownloadsAndOpensDocuments() {
		// External storage is not mounted at this point, so the check answers NO with status 9.
		assertEquals("9 \"NO\"", call("MOffice", "getExternalStorageEnable"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("1 \"OK\"", call("MOffice", "getExternalStorageEnable"));
		// Names are resolved inside Plugins.getDocPath(), so existsFile works on bare file names.
		assertEquals("9 \"NO\"", call("MOffice", "existsFile", "notice.doc"));
		String path = Plugins.getDocPath() + "notice.doc";
		// downloadFile answers with the full path it saved to, as a JSON-quoted string.
		assertEquals("1 " + JSONObject.quote(path), call("MOffice", "downloadFile", "notice.doc", BASE + "/web/notice/index.html"));
		assertEquals("1 \"OK\"", call("MOffice", "existsFile", "notice.doc"));
		assertTrue(new File(path).length() > 0);
		// The second download is only sent. An existsFile call is answered before this download's
		// answer is read, so a running download does not hold up other calls.
		String download = send("MOffice", "downloadFile", "notice2.doc", BASE + "/web/notice/index.html");
		assertEquals("1 \"OK\"", call("MOffice", "existsFile", "notice.doc"));
		assertEquals("1 " + JSONObject.quote(Plugins.getDocPath() + "notice2.doc"), answer(download));
		// For notice.doc, openFile starts the office viewer package with type application/msword
		// and a file uri of the saved path.
		assertEquals("1 \"OK\"", call("MOffice", "openFile", "notice.doc"));
		Intent wps = started();
		assertEquals("cn.wps.moffice_eng", wps.getPackage());
		assertEquals("application/msword", wps.getType());
		assertEquals(Uri.fromFile(new File(path)), wps.getData());
		// The second argument picks the viewer: "Adobe" sends the file to that reader package as
		// application/pdf, even though the name ends in .doc.
		assertEquals("1 \"OK\"", call("MOffice", "openPdfInSystem", "notice.doc", "Adobe"));
		Intent adobe = started();
		assertEquals("com.adobe.reader", adobe.getPackage());
		assertEquals("application/pdf", adobe.getType());
	}

	@Test
	public void officeKeepsFileNamesInsideItsDocumentFolder() {
		// A name that climbs out with .. is never found by existsFile, and the other calls refuse
		// it outright.
		assertEquals("9 \"NO\"", call("MOffice", "existsFile", "../doc"));
		assertEquals("9 \"filename is invalid\"", call("MOffice", "downloadFile", "../x.doc", BASE + "/web/notice/index.html"));
		assertEquals("9 \"filename is invalid\"", call("MOffice", "openFile", "../x.doc"));
		assertEquals("9 \"filename is invalid\"", call("MOffice", "openPdfInSystem", "../x.pdf", "Wps"));
		// None of the refused calls launched a viewer.
		assertEquals(null, shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void connectionGetsAndPostsForThePage() throws Exception {
		// The arguments are url, mode, body and further options. The mode is accepted in either
		// case, as the lowercase get and the uppercase POST show.
		JSONObject get = json(call("MConnection", "connection", BASE + "/web/notice/index.html", "get", "", 0, 0, 0, "1"));
		assertEquals(200, get.getInt("code"));
		assertTrue(get.getString("content").contains("<h1>公告</h1>"));
		// The server's interface endpoint answers 200 with a body reporting that no method was
		// found, and the plugin passes that body on as content.
		JSONObject post = json(call("MConnection", "connection", BASE + "/public-ease-sdk.interface.php", "POST", "{\"a\":\"b\"}"));
		assertEquals(200, post.getInt("code"));
		assertTrue(post.getString("content").contains("method not found"));
		// Only http and https urls and the GET and POST modes get through; each refusal names its
		// reason.
		assertEquals("9 \"url is not http or https\"", call("MConnection", "connection", "ftp://x", "GET", ""));
		assertEquals("9 \"mode is not GET or POST\"", call("MConnection", "connection", BASE + "/", "PUT", ""));
	}

	/** A body that is not JSON sends nothing; requests sent in a row each go to their own url. */
	@Test
	public void connectionRefusesABadBodyAndKeepsEachRequestApart() throws Exception {
		// A body that does not parse as JSON is refused before sending, so the receipt path must
		// never see this request.
		assertEquals("9 \"data is wrong\"", call("MConnection", "connection", BASE + "/push/receipt/bad", "POST", "{x", 0, 0, 0, "1"));
		// Gives a stray request up to a second to arrive before asserting that it did not.
		long end = System.currentTimeMillis() + 1000;
		Screens.await(() -> Screens.server().pushEvents().contains("receipt bad") || System.currentTimeMillis() > end);
		assertTrue(!Screens.server().pushEvents().contains("receipt bad"));
		List<String> ids = new ArrayList<String>();
		// All six GETs are sent before any answer is read, so they run at the same time.
		for (int i = 0; i < 6; i++) {
			ids.add(send("MConnection", "connection", BASE + "/push/receipt/r" + i, "GET", "", 0, 0, 0, "1"));
		}
		// Every answer has code 200 and every receipt id reaches the server, so no request took
		// another's url.
		for (String id : ids) {
			assertEquals(200, json(answer(id)).getInt("code"));
		}
		List<String> events = Screens.server().pushEvents();
		for (int i = 0; i < 6; i++) {
			assertTrue(events.contains("receipt r" + i));
		}
	}

	// ---- MBDLocation, MBDPush, MBDTongji

	@Test
	public void baiduLocationLocatesAndHandlesTheGpsSetting() throws Exception {
		LocationManager lm = locatedAt(31.2397, 121.4998);
		// The arguments are the coordinate type and a flag. The address comes from the Places
		// geocoder and the point from the simulated fix.
		JSONObject here = json(call("MBDLocation", "getLoaction", "bd09ll", "1"));
		assertEquals("上海市浦东新区世纪大道1号", here.getString("result"));
		assertEquals("1号", here.getString("streetNumber"));
		assertEquals("121.4998", here.getJSONObject("point").getString("longitude"));
		assertEquals("1 \"true\"", call("MBDLocation", "checkGPS"));
		// isEnableGPS reports a setting the plugin keeps, separate from checkGPS: it reads false
		// until enableGPS(true) succeeds while GPS is on.
		assertEquals("1 \"false\"", call("MBDLocation", "isEnableGPS", false));
		assertEquals("1 \"true\"", call("MBDLocation", "enableGPS", true));
		assertEquals("1 \"true\"", call("MBDLocation", "isEnableGPS", false));
		// With GPS off, enableGPS fails and shows a dialog whose positive button opens the
		// location settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals("1 \"false\"", call("MBDLocation", "checkGPS"));
		assertEquals("1 \"false\"", call("MBDLocation", "enableGPS", true));
		assertTrue(Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
		// The setting stays false after the failed enable.
		assertEquals("1 \"false\"", call("MBDLocation", "isEnableGPS", true));
		// settingGPS opens the location settings directly, without a dialog.
		assertEquals("1 \"OK\"", call("MBDLocation", "settingGPS"));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
	}

	@Test
	public void baiduPushGivesPushAndDeviceInfo() throws Exception {
		// Starting push stores the channel id in Plugins.systemSP, where getPushInfo reads it.
		PushManager.startWork(app, 0, "appstore");
		Screens.await(() -> !Plugins.systemSP.getString("channelId", "").isEmpty());
		JSONObject info = json(call("MBDPush", "getPushInfo"));
		assertEquals(Plugins.systemSP.getString("channelId", ""), info.getString("channelId"));
		assertTrue(info.getString("userId").length() > 0);
		// versionName and osVersion come from the package and Build. The resolution is Plugins'
		// stored width and height joined by "*".
		assertEquals("1.0", info.getString("versionName"));
		assertEquals("Android" + Build.VERSION.RELEASE, info.getString("osVersion"));
		assertEquals(Plugins.SCREEN_WIDTH + "*" + Plugins.SCREEN_HEIGHT, info.getString("screenResolution"));
	}

	@Test
	public void baiduTongjiCountsThePageEvent() {
		assertEquals("1 \"OK\"", call("MBDTongji", "onEvent", "open_case", "A-1001"));
		// StatService.events records each counted event as "event <id> <label>".
		assertTrue(StatService.events.contains("event open_case A-1001"));
	}
}
