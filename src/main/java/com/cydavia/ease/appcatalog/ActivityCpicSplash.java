/*
 * Chooses the first real screen from the stored gesture settings, then finishes so the splash does
 * not stay in the back stack.
 */
package com.cydavia.ease.appcatalog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cydavia.ease.appcatalog.cpic.SettingsStore;
import com.cydavia.ease.appcatalog.utils.AppUtils;

/**
 * Launcher: loads the saved gesture, then opens gesture login when a gesture is set and enabled,
 * else password login.
 */
public class ActivityCpicSplash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.patternStore = new SettingsStore(this, "GESTURE").loadGesture();
		// Cleared before the check, so cells from an earlier load do not remain when the gesture
		// turns out to be off.
		AppUtils.patternCells.clear();
		// Both conditions must hold: a non-empty gesture and the flag "1".
		boolean gestureOn = !"".equals(AppUtils.patternStore.getGesture())
				&& "1".equals(AppUtils.patternStore.getGesturePassword());
		if (gestureOn) {
			AppUtils.loadPatternCells();
		}
		startActivity(new Intent(this, gestureOn ? LoginGesturePasswordActivity.class : Login.class));
		finish();
	}
}
