/*
 * Shared helpers for the Robolectric sign-in tests. server() keeps one StandInServer running for
 * the whole JVM and stores its stop hook in the system properties, so a copy of this class in
 * another sandbox can find that server and stop it. launch, start and next drive activities the
 * way the app's own intents ask. await pumps the main looper until a condition holds, and describe
 * dumps a screen as text. Tests call server() before anything that reaches the network, and use
 * serverDown() then server() to cut the connection and bring it back.
 */
package com.cydavia.ease.appcatalog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cpic.standin.StandInServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helper: the stand-in server, following the screens the app opens, and reading a screen. */
public final class Screens {
	/**
	 * The server this copy of the class started; it counts as the running one only while stop is
	 * the hook stored under standin.stop.
	 */
	private static StandInServer server;
	/**
	 * The hook that stops server. The check below compares it by identity with the system property
	 * to tell whether this copy owns the running server.
	 */
	private static Runnable stop;

	private Screens() {
	}

	/**
	 * The stand-in server on app.conf's port. A sandbox of other settings has its own copy of these
	 * classes: the one whose server is not the running one (kept in the system properties) stops that
	 * server and starts its own.
	 */
	public static synchronized StandInServer server() {
		// A new server starts when this copy never started one, or when the property holds another
		// copy's hook or none at all after serverDown. A matching hook means the running server is
		// reused.
		if (stop == null || System.getProperties().get("standin.stop") != stop) {
			try {
				// The previous owner's server is stopped first so DEFAULT_PORT is free for the new
				// one.
				Object stopOld = System.getProperties().get("standin.stop");
				if (stopOld instanceof Runnable) {
					((Runnable) stopOld).run();
				}
				server = StandInServer.start(StandInServer.DEFAULT_PORT);
				stop = server::stop;
				// Publishing the hook lets a later call from any sandbox see this server as the
				// running one.
				System.getProperties().put("standin.stop", stop);
			} catch (Exception e) {
				// Start failures are wrapped unchecked, so tests need no throws clause just to
				// reach the server.
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** Stops the stand-in server, as a lost network would; the next server() starts a fresh one. */
	public static synchronized void serverDown() {
		// server() first makes sure one is running. Removing the property afterwards makes the
		// next server() see no matching hook and start a fresh server.
		server().stop();
		System.getProperties().remove("standin.stop");
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() runs the activity through creation and resume, so its views exist when it is
		// returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity an intent the app sent names, or returns null when none was sent. */
	public static Activity next(Activity from) {
		// getNextStartedActivity consumes the intent, so a second call sees the one after it. An
		// implicit intent, which has no component, yields null just as no intent does.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null || intent.getComponent() == null ? null : start(intent);
	}

	/** Starts the activity an explicit intent names. */
	public static Activity start(Intent intent) {
		try {
			// Only explicit intents work here. A named class that is not an Activity makes
			// asSubclass throw ClassCastException.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return launch(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper (and waits for background work) until the condition holds. */
	public static boolean await(BooleanSupplier condition) {
		// The budget is fifteen seconds of wall time, counted however many loop rounds it takes.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Idling runs the tasks posted to the main thread, including results that background
			// threads posted there.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// The short sleep lets background threads make progress between polls, giving
				// roughly 750 polls before the timeout.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait with false, the same result as a timeout.
				return false;
			}
		}
		return false;
	}

	/** The texts and fields on a screen, one view a line. */
	public static String describe(Activity activity) {
		// The first line is the activity's simple class name, for example Login.
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		describe(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// A view with no id gets an empty name, so its line reads "  text  : ...".
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			// For example, an empty email field with the hint User prints "  field email:
			// (User)".
			out.append(view instanceof EditText ? "  field " : "  text  ").append(id).append(": ")
					.append(text.getText());
			if (view instanceof EditText && text.getHint() != null) {
				out.append(" (").append(text.getHint()).append(')');
			}
			out.append('\n');
		}
		// This check is separate from the TextView one, so a view that is both is printed and its
		// children are walked too.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}

	/**
	 * ActivityAppList.onDestroy kills the process, which clears the list's statics; Robolectric keeps
	 * the process, so a test that opens the app list clears them first (else onResume meets the old
	 * pages' adapters before the new pager exists).
	 */
	public static void clearAppListProcess() {
		try {
			// getDeclaredField with setAccessible reaches the static list whatever its access. The
			// cast assumes the field holds a List.
			java.lang.reflect.Field adapters = ActivityAppList.class.getDeclaredField("adapters");
			adapters.setAccessible(true);
			((java.util.List<?>) adapters.get(null)).clear();
			// image loads a finished test left in flight would hold the same icons in a new test
			java.lang.reflect.Method glideTearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
			// tearDown is static, hence invoke(null), and setAccessible reaches it whatever its
			// access.
			glideTearDown.setAccessible(true);
			glideTearDown.invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// The list is reset after the adapters are cleared and Glide is torn down, so the next
		// launch builds the list from scratch.
		ActivityAppList.appList = null;
	}
}
