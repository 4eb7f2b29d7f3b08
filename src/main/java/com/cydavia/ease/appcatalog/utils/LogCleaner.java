/*
 * A background thread that deletes log files whose names are creation timestamps in the form
 * "yyyy-MM-dd HH:mm:ss SSS" and are at least two days old. It scans LogPaths.logDirectory, not
 * LOG_DIR. Calling start runs cleanLogs once; if the folder is missing, it is created and nothing
 * is deleted.
 */
package com.cydavia.ease.appcatalog.utils;

import android.os.Environment;
import android.util.Log;

import com.cydavia.ease.appcatalog.shared.utils.LogPaths;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 用于清理过期日志文件的线程，超过2天的日志文件即视为过期
 */
public class LogCleaner extends Thread {

	public static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/appcatalog/cx_phone_logcat/";

	private final String tag = LogCleaner.class.getSimpleName();

	/**
	 * Counts successful deletions for the summary line at the end of this run.
	 */
	private int deletedCount = 0;

	@Override
	public void run() {
		super.run();
		Log.d(tag, "start to clean logcat now !");
		Log.d(tag, "currentTime = " + System.currentTimeMillis());

		cleanLogs();
	}

	private void cleanLogs() {
		File directory = new File(LogPaths.logDirectory);
		if (!directory.exists()) {
			directory.mkdirs();
		} else {
			//获取所有日志文件
			File[] logFiles = directory.listFiles();
			// listFiles returns null when the path is unreadable or not a directory.
			if (logFiles == null || logFiles.length < 1) {  //无日志文件，或未获取到正确路径
				return;
			}

			cleanFiles(logFiles);
		}

	}

	private void cleanFiles(File[] logFiles) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");

		for (int i = 0; i < logFiles.length; i++) {
			//文件名字即为日志生成时间，格式：yyyy-MM-dd HH:mm:ss SSS
			String fileName = logFiles[i].getName();
			Log.d(tag, "fileName = " + fileName);

			try {
				// A name that does not start with the timestamp pattern throws ParseException; it
				// is logged and the file is kept.
				long logTime = dateFormat.parse(fileName).getTime();
				long currentTime = System.currentTimeMillis();

				Log.d(tag, "logTime = " + logTime);

				// The limit is 172,800,000 ms, which fits in an int; a file stamped three days ago
				// is 259,200,000 ms old and is deleted.
				if (currentTime - logTime >= 1000 * 60 * 60 * 24 * 2) {   //超过2天的日志文件
					//删除创建时间超过2天的日志文件
					if (logFiles[i].delete()) {   //删除成功
						Log.d(tag, "log: " + fileName + " delete success!");
						++deletedCount;
					} else {
						Log.d(tag, "log: " + fileName + " delete fail!");
					}
				}
			} catch (ParseException pe) {
				Log.e(tag, Log.getStackTraceString(pe));
			} catch (Exception exception) {
				Log.e(tag, Log.getStackTraceString(exception));
			}
		}

		if (deletedCount >= 1) {
			Log.d(tag, "delete totle " + deletedCount + " file");
		} else {
			Log.d(tag, "no file need to delete ");
		}

		Log.d(tag, "clean logcat finish !");
	}

}
