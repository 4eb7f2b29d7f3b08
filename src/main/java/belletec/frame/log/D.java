/*
 * Static logging front end: each level method writes to Logcat when IS_LOG is true, and also
 * appends to the daily file through L.log when IS_LOG_FILE is true as well. Overloads without a
 * tag use TAG. The toast methods need the application context stored by init and skip silently
 * before it.
 */
package belletec.frame.log;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class D {
	/**
	 * Set by init; both toast methods do nothing while it is null.
	 */
	private static Context context = null;
	/**
	 * 日志输出默认tag
	 */
	public static final String TAG = "belletec";
	/**
	 * 是否输出到控制台
	 */
	public static boolean IS_LOG = true;
	/**
	 * 是否输出到LOG文件
	 */
	public static boolean IS_LOG_FILE = false;

	public static void init(Context context) {
		// Turns console logging back on, even if IS_LOG was set to false earlier.
		IS_LOG = true;

		// Keeps the application context, so the stored context outlives any single Activity that
		// is passed in.
		D.context = context.getApplicationContext();
	}

	public static void d(String msg) {
		// File logging is nested under this check, so IS_LOG_FILE has no effect when IS_LOG is
		// false.
		if (IS_LOG) {
			Log.d(TAG, msg);
			if (IS_LOG_FILE) {
				// The level word, here "debug", becomes the second column of the file line.
				L.log("debug", TAG, msg);
			}
		}
	}

	public static void d(String tag, String msg) {
		if (IS_LOG) {
			Log.d(tag, msg);
			if (IS_LOG_FILE) {
				L.log("debug", tag, msg);
			}
		}
	}

	public static void i(String msg) {
		if (IS_LOG) {
			Log.i(TAG, msg);
			if (IS_LOG_FILE) {
				L.log("info", TAG, msg);
			}
		}
	}

	public static void i(String tag, String msg) {
		if (IS_LOG) {
			Log.i(tag, msg);
			if (IS_LOG_FILE) {
				L.log("info", tag, msg);
			}
		}
	}

	public static void v(String msg) {
		if (IS_LOG) {
			Log.v(TAG, msg);
			if (IS_LOG_FILE) {
				L.log("verbose", TAG, msg);
			}
		}
	}

	public static void v(String tag, String msg) {
		if (IS_LOG) {
			Log.v(tag, msg);
			if (IS_LOG_FILE) {
				L.log("verbose", tag, msg);
			}
		}
	}

	public static void w(String msg) {
		if (IS_LOG) {
			Log.w(TAG, msg);
			if (IS_LOG_FILE) {
				L.log("warn", TAG, msg);
			}
		}
	}

	public static void w(String tag, String msg) {
		if (IS_LOG) {
			Log.w(tag, msg);
			if (IS_LOG_FILE) {
				L.log("warn", tag, msg);
			}
		}
	}

	public static void w(String msg, Throwable tr) {
		if (IS_LOG) {
			Log.w(TAG, msg, tr);
			if (IS_LOG_FILE) {
				// Throwable variants pass tr on, so L.log writes its stack trace below the message
				// line.
				L.log("warn", TAG, msg, tr);
			}
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (IS_LOG) {
			Log.w(tag, msg, tr);
			if (IS_LOG_FILE) {
				L.log("warn", tag, msg, tr);
			}
		}
	}

	public static void e(String msg) {
		if (IS_LOG) {
			Log.e(TAG, msg);
			if (IS_LOG_FILE) {
				L.log("error", TAG, msg);
			}
		}
	}

	public static void e(String tag, String msg) {
		if (IS_LOG) {
			Log.e(tag, msg);
			if (IS_LOG_FILE) {
				L.log("error", tag, msg);
			}
		}
	}

	public static void e(String msg, Throwable tr) {
		if (IS_LOG) {
			Log.e(TAG, msg, tr);
			if (IS_LOG_FILE) {
				L.log("error", TAG, msg, tr);
			}
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (IS_LOG) {
			Log.e(tag, msg, tr);
			if (IS_LOG_FILE) {
				L.log("error", tag, msg, tr);
			}
		}
	}

	public static void toast(CharSequence message) {
		// Shows a short toast only after init has stored a context.
		if (context != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	public static void toast(int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 线程休眠
	 * 
	 * @param ms
	 */
	public static void sleep(long ms) {
		// A zero or negative ms returns at once; an interrupt ends the sleep early and is only
		// printed.
		if (ms > 0) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}
}
