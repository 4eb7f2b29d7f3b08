/*
 * Base screen that stays registered with the shared ActivityStack2 from creation until
 * destruction.
 */
package com.cydavia.ease.appcatalog;

import android.app.Activity;
import android.os.Bundle;

import com.cydavia.ease.appcatalog.cpic.ActivityStack2;

/**
 * Base of the app's screens: keeps each open screen on ActivityStack2 so it can be closed from
 * there.
 */
public class ActivityBase extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushed after super.onCreate and removed before super.onDestroy, so a screen is on the
		// stack only between these two calls.
		ActivityStack2.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStack2.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public void closeActivity() {
		finish();
	}
}
