// Stands in for Apache Cordova's LOG (customised 3.x engine): log calls passed on to android.util.Log.
package org.apache.cordova;

import android.util.Log;

public class LOG {

	/**
	 * Always logs, unlike Cordova's LOG, which drops messages below its set log level.
	 */
	public static void d(String tag, String s) {
		Log.d(tag, s);
	}

	public static void e(String tag, String s) {
		Log.e(tag, s);
	}

	public static void e(String tag, String s, Throwable e) {
		Log.e(tag, s, e);
	}

	public static void e(String tag, String s, Object... args) {
		Log.e(tag, String.format(s, args));
	}

	public static void w(String tag, String s, Throwable e) {
		Log.w(tag, s, e);
	}
}
