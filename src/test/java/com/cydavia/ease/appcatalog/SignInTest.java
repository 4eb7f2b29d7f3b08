/*
 * Robolectric tests of the app's sign-in flows from the launcher onward against StandInServer: a
 * forced update handed to the installer, password login with and without the gesture step,
 * password change, log upload from two screens, exit and double-back exit, and keep-alive with
 * re-login on screen-on. Its static helpers openLogin, signIn, submit and acceptForcedUpdate are
 * shared with SignInRulesTest. The server is one per JVM, so tests that change its state, such as
 * the latest version or a password, put it back before they end.
 */
package com.cydavia.ease.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import belletec.libraries.log.LogFile;

import com.cpic.appstore.R;
import com.cpic.standin.StandInServer;
import com.cydavia.ease.appcatalog.cpic.SettingsStore;
import com.cydavia.ease.appcatalog.shared.utils.ServerPing;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.example.mysdk.PushService;

import java.io.File;
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppFacade;
import unnamed.LocalDataStore;

/** Sign-in, the update check, password change, log upload, exit and keep-alive, from their starts against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/** The launcher's route to password login, once the version check has answered. */
	static Login openLogin() {
		// The server has to be up before the launcher's version check runs.
		Screens.server();
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent starts the launcher activity, and next follows the intent it sends,
		// which is expected to be Login.
		Login login = (Login) Screens.next(Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		// The latest dialog is the version-check one, and login is only usable once it has closed.
		assertTrue(Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		return login;
	}

	static void signIn(Login login, String user, String password) {
		((EditText) login.findViewById(R.id.email)).setText(user);
		EditText field = (EditText) login.findViewById(R.id.password);
		field.setText(password);
		// Focusing the password field leaves the screen with a current focus, as a user typing
		// would.
		shadowOf(login).setCurrentFocus(field);
		login.findViewById(R.id.cpic_login_btn).performClick();
	}

	/** Fills the change-password screen and submits it. */
	static void submit(P13PasswordActivity screen, String user, String old, String pwd, String again) {
		((EditText) screen.findViewById(R.id.p13_input_name)).setText(user);
		((EditText) screen.findViewById(R.id.p13_old_password)).setText(old);
		((EditText) screen.findViewById(R.id.p13_new_password)).setText(pwd);
		((EditText) screen.findViewById(R.id.p13_new_password_again)).setText(again);
		// The submit button sends the four fields to the screen's checks and, when they pass, on
		// to the server.
		screen.findViewById(R.id.p13_password_next).performClick();
	}

	/** Awaits the forced-update dialog, checks its text, taps its button: the downloaded APK is handed to the installer. */
	static void acceptForcedUpdate() {
		Application app = RuntimeEnvironment.getApplication();
		// The wait is on the title, since earlier dialogs from the same test can still be the
		// latest one.
		assertTrue(Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本修复了登录问题", String.valueOf(shadowOf(update).getMessage()));
		// The positive button starts the download. The installer intent appears only after it
		// completes.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.await(() -> {
			// peek leaves the intent in place, so it can be taken once the ACTION_VIEW one
			// arrives.
			Intent i = shadowOf(app).peekNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		}));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Equal lengths between the served APK and the downloaded file show the whole file
		// arrived.
		assertEquals(new File("stubs/server/data/apk/appstore-1.1.apk").length(), new File(install.getData().getPath()).length());
	}

	@Test
	public void forcedUpdateShowsDialogAndStartsInstaller() {
		// The server is shared, so forced 1.1 is switched back off in finally to keep the version
		// check from blocking other tests.
		Screens.server().setLatestVersion("1.1", true);
		try {
			Application app = RuntimeEnvironment.getApplication();
			Screens.next(Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
			acceptForcedUpdate();
		} finally {
			Screens.server().setLatestVersion("1.1", false);
		}
	}

	@Test
	public void passwordLoginStoresSessionThenOpensGestureCreationOrAppList() {
		Login login = openLogin();
		signIn(login, "d_zhangsan", "Pass@2024");
		assertTrue(Screens.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		// The gesture is on at this point, so login leads to creating one.
		assertEquals(CreateGesturePasswordActivity.class, Screens.next(login).getClass());
		assertTrue(AppFacade.getInstance().isLoggedIn());
		// sessions maps tokens to users. The token stored locally has to be one the server issued
		// for this account.
		assertEquals("d_zhangsan", Screens.server().sessions().get(LocalDataStore.getLoginValue(login, "sessionToken")));
		assertEquals("d_zhangsan", LocalDataStore.getUserName(login));

		// the same user again, with the gesture switched off, goes straight to the app list
		AppUtils.patternStore.setGesturePassword("0");
		new SettingsStore(login, "GESTURE").saveGesture(AppUtils.patternStore);
		Login again = openLogin();
		signIn(again, "d_zhangsan", "Pass@2024");
		assertTrue(Screens.await(() -> shadowOf(again).peekNextStartedActivity() != null));
		Intent list = shadowOf(again).getNextStartedActivity();
		assertEquals(ActivityAppList.class.getName(), list.getComponent().getClassName());
		// The app list receives the signed-in username as an extra.
		assertEquals("d_zhangsan", list.getStringExtra("username"));
	}

	@Test
	public void changePasswordFromLoginScreen() {
		StandInServer server = Screens.server();
		Login login = openLogin();
		// The change-password link starts P13PasswordActivity, which next then launches.
		login.findViewById(R.id.change_p13_password).performClick();
		P13PasswordActivity screen = (P13PasswordActivity) Screens.next(login);
		submit(screen, "d_zhangsan", "Pass@2024", "New@2024x", "New@2024x");
		assertTrue(Screens.await(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast())));
		// A successful change finishes the screen.
		assertTrue(screen.isFinishing());
		assertEquals("New@2024x", server.password("d_zhangsan"));
		// The password is changed back through a direct launch with channel 2, so later tests can
		// sign in with the known one.
		Intent intent = new Intent(login, P13PasswordActivity.class).putExtra("channel", 2);
		submit(Screens.launch(P13PasswordActivity.class, intent), "d_zhangsan", "New@2024x", "Pass@2024", "Pass@2024");
		assertTrue(Screens.await(() -> "Pass@2024".equals(server.password("d_zhangsan"))));
	}

	@Test
	public void logoLongPressAndSettingsFeedbackUploadZippedLogs() {
		StandInServer server = Screens.server();
		Application app = RuntimeEnvironment.getApplication();
		// Mounted storage lets LogFile write the line that the uploads zip.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LogFile.log("SignInTest", "feedback", "a log line");
		Login login = openLogin();
		login.findViewById(R.id.logo_tb).performLongClick();
		assertTrue(Screens.await(() -> "日志上传成功".equals(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
		// The toast was reset first, so this wait only passes on the settings screen's own upload.
		Screens.launch(SettingActivity.class, new Intent(app, SettingActivity.class)).findViewById(R.id.errorFeedback).performClick();
		assertTrue(Screens.await(() -> "日志上传成功".equals(ShadowToast.getTextOfLatestToast())));
		StandInServer.Upload up = server.uploads().get(server.uploads().size() - 1);
		// Uploads carry a subDir form field, which the server records with the file.
		assertEquals("mamcxlog", up.fields.get("subDir"));
		// Over 100 bytes shows a real zip was sent, not an empty file.
		assertTrue(up.fileName.startsWith("log_Android_") && up.data.length > 100);
	}

	@Test
	public void exitUnbindsPushClearsSessionAndCloses() {
		StandInServer server = Screens.server();
		Application app = RuntimeEnvironment.getApplication();
		// pushEvents accumulates across tests, so only events after this count are checked.
		int events = server.pushEvents().size();
		signIn(openLogin(), "d_zhangsan", "Pass@2024");
		// Sign-in binds the push channel, and the exit below has to unbind it.
		assertTrue(Screens.await(() -> server.pushEvents().subList(events, server.pushEvents().size()).contains("bind ORG01|L0001")));
		AtomicInteger exits = new AtomicInteger();
		// The manager counts each System.exit and throws, so the JVM keeps running. The empty
		// checkPermission allows everything else, so only exit is affected.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.incrementAndGet();
				throw new SecurityException("exit");
			}
		});
		try {
			SettingActivity settings = Screens.launch(SettingActivity.class, new Intent(app, SettingActivity.class));
			settings.findViewById(R.id.exit_tv).performClick();
			// The exit asks for confirmation, and the positive button confirms it.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(Screens.await(() -> exits.get() == 1));
			assertTrue(server.pushEvents().subList(events, server.pushEvents().size()).contains("unbind ORG01|L0001"));
			assertFalse(AppFacade.getInstance().isLoggedIn());
			// Exit leaves an empty login value for the account.
			assertEquals("", LocalDataStore.getLoginValue(app, "d_zhangsan"));
			assertTrue(settings.isFinishing());

			Login login = openLogin();
			KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			login.dispatchKeyEvent(back);
			// The first back press only warns with a toast.
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			try {
				// The second back press calls exit, and the SecurityException thrown by checkExit
				// can come back out of dispatchKeyEvent.
				login.dispatchKeyEvent(back);
			} catch (SecurityException e) {
				// the exit, stopped
			}
			// A count of two shows the second back press reached exit.
			assertTrue(Screens.await(() -> exits.get() == 2));
		} finally {
			// Clearing the manager lets later code exit normally, and dropping the push listener
			// keeps callbacks from reaching later tests.
			System.setSecurityManager(null);
			PushService.getInstance(app).setListener(null);
		}
	}

	@Test
	public void keepAliveTicksAndScreenOnLogsInAgain() {
		Application app = RuntimeEnvironment.getApplication();
		Login login = openLogin();
		// The keep-alive records persist on the shared server, so the count before login is the
		// baseline.
		int ticks = Collections.frequency(Screens.server().keepAlives(), "wangwu");
		((CheckBox) login.findViewById(R.id.remember_me)).setChecked(true);
		signIn(login, "wangwu", "Wang@2024");
		assertTrue(Screens.await(() -> shadowOf(app).peekNextStartedService() != null));
		Intent ping = shadowOf(app).getNextStartedService();
		// A tick frequency of 1 is set before the service's first start, id 1.
		ping.putExtra("retainerTickFreq", 1L);
		ServiceController<ServerPing> service = Robolectric.buildService(ServerPing.class, ping).create().startCommand(0, 1);
		try {
			// Ticks counted above the baseline show the service reached the server.
			assertTrue(Screens.await(() -> Collections.frequency(Screens.server().keepAlives(), "wangwu") > ticks));
			// The token from before the screen-on broadcast, so a re-login shows up as a different
			// value.
			String token = LocalDataStore.getLoginValue(app, "sessionToken");
			// the device reports the app's own task, as getRunningTasks does on Android 5+
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = new ComponentName(app, Login.class);
			// getRunningTasks on the shadow now reports the app's own task at the top.
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
			// Screen-on with the app on top starts the service again, and that new intent is taken
			// below.
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			assertTrue(Screens.await(() -> shadowOf(app).peekNextStartedService() != null));
			// The new intent goes to the same service instance as start id 2.
			service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
			// A changed token shows the app logged in again.
			assertTrue(Screens.await(() -> !token.equals(LocalDataStore.getLoginValue(app, "sessionToken"))));
			// The new token has to be a session the server holds for the same account.
			assertEquals("wangwu", Screens.server().sessions().get(LocalDataStore.getLoginValue(app, "sessionToken")));
		} finally {
			// Destroying the service stops its ticks before the next test.
			service.destroy();
		}
	}
}
