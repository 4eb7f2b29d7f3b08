/*
 * Runs the app from its manifest launcher intent and prints the screen it ends on. Screens.start
 * launches the launcher activity, the loop follows each activity it starts until none is started,
 * and once no dialog is showing the final screen is described. It asserts nothing.
 */
package com.cydavia.ease.appcatalog;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README: mvn -q test -Dtest=AppStart): the stand-in server, then the launcher activity
 * from the manifest, following the screens it opens, and the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Screens.server();
		Context app = RuntimeEnvironment.getApplication();
		Activity screen = Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Screens.next returns null once the current screen has started nothing, which ends the
		// walk.
		for (Activity next = Screens.next(screen); next != null; next = Screens.next(screen)) {
			screen = next;
		}
		Screens.await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		System.out.println(Screens.describe(screen));
	}
}
