package belletec.frame.act;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide stack of open activities. Each activity is pushed with a flag (0 = none); popping with a
 * flag finishes the activity and every other one pushed with that flag.
 */
public class ActivityStack {
	private static ActivityStack instance;

	private final List<Activity> activities = new ArrayList<Activity>();
	private final List<Integer> flags = new ArrayList<Integer>();

	public static synchronized ActivityStack instance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity act, int flag) {
		activities.add(act);
		flags.add(flag);
	}

	/** Removes the activity from the stack and finishes it. */
	public synchronized void popActivity(Activity act) {
		int i = activities.indexOf(act);
		if (i >= 0) {
			activities.remove(i);
			flags.remove(i);
		}
		act.finish();
	}

	/** Finishes the activity and every activity pushed with the given flag, removing them all. */
	public synchronized void popActivity(Activity act, int flag) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (flags.get(i) == flag && activities.get(i) != act) {
				activities.remove(i).finish();
				flags.remove(i);
			}
		}
		popActivity(act);
	}
}
