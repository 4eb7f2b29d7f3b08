/*
 * Broadcast receiver that first lets an active download or URI queue advance, and otherwise
 * records newly added or replaced packages. While DownloadQueue.running or UriLaunchQueue.running
 * is set, a broadcast only triggers the next queued item, and downloads take precedence. For
 * PACKAGE_ADDED and PACKAGE_REPLACED it reads the package's version name and code. It then stores
 * the package name, a formatted timestamp and the version name in Globals and sets
 * Globals.installPending.
 */
package com.cydavia.ease.appcatalog.cpic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.sdk.core.utils.Globals;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InstallReceiver extends BroadcastReceiver {
    public Context context;
	@Override
	public void onReceive(final Context context, Intent intent) {
        this.context = context;
		// Returning early skips the install bookkeeping below for every broadcast received while a
		// queue is running.
		if (DownloadQueue.running) {
			DownloadQueue.currentInstance().processNextDownload();
			return;
		} else if (UriLaunchQueue.running) {
			UriLaunchQueue.currentInstance().processNextUri();
			CpicLog.logVerbose("ZKW--broadcastReceiver next download");
			return;
		}

		String packName = intent.getDataString();
		CpicLog.logError("installReceiver--packName1==========" + packName);
		// Drops the first eight characters when the data string is longer than eight; a
		// 12-character string, for example, keeps its last four. The result is only logged, since
		// the branches below take the package name from the URI's scheme-specific part.
		packName = packName == null || packName.length() <= 8 ? packName : packName.substring(8, packName.length());
		CpicLog.logError("installReceiver--packName2==========" + packName);
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			// 新安装
			Uri uri = intent.getData();
			final String packageName = uri.getSchemeSpecificPart();
			ApplicationInfo appInfo = null;
			try {
				appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
			} catch (NameNotFoundException e) {
			}

			String AppVersion;
			try {
				// Both actions run identical bookkeeping. A NameNotFoundException from the package
				// manager skips it silently and leaves Globals unchanged.
				AppVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
				CpicLog.logDebugWithTag("installReceiver", context.getPackageManager().getApplicationLabel(appInfo).toString() + appInfo + "----------------");

				int version = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date();
				String dateStr = formatter.format(curDate);
				CpicLog.logDebugWithTag("installReceiver", "安装成功" + packageName + "：" + AppVersion + ":" + version + dateStr + appInfo);

				Globals.installedPackage = packageName;// bundleid
				Globals.installTime = dateStr;// 时间
				Globals.installedVersion = AppVersion;// 版本号
				Globals.installPending = true;
			} catch (NameNotFoundException e) {
			}

		} else {
			if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) { // 覆盖安装
				Uri uri = intent.getData();
				final String packageName = uri.getSchemeSpecificPart();
				ApplicationInfo info = null;
				try {
					info = context.getPackageManager().getApplicationInfo(packageName, 0);
				} catch (NameNotFoundException e) {
				}

				String AppVersion;
				try {
					AppVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
					CpicLog.logDebugWithTag("installReceiver", context.getPackageManager().getApplicationLabel(info).toString() + info + "----------------");

					int version = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;

					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date();
					String dateStr = formatter.format(curDate);
					CpicLog.logDebugWithTag("installReceiver", "更新成功" + packageName + "：" + AppVersion + ":" + version + dateStr + info);

					Globals.installedPackage = packageName;// bundleid
					Globals.installTime = dateStr;// 时间
					Globals.installedVersion = AppVersion;// 版本号
					Globals.installPending = true;
				} catch (NameNotFoundException e) {
				}
			}
		}
		CpicLog.logError("installReceiver--getPackageName==========" + context.getPackageName());
	}
}
