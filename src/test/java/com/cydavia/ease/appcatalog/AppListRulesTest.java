/*
 * Robolectric tests of the app catalog list, run against the stub server with the list's process
 * state cleared before each test. Helpers from AppListTest install fake packages, open the list,
 * tap grid cells by page and index, and serve a child app's session. Each test waits with
 * Screens.await for its asynchronous outcome, then checks views, dialogs, toasts, started
 * activities or bound services. In the server's list, cell 0 is the claims app, cell 1 a web app,
 * cells 2 to 5 the four session children and cell 7 a linked app.
 */
package com.cydavia.ease.appcatalog;

import static com.cydavia.ease.appcatalog.AppListTest.install;
import static com.cydavia.ease.appcatalog.AppListTest.openList;
import static com.cydavia.ease.appcatalog.AppListTest.packageBroadcast;
import static com.cydavia.ease.appcatalog.AppListTest.page;
import static com.cydavia.ease.appcatalog.AppListTest.serveChild;
import static com.cydavia.ease.appcatalog.AppListTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cpic.appstore.R;
import com.cydavia.ease.appcatalog.adapter.AppGridAdapter;
import com.cydavia.ease.appcatalog.cpic.AppLaunchHelper;
import com.cydavia.ease.appcatalog.utils.AppListCache;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cydavia.ease.appcatalog.utils.LocationHelper;
import com.cydavia.ease.appcatalog.utils.ZipUtils;
import com.cydavia.ease.appcatalog.webview.NewCordovaActivity;
import com.cydavia.sdk.appcatalog.model.AppDescriptor;
import com.cydavia.sdk.core.utils.Globals;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginTask;

/** The rules the app list rests on: paging, badges, child-app matching, install records, downloads. */
@RunWith(RobolectricTestRunner.class)
public class AppListRulesTest {

	@Before
	public void freshProcess() {
		Screens.server();
		// Clears the list cache and flags left by an earlier test, since the tests share one JVM.
		Screens.clearAppListProcess();
	}

	@Test
	public void pagesHoldNineAppsEach() {
		ActivityAppList list = openList(-1).get();
		ViewPager pager = (ViewPager) list.findViewById(R.id.myviewpager);
		// Each case is {app count, expected page count, apps on the last page}. For example, 19
		// apps give ceil(19/9) = 3 pages, with 19 - 18 = 1 app on the last page.
		int[][] cases = {{9, 1, 9}, {10, 2, 1}, {18, 2, 9}, {19, 3, 1}};
		for (int[] c : cases) {
			List<AppDescriptor> apps = new ArrayList<AppDescriptor>();
			for (int i = 0; i < c[0]; i++) {
				apps.add(new AppDescriptor());
			}
			list.setupGridPages(apps);
			assertEquals(c[1], pager.getAdapter().getCount());
			// The first page is full whenever there are at least nine apps, which holds in every
			// case here.
			assertEquals(9, new AppGridAdapter(list, apps, 0).getCount());
			assertEquals(c[2], new AppGridAdapter(list, apps, c[1] - 1).getCount());
		}
	}

	@Test
	public void badgeShowsInstallWhenMissingUpdateWhenOlderAndNoneWhenCurrentOrWeb() {
		// Installed version 400 is older than the server's, so the claims cell should get the
		// update badge.
		install("com.example.claims", 400, "4.0.0");
		// Installed at the listed version, so cell 2 gets no badge.
		install("com.cpic.cxcxzx", 1, "1.0");
		Activity list = openList(-1).get();
		ImageView[] badges = new ImageView[4];
		for (int i = 0; i < 4; i++) {
			badges[i] = (ImageView) page(list, 0).getChildAt(i).findViewById(R.id.imgdetail2);
		}
		// 0 older claims installed, 1 web app, 2 current cxcxzx, 3 cxcxsy not installed
		assertTrue(Screens.await(() -> badges[0].getDrawable() != null && badges[3].getDrawable() != null));
		assertEquals("update", ((AppDescriptor) page(list, 0).getItemAtPosition(0)).getUpdateStatus());
		assertNull(badges[1].getDrawable());
		assertNull(badges[2].getDrawable());
		// A current install carries an empty update status, not null.
		assertEquals("", ((AppDescriptor) page(list, 0).getItemAtPosition(2)).getUpdateStatus());
		// the listed app keeps its resource pack's name, address and version
		assertEquals("[{\"url\":\"" + Screens.server().baseUrl() + "/res/res.zip\",\"name\":\"res.zip\",\"version\":\"3\"}]",
				new Gson().toJson(AppListCache.getAppByBundleId("com.example.claims").getResourcelist()));
	}

