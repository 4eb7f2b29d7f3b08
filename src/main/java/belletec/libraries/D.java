/*
 * Routes android.util.Log calls through one static switch and adds short toasts and a sleep that
 * swallows interruption. Call init first: it ties IS_LOG to BuildConfig.DEBUG and keeps the
 * application context, and both toast methods do nothing until that context is set. Overloads
 * without a tag log under TAG, and those with a tag pass it through unchanged.
 */
package belletec.libraries;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 自定义的日志输出
 *
 */
public class D {
    public final static String TAG = "belletec";
    /**
     * Holds the application context, not the caller's, so this static reference does not keep an
     * Activity alive; it stays null until init runs.
     */
    private static Context context = null;

    // 日志输出的开关
    public static boolean IS_LOG = true;
    // 是否输出日志文件
    public static boolean IS_LOG_FILE = false;

    public static void init(Context context) {
        // Overwrites any value given to IS_LOG before init, so logging can only be switched
        // differently by assigning IS_LOG after this call.
        IS_LOG = BuildConfig.DEBUG;
        D.context = context.getApplicationContext();
    }

    public static void d(String msg) {
        if (IS_LOG) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (IS_LOG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        if (IS_LOG) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (IS_LOG) {
            Log.i(tag, msg);
        }
    }

    public static void v(String msg) {
        if (IS_LOG) {
            Log.v(TAG, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (IS_LOG) {
            Log.v(tag, msg);
        }
    }

    public static void w(String msg) {
        if (IS_LOG) {
            Log.w(TAG, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (IS_LOG) {
            Log.w(tag, msg);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (IS_LOG) {
            Log.w(TAG, msg, tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (IS_LOG) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String msg) {
        if (IS_LOG) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (IS_LOG) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (IS_LOG) {
            Log.e(TAG, msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (IS_LOG) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * 弹出信息提示
     */
    public static void toast(CharSequence text) {
        // Before init the toast is dropped without any error.
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 弹出信息提示
     */
    public static void toast(int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 安全的sleep
     */
    public static void sleep(long millis) {
        // Zero or negative durations return at once without calling Thread.sleep.
        if (millis > 0) {
            try {
                // An interruption ends the sleep early and is discarded, so the thread's interrupt
                // flag stays cleared and the caller cannot tell the wait was cut short.
                Thread.sleep(millis);
            } catch (InterruptedException e) {
            }
        }
    }

}
