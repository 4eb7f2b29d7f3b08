/*
 * Holds the password key read from the app config map at class load, and the log folder path on
 * external storage, which ends in a separator.
 */
package com.cydavia.ease.appcatalog.shared.utils;

import android.os.Environment;

import com.cydavia.ease.appcatalog.utils.AppUtils;

import java.io.File;

public final class LogPaths {

  public static final String passwordKey = AppUtils.appConfig.get("passwordkey");

  public static final String logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "appcatalog" + File.separator + "cx_phone_logcat" + File.separator;
}
