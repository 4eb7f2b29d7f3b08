/*
 * Lazily created singleton that keeps a static stack of activities, newest last, so callers can
 * finish every activity above a given class. pushActivity creates the stack on first use and so
 * must run before getTopActivity or removeActivity.
 */
package com.cydavia.ease.appcatalog.cpic;

import android.app.Activity;

import com.cydavia.ease.appcatalog.ActivityBase;

import java.util.Stack;

public class ActivityStack2 {

	private static Stack<Activity> activities;

	private static ActivityStack2 instance;

	private ActivityStack2() {}

	public static ActivityStack2 getInstance() {
		if (instance == null) {
			
			instance = new ActivityStack2();
		}

		return instance;
	}

	public void removeActivity(Activity act) {
		if (act != null) {
			activities.remove(act);
			finishActivity(act);
		}
	}

	private void finishActivity(Activity act) {
		if (act instanceof ActivityBase) {
			((ActivityBase) act).closeActivity();
		} else {
			act.finish();
		}
	}

	public Activity getTopActivity() {
		return (!activities.empty()) ? activities.lastElement() : null;
	}

	public void pushActivity(Activity act) {

		if (activities == null) {
			activities = new Stack<Activity>();
		}
		activities.add(act);
	}

	public void finishActivitiesUntil(Class<Activity> cls) {
		while (true) {
			Activity act = getTopActivity();
			// Stops when the stack is empty or the top activity's class is exactly cls, since
			// subclasses do not match. Each activity above it is removed and finished on the way
			// down.
			if (act == null || act.getClass().equals(cls))
				break;

			removeActivity(act);
		}
	}
}
