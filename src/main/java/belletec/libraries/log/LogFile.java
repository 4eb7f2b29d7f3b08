/*
 * Appends timestamped, tab-separated lines to a per-day text file in a directory on external
 * storage, using only static state. init must run first: until it sets the directory, doLog drops
 * every message without error. log builds the line and hands it to doLog, which opens that day's
 * file in append mode, writes one line and closes it again on each call. logMulti splits text on
 * newlines and logs each non-empty piece. When a day's file is first created, clear deletes every
 * file in the directory except those ending with today's or yesterday's date.
 */
package belletec.libraries.log;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class LogFile {
	/**
	 * log host path
	 */
	private static String LOG_DIR = null;
	/**
	 * log base name
	 */
	private static String logName;
	/**
	 * timestamp format for log lines
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Stores the name as given; a null or empty name becomes "log" only when getLogName is next
	 * read.
	 */
	public static void logName(String logName) {
		LogFile.logName = logName;
	}

	/**
	 * get log file base name
	 */
	public static String getLogName() {
		if (logName == null || logName.equals("")) {
			logName = "log";
		}
		return logName;
	}

	/**
	 * whether is init
	 */
	private static boolean isInit() {
		if (LOG_DIR == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * get current day's log file path
	 */
	private static String getLogPath() {
		// The directory is recreated on each call in case it was removed; base name app gives
		// app_Android_ followed by the yyyy-MM-dd date and .txt.
		File file = new File(LOG_DIR);
		file.mkdirs();
		String fileName = getLogName() + "_Android_"
				+ new SimpleDateFormat("yyyy-MM-dd").format(new Date(System
						.currentTimeMillis())) + ".txt";
		// No separator is added here because init leaves one at the end of LOG_DIR.
		return LOG_DIR + fileName;
	}

	/**
	 * get current time
	 */
	private static String getTimeString() {
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * initialize
	 * 
	 */
	public static void init(String dir) {
		// The trailing separator is required by getLogPath, which appends the file name directly.
		LOG_DIR = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + dir + File.separator;
		File dirFile = new File(LOG_DIR);
		dirFile.mkdirs();
	}

	/**
	 * output log
	 * 
	 * @param tag
	 * @param position
	 * @param msg
	 */
	public static void log(String tag, String position, String msg) {
		msg = getTimeString() + "\t" + tag + "\t" + position + "\t" + msg;
		doLog(msg);
	}

	/**
	 * multi line output
	 * 
	 * @param tag
	 * @param position
	 * @param msg
	 */
	public static void logMulti(String tag, String position, String msg) {
		// Each piece gets its own timestamp; empty pieces, such as the one between two consecutive
		// newlines, are skipped.
		String[] lines = msg.split("\n");
		for (String s : lines) {
			if (s != null && !s.equals("")) {
				log(tag, position, s);
			}
		}
	}

	/**
	 * do log
	 * 
	 * @param msg
	 */
	private static void doLog(String msg) {
		if (isInit()) {
			FileWriter fw = null;
			BufferedWriter bw = null;
			try {
				// If external storage is not mounted, the message is dropped.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File f = new File(getLogPath());
					if (!f.exists()) {
						f.createNewFile();
						// Cleanup runs only when the file did not yet exist, so it happens on the
						// first write of a day rather than on every write.
						clear();
					}
					fw = new FileWriter(f, true);
					bw = new BufferedWriter(fw);
					bw.write(msg);
					bw.newLine();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (bw != null) {
						// Closing the buffered writer flushes the line and also closes fw, so the
						// second close has no further effect.
						bw.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (fw != null) {
						fw.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * only keep today and yesterday logs
	 * 
	 */
	public static void clear() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(
				System.currentTimeMillis()))
				+ ".txt";
		// Yesterday is taken as now minus 86,400,000 ms, which is 24 hours and fits in an int.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(
				System.currentTimeMillis() - 24 * 60 * 60 * 1000))
				+ ".txt";
		File dir = new File(LOG_DIR);
		dir.mkdirs();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Matching is by name suffix, so any other file in the directory is deleted,
				// whatever it holds.
				if (f.getName().endsWith(today)
						|| f.getName().endsWith(yesterday)) {
					continue;
				} else {
					f.delete();
				}
			}
		}
	}

	public static String getLogDir() {
		return LOG_DIR;
	}

	/**
	 * remove all log files
	 */
	public static void deleteAllFile() {
		// Only direct children are deleted, and listFiles returns null when the path cannot be
		// listed, in which case nothing is deleted.
		File dir = new File(LOG_DIR);
		dir.mkdirs();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
