/*
 * Groups stateless helpers over shared preferences, the asset config and the package manager; the
 * version record lives in the version_info file and the binding in device_binding.
 */
package com.cydavia.ease.appcatalog.shared.utils;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.LocalDataStore;
import unnamed.Md5Util;

/**
 * Static helpers shared by the app (base of AppUtils): text checks, the client signature hash,
 * the server address, the installed-version record and the device binding of installed apps.
 */
public class ApkInstallHelper {

  /** Text of the server error for an expired session. */
  private static final String SESSION_EXPIRED = "会话已过期";

  public static boolean isEmpty(String s) {
    // Text made only of spaces still counts as not empty.
    return (s == null || s.length() == 0);
  }

  public static boolean isSessionExpired(String msg) {
    // Matches the marker anywhere in the message; a null message is never treated as expired.
    return msg != null && msg.contains(SESSION_EXPIRED);
  }

  /** Lower-case hex MD5 of the text. */
  public static String hashString(String str) {
    return Md5Util.md5(str);
  }

  /** The catalog server address from assets/app.conf (key serverurl). */
  public static String getServerUrl(Context context) {
    return LocalDataStore.loadAssetProperties(context, "app.conf").get("serverurl");
  }

  /** True when the running version code differs from the one last registered. */
  public static boolean isNewVersion(Context context) {
    // The -1 default makes the first run count as new; a failed version lookup, which gives 0,
    // also differs from it.
    return versionPrefs(context).getInt("version_code", -1) != versionCode(context);
  }

  public static void registerVersion(Context context) {
    // commit writes synchronously, so the next isNewVersion call already sees the stored code.
    versionPrefs(context).edit().putInt("version_code", versionCode(context)).commit();
  }

  /**
   * Records on this device which catalog entry (psk) the package is installed from, before its
   * installer starts.
   */
  public static void checkDeviceBinding(Context context, String packageName, int psk) {
    // Keeps one entry per package name; installing again from another entry overwrites the earlier
    // psk.
    context.getSharedPreferences("device_binding", Context.MODE_PRIVATE).edit()
        .putInt(packageName, psk).commit();
  }

  private static SharedPreferences versionPrefs(Context context) {
    return context.getSharedPreferences("version_info", Context.MODE_PRIVATE);
  }

  private static int versionCode(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (Exception e) {
      // A failed lookup is reported as version 0.
      return 0;
    }
  }
}
