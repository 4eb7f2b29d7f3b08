/*
 * Robolectric tests of the paths sign-in can fail on against StandInServer: login errors shown in
 * dialogs, every refusal the change-password screen toasts, the remember-me expiry window, a P13
 * account with short info, a log upload that must skip a stale archive, and keep-alive ticks that
 * survive an outage. Each test drives screens through SignInTest's helpers and Screens, waits with
 * Screens.await before it asserts, and checks effects on the server through the records
 * StandInServer keeps.
 */
package com.cydavia.ease.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import belletec.libraries.log.LogFile;

import com.cpic.appstore.R;
import com.cpic.standin.StandInServer;
import com.cydavia.ease.appcatalog.shared.utils.ServerPing;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppFacade;
import unnamed.LocalDataStore;

/** The rules and error paths sign-in rests on: login errors, P13 password rules, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {

	/** Signs in on the login screen, awaits the error dialog with the message and taps OK. */
	private static void loginError(Login login, String user, String password, String message) {
		// The caller's login screen is reused, so the errors are tried one after another on the
		// same screen.
		SignInTest.signIn(login, user, password);
		// The expected message doubles as the failure text, so a timeout names the error that was
		// awaited.
		assertTrue(message, Screens.await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// isShowing is needed because the latest dialog can be one an earlier call already
			// dismissed, which would still hold an old message.
			return dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		}));
		// Tapping OK dismisses the dialog, so the next call waits for a new dialog rather than
		// matching this one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** One login screen: each error shows its own text; an expired password opens the change. */
	@Test
	public void loginErrorsShowTheirMessagesAndExpiredPasswordOpensChange() {
		Login login = SignInTest.openLogin();
		loginError(login, "", "x", "用户名不能为空");
		loginError(login, "wangwu", "", "密码不能为空");
		loginError(login, "wangwu", "Wrong@2024", "用户名或密码错误，请重新输入");
		// This account's password is expired on the server. Once OK is tapped, the change-password
		// screen is started instead of a session.
		loginError(login, "d_lisi", "Old@2023x", "密码已过期，请修改密码");
		assertTrue(Screens.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		Intent change = shadowOf(login).getNextStartedActivity();
		assertEquals(P13PasswordActivity.class.getName(), change.getComponent().getClassName());
		// The login path passes channel 1, unlike the channel 2 the other tests use when they
		// launch the screen directly.
		assertEquals(1, change.getIntExtra("channel", 0));
		assertEquals("d_lisi", change.getStringExtra("username"));
		// An expired password leaves the facade logged out.
		assertFalse(AppFacade.getInstance().isLoggedIn());
	}

	@Test
	public void changePasswordRefusesBadInputBeforeAndAfterTheServer() {
		// The server is started before the screen, so the rows that reach it find one running.
		Screens.server();
		Application app = RuntimeEnvironment.getApplication();
		P13PasswordActivity screen = Screens.launch(P13PasswordActivity.class,
				new Intent(app, P13PasswordActivity.class).putExtra("channel", 2));
		// Each row holds the username, old password, new password, repeat and the expected toast.
		// Empty fields, a mismatch, a space and weak new passwords are refused by the screen's own
		// strings; the last three rows send a valid-looking change whose account or old password
		// the server refuses.
		String[][] cases = {
				{ "", "Pass@2024", "New@2024x", "New@2024x", app.getString(R.string.p13_user_is_null) },
				{ "d_zhangsan", "", "New@2024x", "New@2024x", app.getString(R.string.p13_old_password_is_null) },
				{ "d_zhangsan", "Pass@2024", "", "New@2024x", app.getString(R.string.p13_new_password_is_null) },
				{ "d_zhangsan", "Pass@2024", "New@2024x", "", app.getString(R.string.p13_again_password_is_null) },
				{ "d_zhangsan", "Pass@2024", "New@2024x", "New@2024y", app.getString(R.string.p13_two_password_not_match) },
				{ "d_zhangsan", "Pass@2024", "New 2024x", "New 2024x", app.getString(R.string.p13_newpwd_space_error) },
				{ "d_zhangsan", "Pass@2024", "Newpassword", "Newpassword", app.getString(R.string.p13_other_error) },
				{ "d_zhangsan", "Pass@2024", "N@1x", "N@1x", app.getString(R.string.p13_other_error) },
				{ "wangwu", "Wang@2024", "New@2024x", "New@2024x", "您无权修改此密码" },
				{ "d_zhangsan", "Wrong@2024", "New@2024x", "New@2024x", app.getString(R.string.p13_oldpwd_error) },
				{ "d_nobody", "Pass@2024", "New@2024x", "New@2024x", app.getString(R.string.p13_user_not_exsit) } };
		for (String[] c : cases) {
			// The reset clears the previous row's toast, so await only sees the toast this
			// submission produces.
			ShadowToast.reset();
			SignInTest.submit(screen, c[0], c[1], c[2], c[3]);
			// The username and new password label the failure, telling which row timed out.
			assertTrue(c[0] + "/" + c[2], Screens.await(() -> ShadowToast.getTextOfLatestToast() != null));
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// No refusal finished the screen, so all the rows ran on the same instance.
		assertFalse(screen.isFinishing());
		// The server still holds the original password, so no refused row changed it.
		assertEquals("Pass@2024", Screens.server().password("d_zhangsan"));
	}

	@Test
	public void rememberMeExpiresTwelveHoursAfterLoginAndAutoLoginThenLogsOut() {
		Screens.server();
		Application app = RuntimeEnvironment.getApplication();
		AppFacade facade = AppFacade.getInstance();
		// hour is 3,600,000 ms. The login times below are set back from the app's current date.
		long now = LocalDataStore.getCurrentDate().getTime(), hour = 3600 * 1000L;
		// A login eleven hours back is still inside the twelve-hour remember-me window.
		assertTrue(facade.doLogin(app, "wangwu", "Wang@2024", "", false, now - 11 * hour, "dev", "com.cpic.appstore", "1.0", "sig"));
		assertFalse(facade.isRememberMeExpired());
		// Logging in again with a time thirteen hours back moves past the window, so it reads as
		// expired.
		assertTrue(facade.doLogin(app, "wangwu", "Wang@2024", "", false, now - 13 * hour, "dev", "com.cpic.appstore", "1.0", "sig"));
		assertTrue(facade.isRememberMeExpired());
		// autoLogin refuses an expired remember-me and leaves no session behind.
		assertFalse(facade.autoLogin(app, "wangwu", "Wang@2024", "", "dev", "com.cpic.appstore", "1.0", "sig"));
		assertFalse(facade.isLoggedIn());
	}

	/** A P13 user whose p13info holds only its first fields gets past the login screen. */
	@Test
	public void p13UserWithShortInfoSignsIn() {
		Login login = SignInTest.openLogin();
		SignInTest.signIn(login, "d_zhaoliu", "Zhao@2024");
		assertTrue(Screens.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		// Login finishing shows that sign-in moved on past the login screen.
		assertTrue(login.isFinishing());
	}

	@Test
	public void logUploadLeavesOutTheArchiveAFailedUploadLeft() throws Exception {
		StandInServer server = Screens.server();
		// LogFile writes to external storage, so it has to read as mounted for the log line and
		// the archive to exist.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LogFile.log("SignInRulesTest", "upload", "a log line");
		Login login = SignInTest.openLogin();
		// The name is the one the upload itself builds. Writing it first leaves the kind of
		// archive an earlier failed upload would leave.
		String name = "log_Android_" + LocalDataStore.getUserName(login) + ".zip";
		Files.write(new File(LogFile.getLogDir(), name).toPath(), "an earlier archive".getBytes());
		login.findViewById(R.id.logo_tb).performLongClick();
		assertTrue(Screens.await(() -> "日志上传成功".equals(ShadowToast.getTextOfLatestToast())));
		// The last upload recorded is the one the long press just made.
		StandInServer.Upload up = server.uploads().get(server.uploads().size() - 1);
		assertEquals(name, up.fileName);
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(up.data));
		int entries = 0;
		// entries is only incremented in the update step after an entry's check, so it counts
		// every entry that was checked.
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry(), entries++) {
			assertFalse(e.getName(), e.getName().endsWith(".zip"));
		}
		// A non-empty archive shows the loop checked real entries and did not pass on an empty
		// zip.
		assertTrue(entries > 0);
	}

	/** A keep-alive tick that meets the server down does not end the ticks: after a new login they go on. */
	@Test
	public void keepAliveTicksGoOnAfterOneFails() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppFacade facade = AppFacade.getInstance();
		Screens.server();
		long now = LocalDataStore.getCurrentDate().getTime();
		// This login starts ServerPing, whose intent is taken on the next line.
		assertTrue(facade.doLogin(app, "wangwu", "Wang@2024", "", true, now, "dev", "com.cpic.appstore", "1.0", "sig"));
		Intent ping = shadowOf(app).getNextStartedService();
		assertEquals(ServerPing.class.getName(), ping.getComponent().getClassName());
		// The tick frequency extra is set to 1 before the service's first start, id 1.
		ServiceController<ServerPing> service = Robolectric.buildService(ServerPing.class, ping.putExtra("retainerTickFreq", 1L))
				.create().startCommand(0, 1);
		try {
			// serverDown removes the property as well, so the ticks in the pause that follows meet
			// no server.
			Screens.serverDown();
			Thread.sleep(2500);
			// This starts a fresh server with its own records, so a keep-alive it records can only
			// come from a tick after the outage.
			Screens.server();
			// Signing in against the new server starts a new ServerPing intent.
			assertTrue(facade.doLogin(app, "wangwu", "Wang@2024", "", true, now, "dev", "com.cpic.appstore", "1.0", "sig"));
			// The new intent goes to the same service instance as start id 2, so the ticks that
			// follow come from the service that saw the failure.
			service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
			assertTrue(Screens.await(() -> Screens.server().keepAlives().contains("wangwu")));
		} finally {
			// Destroying the service stops its ticks, so they don't run on into later tests.
			service.destroy();
		}
	}
}
