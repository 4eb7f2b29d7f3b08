/*
 * Holds one process-wide handler that, once given a callback through init, turns any uncaught
 * Throwable into stack-trace text, writes that text to the Cordova log and passes it to the
 * callback.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.cordova.LOG;

/**
 * 当抛出应用未捕获异常时，将消息返回给 CrashCallback
 **/
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public interface CrashCallback {
        void onCrash(String... str);
    }

    private static CrashHandler instance;
    private final String tag = CrashHandler.class.getSimpleName();
    Context context;
    private CrashCallback callback = null;

    private CrashHandler() {

    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        // The instance is created on the first call; the lock plus the second null check stop two
        // racing threads from each constructing one.
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    public void init(Context context, CrashCallback callback) {
        // Only the application context is kept, so an activity passed here is not held by the
        // singleton; a null context throws here.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String stacktrace = getStackTrace(ex);
        try {
            if (callback != null) {
                callback.onCrash(stacktrace);
            }
        } catch (Exception e) {}
    }

    private String getStackTrace(Throwable th) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        LOG.e(this.tag, Log.getStackTraceString(th));
        th.printStackTrace(printWriter);
        printWriter.close();
        return result.toString();
    }

}