	@Test
	public void appWithUpdateShowsItsUpdateTextAndDownloadsTheNewVersion() {
		install("com.example.claims", 400, "4.0.0");
		Application app = RuntimeEnvironment.getApplication();
		Activity list = openList(-1).get();
		// Waits for the update status so that the tap reaches the update prompt.
		Screens.await(() -> "update".equals(((AppDescriptor) page(list, 0).getItemAtPosition(0)).getUpdateStatus()));
		tap(list, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt joins the app's question and its update note with a newline.
		assertEquals("移动理赔有新版本，确定要更新吗？\n修复若干问题", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.await(() -> shadowOf(app).peekNextStartedActivity() != null));
		// The install intent's data ends in the new version's apk name, so the download completed
		// before the install was started.
		assertEquals("claims-4.1.0.apk", shadowOf(app).getNextStartedActivity().getData().getLastPathSegment());
	}

	@Test
	public void onlyTheFourChildAppsAreHandedTheSession() {
		Application app = RuntimeEnvironment.getApplication();
		// The four package suffixes whose apps must receive the session. Each is served and then
		// tapped in grid order from cell 2.
		String[] names = {"cxcxzx", "cxcxsy", "cxlpzle", "ecar"};
		for (String name : names) {
			install("com.cpic." + name, 1, "1.0");
		}
		install("com.example.office", 20, "2.0");
		Activity list = openList(-1).get();
		for (int i = 0; i < names.length; i++) {
			// serveChild returns an array that its child service fills when the session is handed
			// over. got[0] stays null until then.
			String[] got = serveChild(names[i]);
			tap(list, 0, 2 + i);
			assertTrue(names[i], Screens.await(() -> got[0] != null));
		}
		// Counting bound connections before and after tapping cell 8 shows that no new bind
		// happens for an app outside the four.
		int bound = shadowOf(app).getBoundServiceConnections().size();
		tap(list, 0, 8);
		Screens.await(() -> true);
		assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void installReceiverRecordsReplacedPackagesAndIgnoresUnknownOnes() {
		// Cleared first so the next assertion sees only the effect of the unknown package's
		// broadcast.
		Globals.installPending = false;
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.gone");
		assertFalse(Globals.installPending);
		install("com.example.office", 21, "2.1");
		// A replaced package that is installed is recorded with its package name and version name.
		packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.office");
		assertTrue(Globals.installPending);
		assertEquals("com.example.office", Globals.installedPackage);
		assertEquals("2.1", Globals.installedVersion);
		// Reset because Globals is static and would leak into later tests.
		Globals.installPending = false;
	}

	@Test
	public void resourcePackIsUnzippedAndFailedDownloadIsToldWithoutInstall() {
		Application app = RuntimeEnvironment.getApplication();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String base = Screens.server().baseUrl();
		// The resource pack is unzipped into assets under its name, and the toast confirms the
		// unzip.
		AppLaunchHelper.startDownload(host, host, base + "/res/res.zip", "res", "com.example.res", 0, false, false,
				AppUtils.configMap, "res");
		File unpacked = new File(Environment.getExternalStorageDirectory(), "appcatalog/assets/res/readme.txt");
		assertTrue(Screens.await(() -> unpacked.exists() && "亲，好声音资源包解压好咯!".equals(ShadowToast.getTextOfLatestToast())));
		// A path the server lacks must end in the download-failed toast with no install activity
		// started.
		AppLaunchHelper.startDownload(host, host, base + "/apk/none.apk", "none", "com.example.none", 0, false, false,
				AppUtils.configMap, "none");
		assertTrue(Screens.await(() -> app.getString(R.string.couldnt_download).equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void horizontalWebStaysPortraitWithTitleForOtherTitles() {
		Application app = RuntimeEnvironment.getApplication();
		NewCordovaActivity web = Screens.launch(NewCordovaActivity.class, new Intent(app, NewCordovaActivity.class)
				.putExtra("url", Screens.server().baseUrl() + "/web/notice/index.html").putExtra("title", "公告"));
		// With this title the page requests no orientation, and the bar holding the close button
		// stays visible.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, web.getRequestedOrientation());
		assertEquals(View.VISIBLE, ((View) web.findViewById(R.id.close).getParent().getParent()).getVisibility());
	}

	@Test
	public void failedListRequestClosesItsProgressDialog() {
		Application app = RuntimeEnvironment.getApplication();
		String[] error = {null};
		// Logs in while the server is up. e is null on success, which valueOf turns into "null".
		new LoginTask(app, (u, p, e) -> error[0] = String.valueOf(e)).execute(AppListTest.USER, "Wang@2024", "", "false",
				"dev", app.getPackageName(), "1.0", "");
		assertTrue(Screens.await(() -> "null".equals(error[0])));
		// Taking the server down after the login means only the list request fails.
		Screens.serverDown();
		Robolectric.buildActivity(ActivityAppList.class, new Intent(app, ActivityAppList.class)
				.putExtra("username", AppListTest.USER)).setup();
		assertTrue(Screens.await(() -> "网络异常，请检查您的网络是否正常！".equals(ShadowToast.getTextOfLatestToast())));
		// The latest dialog is still the list's progress dialog, and it must have been dismissed.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void linkedAppInstalledAndCurrentOpensFromItsEntry() throws Exception {
		install("com.cpic.sxtb", 30, "3.0");
		// Registers a launcher activity for the linked package so its entry intent can be
		// resolved.
		ComponentName main = new ComponentName("com.cpic.sxtb", "com.cpic.sxtb.Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
		Activity list = openList(-1).get();
		tap(list, 0, 7);
		Intent open = shadowOf(list).getNextStartedActivity();
		// Compares package names so a null intent fails as a plain mismatch rather than a
		// NullPointerException.
		assertEquals("com.cpic.sxtb", open == null ? null : open.getComponent().getPackageName());
	}

	/** A refused bind (child app without its service) ends the child-app thread; the test screen tells it. */
	@Test
	public void refusedChildBindEndsItsThread() {
		Application app = RuntimeEnvironment.getApplication();
		install("com.cpic.cxcxzx", 1, "1.0");
		// Makes the child's service action unbindable, so the bind is refused.
		shadowOf(app).declareActionUnbindable("com.turntochild.cxcxzx.turnToChildAppService");
		tap(openList(-1).get(), 0, 2);
		assertTrue(Screens.await(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Finds live threads of the list activity's inner classes by class-name prefix.
				// When none is alive, the child-app thread has ended.
				if (t.getClass().getName().startsWith(ActivityAppList.class.getName() + "$") && t.isAlive()) {
					return false;
				}
			}
			return true;
		}));
		TestActivity test = Screens.launch(TestActivity.class, new Intent(app, TestActivity.class));
		// Tapping the test screen's button for the same child must then show the launch-failure
		// toast.
		test.findViewById(R.id.test_zx).performClick();
		assertTrue(Screens.await(() -> "启动异常".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** A pack whose file can't be written is told as an unzip error and closes its dialog; no path is RESULT_NONE. */
	@Test
	public void resourcePackThatCannotBeWrittenIsToldAndClosesItsDialog() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Creating a directory where the readme belongs makes writing that file fail during the
		// unzip.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "appcatalog/assets/res/readme.txt").mkdirs());
		AppLaunchHelper.startDownload(host, host, Screens.server().baseUrl() + "/res/res.zip", "res", "com.example.res", 0,
				false, false, AppUtils.configMap, "res");
		// The toast carries the unzip error code, and the dialog that was dismissed is the unzip
		// window.
		assertTrue(Screens.await(() -> "解压遇到未知异常,错误码:5".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("解压窗口", String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ZipUtils.RESULT_NONE, ZipUtils.unzipFile(null, "out"));
		assertEquals(ZipUtils.RESULT_NONE, ZipUtils.unzipFile(" ", "out"));
	}

	@Test
	public void failedLocationFixIsHandedOverAsAnError() {
		Application app = RuntimeEnvironment.getApplication();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are off, so no position can arrive.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		JSONObject[] got = {null};
		new LocationHelper(app, json -> got[0] = json);
		assertTrue(Screens.await(() -> got[0] != null));
		// The handed-over JSON has type 0 and no latitude. The default of -1 would expose a
		// missing type.
		assertEquals(0, got[0].optInt("type", -1));
		assertFalse(got[0].has("latitude"));
	}
}
