package com.cydavia.ease.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import android.app.Activity;
import android.widget.EditText;

import com.cpic.appstore.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import unnamed.AppFacade;
import unnamed.LocalDataStore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The sign-in jobs from their starts against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	public void s1ForcedUpdateShowsDialogAndStartsInstaller() {
		Screens.server().setLatestVersion("1.1", true);
		try {
			Application app = RuntimeEnvironment.getApplication();
			Screens.next(Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
			assertTrue(Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "发现新版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(Screens.await(() -> {
				Intent i = shadowOf(app).peekNextStartedActivity();
				return i != null && Intent.ACTION_VIEW.equals(i.getAction());
			}));
			Intent install = shadowOf(app).getNextStartedActivity();
			System.out.println("S1: " + install + " " + install.getData());
			assertEquals("application/vnd.android.package-archive", install.getType());
		} finally {
			Screens.server().setLatestVersion("1.1", false);
		}
	}

	/** The launcher's route to password login, once the version check has answered. */
	static Login openLogin() {
		Application app = RuntimeEnvironment.getApplication();
		Login login = (Login) Screens.next(Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		assertTrue(Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		return login;
	}

	static void signIn(Login login, String user, String password) {
		((EditText) login.findViewById(R.id.email)).setText(user);
		EditText field = (EditText) login.findViewById(R.id.password);
		field.setText(password);
		shadowOf(login).setCurrentFocus(field);
		login.findViewById(R.id.cpic_login_btn).performClick();
	}

	@Test
	public void s2PasswordLoginStoresSessionAndOpensGestureCreation() {
		Login login = openLogin();
		signIn(login, "d_zhangsan", "Pass@2024");
		assertTrue(Screens.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		Activity next = Screens.next(login);
		System.out.println("S2: " + Screens.describe(next));
		assertEquals(CreateGesturePasswordActivity.class, next.getClass());
		assertTrue(AppFacade.getInstance().isLoggedIn());
		String token = LocalDataStore.getLoginValue(login, "sessionToken");
		assertEquals("d_zhangsan", Screens.server().sessions().get(token));
		assertEquals("d_zhangsan", LocalDataStore.getUserName(login));
		System.out.println("S2 p13: " + LocalDataStore.getLoginValue(login, "p13info") + " binds " + Screens.server().pushBinds() + Screens.server().pushEvents());
	}
}
