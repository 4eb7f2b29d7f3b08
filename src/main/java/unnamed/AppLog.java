/*
 * Routes tagged log text either to a rolling file logger or to Android Logcat, chosen by static
 * flags. When fileLogEnabled is set, debug and error text goes only to the file, so it is dropped
 * whenever the file logger or the date format is null.
 */
package unnamed;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppLog {

    private static boolean debugEnabled = true;
    private static boolean errorEnabled = true;
    private static boolean verboseEnabled = true;
    private static boolean infoEnabled = true;
    private static boolean fileLogEnabled = false;
    private static SimpleDateFormat dateFormat;
    private static RollingFileLogger fileLogger = null;

    private static void writeToFile(String tag, String content) {
        // Nothing is written unless both are set; the line becomes the formatted current date, the
        // tag and the text, separated by spaces.
        if (fileLogger != null && dateFormat != null) {

            String logString = String.format("%s %s %s", dateFormat.format(new Date()), tag, content);
            fileLogger.logLine(logString);
        }
    }

    private static void handleException(Exception e) {
        // With no file logger the exception is neither written nor printed, even with debug on.
        if (fileLogger != null) {
            if (fileLogEnabled) {
                fileLogger.logException(e);
            } else if (debugEnabled) {
                e.printStackTrace();
            }
        }
    }
	
	public static void debug(String tag, String text) {
        if (fileLogEnabled) writeToFile(tag, text);
        else if (debugEnabled) Log.d(tag, text);
    }

    public static void error(String tag, String text) {
        if (fileLogEnabled) writeToFile(tag, text);
        else Log.e(tag, text);
    }

    public static void logException(Exception e) {
        handleException(e);
    }

}
