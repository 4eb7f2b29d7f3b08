/*
 * Drives the frame and library helpers under Robolectric the way screens and services call them,
 * first along their usual path and then through the edge cases each one depends on. Many helpers
 * keep state in statics that outlive a single test, so tests restore switches such as the log,
 * week-start and cache settings in finally blocks, read folders fixed at class load through
 * staticPath, and drop singletons with clearStatics. The upload and download tests talk to the
 * server Screens.server() starts before the first test; its upload list keeps growing, so a test
 * reads only the entries added after its own starting count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import belletec.frame.data.BaseObj;
import belletec.frame.file.F;
import belletec.frame.log.D;
import belletec.frame.task.GenericTask;
import belletec.frame.ui.UIHelper;
import belletec.frame.ui.UIInterface;
import belletec.frame.util.CalendarUtils;
import belletec.frame.util.DateUtils;
import belletec.frame.util.DisplayUtils;
import belletec.frame.util.ObjectUtils;
import belletec.frame.util.Screen;
import belletec.libraries.baidu.location.BaiduLocation;
import belletec.libraries.log.LogFile;
import belletec.libraries.view.WebProgressView;
import belletec.libraries.view.WebSeekView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.cpic.standin.StandInServer;
import com.cydavia.ease.appcatalog.Login;
import com.cydavia.ease.appcatalog.Screens;
import com.welretor.com.tools.xml.CheckAppInfoes;
import com.welretor.com.tools.xml.GeneralXml;
import com.welretor.com.tools.xml.ParserXml;
import com.welretor.com.tools.xml.models.AppModel;
import com.welretor.com.tools.xml.models.UserModel;
import com.welretor.time.RecordTime;
import com.welretor.time.TimeModel;
import com.welretor.write.WriteSXTBChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The libraries (screen helpers, the shared app list, picture upload), called the way their callers call them, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PushLibsLibrariesTest {

	/** A bean a screen hands on and stores. */
	public static class Case extends BaseObj {
		/**
		 * The case number; tests read it straight back after casting an intent extra or a stored
		 * object to Case, which shows the whole bean survived the trip.
		 */
		String no;

		Case(String no) {
			this.no = no;
		}
	}

	@BeforeClass
	public static void server() {
		Screens.server();
	}

	/** The app's start posts the push init; its answer must land in this test, not in the next test's set-up. */
	@After
	public void pushInitDone() {
		Application app = RuntimeEnvironment.getApplication();
		// A registration id is only stored once init has run, so waiting for a non-empty one keeps
		// this test open until the push init it started has finished.
		Screens.await(() -> JPushInterface.getRegistrationID(app).length() > 0);
	}

	@Test
	public void frameHelpersServeAScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		UIHelper ui = new UIHelper(act, new UIInterface() {
		});
		ui.create();
		// Puts act on the helper's screen stack; popActivity at the end takes it off and finishes
		// it.
		ui.pushActivity();
		List<Object> results = new ArrayList<Object>();
		// The argument after the task is handed to doInBackground, so no[0] is the case number and
		// the result is that number prefixed with loaded, which onPostExecute collects.
		ui.execute(new GenericTask<String>() {
			protected Object doInBackground(String... no) {
				return "loaded " + no[0];
			}

			protected void onPostExecute(Object result) {
				results.add(result);
			}
		}, "A001");
		// The result is read only after await sees it, as the task need not have finished when
		// execute returned.
		assertTrue(Screens.await(() -> !results.isEmpty()));
		assertEquals("loaded A001", results.get(0));

		// Builds an intent from act to Login with the Case bean attached and starts it;
		// Robolectric records the intent instead of opening the screen, so its target and extras
		// can be checked.
		Screen.create().from(act).to(Login.class).putBean(new Case("A001")).start();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		// The bean travels under the bean key as a Serializable extra.
		assertEquals("A001", ((Case) next.getSerializableExtra("bean")).no);

		String store = F.getPath("obj") + "/case.obj";
		ObjectUtils.writeObj(store, new Case("A002"));
		assertEquals("A002", ((Case) ObjectUtils.readObj(store)).no);

		float density = act.getResources().getDisplayMetrics().density;
		// dip2px rounds to the nearest pixel by adding 0.5 before the int cast: at density 2.75,
		// 10 dp gives 27.5 + 0.5 = 28.
		assertEquals((int) (10 * density + 0.5f), DisplayUtils.dip2px(10));

		// IS_LOG_FILE is static and switches D's file output on; finally switches it off even if
		// D.e throws, so later tests keep the default.
		D.IS_LOG_FILE = true;
		try {
			D.e("PushLibs", "frame log line");
		} finally {
			D.IS_LOG_FILE = false;
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The frame log line holds the level word, the tag and the message, separated by three
		// spaces, in a file named for today in yyyy-MM-dd form.
		assertTrue(read(new File(F.getPath("log"), today + ".txt")).contains("error   PushLibs   frame log line"));
		LogFile.log("PushLibs", "frame", "library log line");
		// LogFile's line holds its three arguments separated by tabs, in a file prefixed
		// log_Android_ in LogFile's own folder.
		assertTrue(read(new File(LogFile.getLogDir(), "log_Android_" + today + ".txt")).contains("PushLibs\tframe\tlibrary log line"));

		// Popping the only pushed screen finishes it; destroy comes after the pop, mirroring
		// create at the start.
		ui.popActivity();
		assertTrue(act.isFinishing());
		ui.destroy();
	}

	@Test
	public void sharedAppListIsWrittenAndCheckedForSiblingApps() throws Exception {
		// CheckAppInfoes fixes VIDEO_DOWNLOAD_DIR when it loads, so the list is saved into that
		// folder for its checks to find.
		String dir = staticPath(CheckAppInfoes.class, "VIDEO_DOWNLOAD_DIR");
		// The user gets two entries: one installed, whose URL is of the package: form with a
		// version, and one marked for update with a plain download URL.
		new GeneralXml().SaveAppInfo(dir, user("d_zhangsan", app("com.cpic.sxtb", "INSTALLED", "package:com.cpic.sxtb&v=3.0"),
				app("com.cpic.claims", "UPDATE", "http://127.0.0.1:18080/apk/claims-4.1.0.apk")));
		CheckAppInfoes check = new CheckAppInfoes();
		// isAuthority maps the entry's status to a number: INSTALLED gives 2, UPDATE 3 and a
		// package missing from the list 0; further down NOINSTALL gives 1 and a missing status -1.
		assertEquals(2, check.isAuthority("com.cpic.sxtb", "d_zhangsan"));
		assertEquals(3, check.isAuthority("com.cpic.claims", "d_zhangsan"));
		assertEquals(0, check.isAuthority("com.cpic.other", "d_zhangsan"));
		// getappPackageName returns all the user's packages in list order, not just the one asked
		// about; an entry with a package: URL gets & and its v value added, so the first becomes
		// its name followed by &3.0, while a plain URL leaves the bare name.
		assertEquals(Arrays.asList("com.cpic.sxtb&3.0", "com.cpic.claims"), check.getappPackageName("com.cpic.sxtb", "d_zhangsan"));

		// getSaveTime is static; it appends a line for the user and message to the day's file in
		// the folder RecordTime fixed as RECORD_PATH, named Recordtime plus the date in yyyyMMdd
		// form.
		RecordTime.getSaveTime("d_zhangsan", "用户信息保存成功!");
		File record = new File(staticPath(RecordTime.class, "RECORD_PATH") + "Recordtime" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
		// Lists the folder on standard output so a failed assert shows which files were there
		// instead.
		System.out.println("recordtime: " + Arrays.toString(record.getParentFile().list()));
		// The line starts with a label, the user number and a tab, then the message followed by a
		// colon and a tab.
		assertTrue(read(record).contains("工号：d_zhangsan\t用户信息保存成功!:\t"));

		// writeSXTBsub joins its three arguments with commas into a fixed file under the
		// appcatalog folder; the file must hold exactly that text, with no line ending.
		new WriteSXTBChannel().writeSXTBsub("sxtb", "127.0.0.1", "18080");
		assertEquals("sxtb,127.0.0.1,18080", read(new File(Environment.getExternalStorageDirectory() + "/appcatalog/.sxtbSub/MAMsubSxtb.txt")));
	}

	@Test
	public void uploadThreadSendsWaitingPicturesAndFilesThem() throws Exception {
		// The count is taken first because the server's list keeps entries from earlier tests;
		// this upload is the entry at that index.
		StandInServer server = Screens.server();
		new File(StoragePaths.pictureDir).mkdirs();
		File picture = new File(StoragePaths.pictureDir, "case-upload.jpg");
		Files.write(picture.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
		int before = server.uploads().size();

		UploadThread thread = new UploadThread(RuntimeEnvironment.getApplication());
		thread.start();
		// join waits at most 15 seconds; a thread still running then leaves the picture waiting
		// and the checks below fail.
		thread.join(15000);

		// A sent picture is moved: gone from the waiting folder and present under the same name in
		// the uploaded folder.
		assertFalse(picture.exists());
		assertTrue(new File(StoragePaths.uploadedDir, "case-upload.jpg").exists());
		StandInServer.Upload sent = server.uploads().get(before);
		assertEquals("case-upload.jpg", sent.fileName);
		// The upload carries the expected code in the form field bussinessCode, alongside the
		// file's own name.
		assertEquals("com.cpic.appstore", sent.fields.get("bussinessCode"));
	}

	// ---- rules the screen helpers rest on ----

	@Test
	public void popWithFlagFinishesThatFlagsScreensOnly() {
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		// The helpers share one screen stack: first and second carry flag 7, other carries 3.
		UIHelper top = new UIHelper(second, null);
		new UIHelper(first, null).pushActivity(7);
		new UIHelper(other, null).pushActivity(3);
		top.pushActivity(7);
		// Popping flag 7 from the top helper finishes every screen pushed with 7, including first,
		// pushed through another helper, and leaves the flag 3 screen running.
		top.popActivity(7);
		assertTrue(first.isFinishing() && second.isFinishing());
		assertFalse(other.isFinishing());
	}

	@Test
	public void todayChecksCountTodayAndDropLaterDays() {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added: the DateUtils methods take months counted
		// from 1.
		assertTrue(DateUtils.isToday(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)));
		assertTrue(DateUtils.dateCheck(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)));
		// One day back both checks must fail: dateCheck accepts today but not yesterday.
		c.add(Calendar.DATE, -1);
		assertFalse(DateUtils.isToday(c.getTime()));
		assertFalse(DateUtils.dateCheck(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)));
	}

	@Test
	public void progressViewsDrawTheirShareOfTheWidth() {
		Context app = RuntimeEnvironment.getApplication();
		WebSeekView seek = new WebSeekView(app);
		// EXACTLY specs fix the view at 400 by 4 px without a layout pass; draw takes its sizes
		// from this measurement.
		seek.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4, View.MeasureSpec.EXACTLY));
		// 25 out of 100 over 400 px puts the line's end at x = 400 × 25 / 100 = 100.
		seek.progress(25);
		Canvas canvas = new Canvas();
		seek.draw(canvas);
		// The shadow canvas records draw calls instead of pixels, so the first line's end point
		// can be read back.
		assertEquals(100f, ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnLine(0).stopX, 0f);
		// the 4 px stroke runs through the middle of the bar, so none of it is clipped
		assertEquals(2f, ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnLine(0).startY, 0f);
		// The flag is cleared first, so a true result shows reset itself asked for a redraw.
		shadowOf(seek).clearWasInvalidated();
		seek.reset();
		assertTrue(shadowOf(seek).wasInvalidated());

		WebProgressView round = new WebProgressView(app);
		round.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		// 50 out of 100 of a full circle is 360 × 50 / 100 = 180 degrees of sweep.
		round.setProgress(50);
		canvas = new Canvas();
		round.draw(canvas);
		assertEquals(180f, ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnArc(0).sweepAngle, 0f);
	}

	@Test
	public void baiduLocationHandsEachFixToTheStartedCallers() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The fix simulated below belongs to the network provider, so that provider is switched on
		// and both location permissions granted first.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		List<BDLocation> fixes = new ArrayList<BDLocation>();
		// init, setOption and start run in the order callers use; start files the callback under
		// the key map, which stop later uses to remove it.
		BaiduLocation.init(app);
		BaiduLocation.setOption();
		BaiduLocation.start("map", fixes::add);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		// simulateLocation hands the fix to the registered platform listener; idling the main
		// looper runs anything posted from there, so the fix reaches the list before stop.
		shadowOf(Looper.getMainLooper()).idle();
		BaiduLocation.stop("map");
		BaiduLocation.release();
		// Only the last fix is checked, because more than one may arrive before stop.
		assertEquals(31.23, fixes.get(fixes.size() - 1).getLatitude(), 0.0001);

		// a screen's onDestroy releases while the updates run: the platform updates stop too
		BaiduLocation.init(app);
		BaiduLocation.setOption();
		BaiduLocation.start("map", fixes::add);
		// After start a platform listener is registered; release alone, with no stop first, must
		// remove it.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		BaiduLocation.release();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	/** A week starting on Monday holds the Sunday; a package-only intent starts; a failed write keeps the stored object. */
	@Test
	public void weekOffsetsIntentsAndStoredObjectsHoldOnPlainInput() {
		// firstDayOfWeek is a static shared by every caller, so finally puts it back to Sunday for
		// the other tests.
		CalendarUtils.firstDayOfWeek = Calendar.MONDAY;
		try {
			// With weeks starting on Monday the Sunday closes its week: it is in the same week as
			// the Monday six days before (difference 0) and one week behind the Monday after it
			// (difference 1); getCalendar takes the zero-based month constant.
			long sunday = CalendarUtils.getCalendar(2024, Calendar.JUNE, 16).getTimeInMillis();
			assertEquals(0, CalendarUtils.getDiffWeek4Calendar(sunday, CalendarUtils.getCalendar(2024, Calendar.JUNE, 10)));
			assertEquals(1, CalendarUtils.getDiffWeek4Calendar(sunday, CalendarUtils.getCalendar(2024, Calendar.JUNE, 17)));
		} finally {
			CalendarUtils.firstDayOfWeek = Calendar.SUNDAY;
		}

		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Only a package is set, with no target class; the started intent must still name that
		// package and carry the extra.
		Screen.create().from(act).setPackageName("com.cpic.sxtb").putExtra("no", "A003").start();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals("com.cpic.sxtb", next.getPackage());
		assertEquals("A003", next.getStringExtra("no"));

		String store = F.getPath("obj") + "/kept.obj";
		assertTrue(ObjectUtils.writeObj(store, new Case("A004")));
		// Unwritable cannot be serialised, so this write returns false, and the object from the
		// write above must still read back.
		assertFalse(ObjectUtils.writeObj(store, new Unwritable()));
		assertEquals("A004", ((Case) ObjectUtils.readObj(store)).no);
	}

	// ---- rules the shared app list rests on ----

	/** The parsed list is cached while the file is unchanged; another user must not get the cached user's apps. */
	@Test
	public void anotherUsersCheckDoesNotGetTheCachedUsersApps() throws Exception {
		String dir = staticPath(CheckAppInfoes.class, "VIDEO_DOWNLOAD_DIR");
		// NOINSTALL gives 1 for the saved user; a user absent from the same unchanged file gives 0
		// and a null model from GetXmlData.
		new GeneralXml().SaveAppInfo(dir, user("d_lisi", app("com.cpic.sxtb", "NOINSTALL", "http://127.0.0.1:18080/apk/sxtb-3.0.apk")));
		assertEquals(1, new CheckAppInfoes().isAuthority("com.cpic.sxtb", "d_lisi"));
		assertEquals(0, new CheckAppInfoes().isAuthority("com.cpic.sxtb", "wangwu"));
		assertNull(new ParserXml().GetXmlData(dir, "wangwu"));
	}

	/** Another folder's list, an unknown status, an empty URL, a missing user and a failed save each give their own answer. */
	@Test
	public void appListChecksAnswerForTheirOwnFolderUserAndEntry() throws Exception {
		File a = new File(Environment.getExternalStorageDirectory(), "listA");
		File b = new File(Environment.getExternalStorageDirectory(), "listB");
		assertTrue(new GeneralXml().SaveAppInfo(a.getPath(), user("d_wangwu", app("com.cpic.sxtb", "NOINSTALL", "u"))));
		assertTrue(new GeneralXml().SaveAppInfo(b.getPath(), user("d_wangwu", app("com.cpic.sxtb", "INSTALLED", "u"))));
		// Both lists get the same modification time, so the files differ only by folder; each read
		// must still return its own folder's status.
		new File(a, ".data/MAMResouce.xml").setLastModified(1000000L);
		new File(b, ".data/MAMResouce.xml").setLastModified(1000000L);
		assertEquals("NOINSTALL", new ParserXml().GetXmlData(a.getPath(), "d_wangwu").getAppList().get(0).getInstallStatus());
		assertEquals("INSTALLED", new ParserXml().GetXmlData(b.getPath(), "d_wangwu").getAppList().get(0).getInstallStatus());

		String dir = staticPath(CheckAppInfoes.class, "VIDEO_DOWNLOAD_DIR");
		// The second entry has neither a status nor a URL.
		new GeneralXml().SaveAppInfo(dir, user("d_zhaoliu", app("com.cpic.sxtb", "INSTALLED", "package:com.cpic.sxtb&v=3.0"),
				app("com.cpic.claims", null, null)));
		CheckAppInfoes check = new CheckAppInfoes();
		assertEquals(2, check.isAuthority("com.cpic.sxtb", "d_zhaoliu"));
		// A missing status gives -1, unlike a package absent from the list, which gives 0.
		assertEquals(-1, check.isAuthority("com.cpic.claims", "d_zhaoliu"));
		// An entry with no URL is still listed, as its bare package name; a user not in the list
		// gets an empty list rather than null.
		assertEquals(Arrays.asList("com.cpic.sxtb&3.0", "com.cpic.claims"), check.getappPackageName("com.cpic.sxtb", "d_zhaoliu"));
		assertTrue(check.getappPackageName("com.cpic.sxtb", "nobody").isEmpty());

		File blocked = new File(Environment.getExternalStorageDirectory(), "listC");
		// A folder takes the path where the list file would go, so the save cannot write it and
		// returns false.
		new File(blocked, ".data/MAMResouce.xml").mkdirs();
		assertFalse(new GeneralXml().SaveAppInfo(blocked.getPath(), user("d_wangwu", app("com.cpic.sxtb", "NOINSTALL", "u"))));
	}

	/** With the folder unavailable, or holding only the jump-times file recodeTime writes, the audit line does not crash sign-in. */
	@Test
	public void recordTimeCopesWithAMissingFolderAndTheJumpTimesFile() throws Exception {
		File dir = emptyRecordDir();
		// recodeTime runs first, so the audit line goes into a folder that already holds its
		// jump-times file and must still land in today's Recordtime file.
		new RecordTime().recodeTime(dir.getParent(), "d_zhangsan", new TimeModel());
		RecordTime.getSaveTime("d_zhangsan", "用户信息保存成功!");
		File today = new File(dir, "Recordtime" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
		assertTrue(read(today).contains("工号：d_zhangsan\t用户信息保存成功!:\t"));

		// The folder is emptied and removed and an empty plain file takes its path, so getSaveTime
		// finds no folder it can write into and must return without throwing; finally removes the
		// file so later tests can make the folder again.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
		Files.write(dir.toPath(), new byte[0]);
		try {
			RecordTime.getSaveTime("d_zhangsan", "用户信息保存成功!");
		} finally {
			dir.delete();
		}
	}

	/** The audit folder, made and emptied. */
	private static File emptyRecordDir() throws Exception {
		// Files are deleted one by one because a folder that still holds files cannot be deleted;
		// a subfolder holding anything stays.
		File dir = new File(staticPath(RecordTime.class, "RECORD_PATH"));
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		return dir;
	}

	/** The audit file keeps 30 days: an older file is dropped and today's started. */
	@Test
	public void recordFileOlderThanThirtyDaysIsReplaced() throws Exception {
		File dir = emptyRecordDir();
		File old = new File(dir, "Recordtime20000101.txt");
		Files.write(old.toPath(), "old\r\n".getBytes(StandardCharsets.UTF_8));
		RecordTime.getSaveTime("d_zhangsan", "神行太保");
		assertFalse(old.exists());
		// Only one file remains, so the line did not go into the old file, which is gone.
		assertEquals(1, dir.list().length);
		assertTrue(read(new File(dir, dir.list()[0])).contains("工号：d_zhangsan\t神行太保:\t"));
	}

	// ---- rules the transfers and other helpers rest on ----

	@Test
	public void downloaderStreamsABodyAndThrowsTheBodyOfAFailure() throws Throwable {
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		// download hands the body to the callback as a stream that is read inside it; a failure
		// while reading is rethrown unchecked from the lambda.
		new HttpDownloader().download("http://127.0.0.1:18080/icons/101.png", s -> {
			try {
				got.write(readAll(s));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// The size must equal that of the file the server serves from disk, so the whole body
		// arrived.
		assertEquals(new File("stubs/server/data/icons/101.png").length(), got.size());
		try {
			// The callback is null because a failed request must never reach it; the thrown
			// message is the failure's body text.
			new HttpDownloader().download("http://127.0.0.1:18080/icons/none.png", null);
			fail();
		} catch (Throwable t) {
			assertEquals("not found", t.getMessage());
		}
	}

	/**
	 * Downloads take only certificates the platform trusts; a TLS layer over a tunnelled socket takes
	 * (once trusted) only a certificate for the host it was asked for.
	 */
	@Test
	public void tlsChecksTheCertificateAndTheLayeredSocketsHostName() throws Throwable {
		File store = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tls.p12");
		// Any earlier store is deleted first, as keytool refuses an alias the store already holds;
		// it then makes a self-signed key pair whose certificate names only another host, valid
		// for two days, and exit code 0 means the store was written.
		store.delete();
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s",
				"-keyalg", "RSA", "-dname", "CN=elsewhere.example", "-ext", "SAN=dns:elsewhere.example", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start().waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "secret".toCharArray());
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port; the socket listens on loopback only, with a
		// backlog of 5.
		ServerSocket listener = serverContext.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// Handshakes each connection and closes it; failures are swallowed so the loop keeps
		// serving, and it ends once closing the listener makes accept throw.
		new Thread(() -> {
			while (!listener.isClosed()) {
				try (SSLSocket s = (SSLSocket) listener.accept()) {
					s.startHandshake();
				} catch (Exception e) {
					// a refused handshake
				}
			}
		}).start();
		try {
			new HttpDownloader().download("https://127.0.0.1:" + listener.getLocalPort() + "/", null);
			fail();
		} catch (SSLException e) {
			// self-signed: not trusted
		}
		// These properties point the default trust managers at the generated store, so from here
		// on its certificate is trusted; finally clears them and closes the listener.
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		try {
			KeyStore empty = KeyStore.getInstance(KeyStore.getDefaultType());
			// load with nulls gives an empty keystore in memory.
			empty.load(null, null);
			DefaultTrustSocketFactory factory = new DefaultTrustSocketFactory(empty);
			// This verifier compares the host asked for with the names in the certificate.
			factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			// The tunnel is a plain TCP socket to the listener; createSocket layers TLS over it
			// for the given host, and autoClose true ties the tunnel's close to the TLS socket's.
			Socket tunnel = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
			((SSLSocket) factory.createSocket(tunnel, "elsewhere.example", listener.getLocalPort(), true)).close();
			try {
				tunnel = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
				// The certificate does not name this host, so verification fails with
				// SSLException, and the plain socket underneath must be closed too.
				factory.createSocket(tunnel, "127.0.0.1", listener.getLocalPort(), true).close();
				fail();
			} catch (SSLException e) {
				assertTrue(tunnel.isClosed());
			}
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			System.clearProperty("javax.net.ssl.trustStoreType");
			listener.close();
		}
	}

	/** A log file removed with its folder is skipped while it cannot be reopened, then written again. */
	@Test
	public void rollingLogGoesOnAfterItsFileCouldNotBeReopened() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rolling");
		dir.mkdirs();
		RollingFileLogger log = new RollingFileLogger();
		// Path, number of backups and a one-day roll period are set as fields before init.
		log.filePath = new File(dir, "app.log").getPath();
		log.maxBackups = 2;
		log.calendarField = Calendar.DAY_OF_MONTH;
		log.calendarAmount = 1;
		log.init(null, "App", 1, -1);
		log.logLine("one");
		// Each line is the name given to init, a colon, a space and the text, ending in CR LF.
		assertEquals("App: one\r\n", read(new File(log.filePath)));
		// With file and folder gone the next two lines cannot be written; they must be dropped
		// without an exception reaching the caller.
		new File(log.filePath).delete();
		dir.delete();
		log.logLine("lost");
		log.logLine("lost too");
		// Once the folder exists again the log opens a fresh file, which holds only the new line.
		dir.mkdirs();
		log.logLine("two");
		assertEquals("App: two\r\n", read(new File(log.filePath)));
	}

	/**
	 * The user store sign-in saves to: a new store is fresh; each user keeps its own row; a migrate
	 * whose template cannot be copied (none is bundled here) leaves the users on file.
	 */
	@Test
	public void userStoreKeepsEachUsersRowAndKeepsThemWhenMigrateCannotCopy() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Singletons kept by an earlier test would still point at that test's database, so they
		// are dropped and getInstance opens this one.
		clearStatics(LocalDbHelper.class, "instance", "tempInstance");
		clearStatics(UserDbManager.class, "instance", "tempInstance", "dbHelper", "tempDbHelper");
		assertTrue(UserDbManager.isFreshDb(app));
		// a_c is saved twice, and abc and ABC differ from it by one character: the second a_c
		// replaces its own row while abc and ABC keep separate rows, so names match exactly, case
		// included, and the underscore is no wildcard.
		String[][] saved = { { "a_c", "p1" }, { "abc", "p2" }, { "ABC", "p3" }, { "a_c", "p4" } };
		for (String[] u : saved) {
			HashMap<String, String> user = new HashMap<String, String>();
			user.put("username", u[0]);
			user.put(Constants.catalogKey, u[1]);
			assertTrue(UserDbManager.getInstance(app).saveUser(user));
		}
		// a_c keeps its first place but shows its latest value p4.
		assertEquals("[a_c p4, abc p2, ABC p3]", users(UserDbManager.getInstance(app).getAllUsers()));
		// The migrate cannot copy its template here; afterwards the singletons are dropped again
		// so the store is reopened from its file, which must still hold the same three rows.
		UserDbManager.migrateAndNotify(app, new Handler(Looper.getMainLooper()), 1);
		clearStatics(LocalDbHelper.class, "instance", "tempInstance");
		clearStatics(UserDbManager.class, "instance", "tempInstance", "dbHelper", "tempDbHelper");
		assertEquals("[a_c p4, abc p2, ABC p3]", users(UserDbManager.getInstance(app).getAllUsers()));
	}

	@Test
	public void caseXmlNeedsItsClosingMessageTag() {
		// All five attributes of fingertipCase come back through the getters, cuAccunt read by
		// getCuAccount.
		CaseMessage m = CaseXmlParser.parseCase("<Message><fingertipCase id=\"7\" caseNo=\"C-1\" cuAccunt=\"d_zhangsan\" cuName=\"张三\" cuCode=\"D001\"/></Message>");
		assertEquals("7 C-1 d_zhangsan 张三 D001", m.getId() + " " + m.getCaseNo() + " " + m.getCuAccount() + " " + m.getCuName() + " " + m.getCuCode());
		// Without the closing Message tag the parser gives null instead of a partial case.
		assertNull(CaseXmlParser.parseCase("<Message><fingertipCase id=\"7\"/>"));
	}

	@Test
	public void digestsAreLowerCaseHexMd5() {
		// md5Hex prints the 128-bit digest as 32 lower-case hex digits; Md5Util must give the same
		// string for the same input.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.md5Hex("abc"));
		assertEquals(DigestUtil.md5Hex("appstore"), Md5Util.md5("appstore"));
	}

	@Test
	public void cacheIsOffUntilGivenALifetime() {
		// expirySeconds is static and 0 here, and at 0 put keeps nothing get can return; with 60
		// the value comes back, and since every MemoryCache shares it, finally sets it back to 0.
		MemoryCache cache = new MemoryCache();
		cache.put("k", "v");
		assertNull(cache.get("k"));
		MemoryCache.expirySeconds = 60;
		try {
			cache.put("k", "v");
			assertEquals("v", cache.get("k"));
		} finally {
			MemoryCache.expirySeconds = 0;
		}
	}

	@Test
	public void crashHandlerHandsTheStackTraceToItsCallback() throws Exception {
		List<String> crashes = new ArrayList<String>();
		// The callback gets an array whose first element is the crash text, starting with the
		// exception's class and message.
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication(), s -> crashes.add(s[0]));
		Thread t = new Thread(() -> {
			throw new IllegalStateException("worker broke");
		});
		// The handler is set on this thread only, so the process's default handler is left alone.
		t.setUncaughtExceptionHandler(CrashHandler.getInstance());
		t.start();
		// The uncaught handler runs on the worker before it ends, so after join the callback has
		// already run.
		t.join();
		assertTrue(crashes.get(0).startsWith("java.lang.IllegalStateException: worker broke"));
	}

	@Test
	public void appendToFileAddsTheGivenBytes() throws Exception {
		// Only the first count bytes are written: 3 of abcdef gives abc, and the second call
		// appends xyz instead of overwriting, giving abcxyz at the root of external storage.
		StoragePaths.appendToFile("abcdef".getBytes(), 3, "pushlibs.bin");
		StoragePaths.appendToFile("xyz".getBytes(), 3, "pushlibs.bin");
		assertEquals("abcxyz", read(new File(Environment.getExternalStorageDirectory(), "pushlibs.bin")));
	}

	// ---- helpers ----

	/** A bean that cannot be serialised: its write fails. */
	public static class Unwritable extends BaseObj {
		/**
		 * Object is not Serializable, so serialising this bean fails on this field.
		 */
		Object lock = new Object();
	}

	private static UserModel user(String no, AppModel... apps) {
		UserModel user = new UserModel();
		user.setUserNo(no);
		user.setAppList(Arrays.asList(apps));
		return user;
	}

	/**
	 * Name and package are the same string and the version is always 1.0; status and URL may be
	 * null to test missing values.
	 */
	private static AppModel app(String pkg, String status, String url) {
		AppModel app = new AppModel();
		app.setAppName(pkg);
		app.setAppPackageName(pkg);
		app.setVersionName("1.0");
		app.setInstallStatus(status);
		app.setDownloadUrl(url);
		return app;
	}

	/** A path a class fixed when it was loaded (the external storage of whichever test loaded it first). */
	private static String staticPath(Class<?> cls, String field) throws Exception {
		// setAccessible opens private fields, and get(null) reads the static value.
		java.lang.reflect.Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		return (String) f.get(null);
	}

	/** Drops the singletons a class keeps, as a new process would start without them. */
	private static void clearStatics(Class<?> cls, String... fields) throws Exception {
		for (String field : fields) {
			java.lang.reflect.Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			// Setting null works only for fields that are neither final nor primitive.
			f.set(null, null);
		}
	}

	/**
	 * Prints each row as its username and catalogKey value, so a result reads [a_c p4, abc p2, ABC
	 * p3].
	 */
	private static String users(List<HashMap<String, String>> rows) {
		List<String> out = new ArrayList<String>();
		for (HashMap<String, String> row : rows) {
			out.add(row.get("username") + " " + row.get(Constants.catalogKey));
		}
		return out.toString();
	}

	private static String read(File f) throws Exception {
		// Decoded as UTF-8 so the non-ASCII audit text compares correctly.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end; each pass copies only the n bytes read, as the last read may
		// fill only part of the buffer.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
