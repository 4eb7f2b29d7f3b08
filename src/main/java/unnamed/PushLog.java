/*
 * log writes at info level under one fixed tag. timestamp formats epoch milliseconds in the
 * default time zone with US digits. A fresh formatter per call avoids sharing SimpleDateFormat,
 * which is not thread-safe.
 */
package unnamed;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log of the push SDK (com.example.mysdk): status lines go to logcat, each prefixed by a timestamp.
 */
public class PushLog {

    private static final String TAG = "MySdk";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static String timestamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
