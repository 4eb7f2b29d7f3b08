/*
 * Launches the app through its manifest launcher entry on a clean Robolectric install and follows
 * the first screen change. It expects the splash screen to hand over to the login screen with both
 * credential fields laid out.
 */
package com.cydavia.ease.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cpic.appstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher of a fresh install routes to password login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void freshInstallOpensLoginWithUserAndPasswordFields() {
		Context app = RuntimeEnvironment.getApplication();
		// Resolving the launcher, instead of naming the splash class, also checks the manifest's
		// launcher entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Screens.start(launch);
		assertTrue(splash instanceof ActivityCpicSplash);
		Activity login = Screens.next(splash);
		assertEquals(Login.class, login.getClass());
		assertNotNull(login.findViewById(R.id.email));
		assertNotNull(login.findViewById(R.id.password));
	}
}
