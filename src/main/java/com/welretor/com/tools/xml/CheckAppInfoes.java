/*
 * Looks up one app's record in a user's XML catalog, which ParserXml reads from the appcatalog
 * directory, and turns its install status into an integer code. It also lists the package names of
 * all of a user's apps. Both public methods go through ParserXml.GetXmlData, so they share its
 * static cache of the last parsed user.
 */
package com.welretor.com.tools.xml;

import android.os.Environment;
import android.util.Log;

import com.welretor.com.tools.xml.models.AppModel;
import com.welretor.com.tools.xml.models.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测app信息
 *
 */
public class CheckAppInfoes {

	/**
	 * Static, so every instance shares it, and it keeps the most recent result after isAuthority
	 * returns.
	 */
	private static int isAuthority = 0;

	/**
	 * Ends with a slash; ParserXml appends "/.data/MAMResouce.xml" to it to find the catalog.
	 */
	private static final String VIDEO_DOWNLOAD_DIR = android.os.Environment.getExternalStorageDirectory() + "/appcatalog/";
	private CheckAppInfoes checkinfo;

	/**
	 * 获取APP信息
	 * 
	 * @param packageName
	 *            包名
	 * @param filePath
	 *            目录
	 * @return APP信息
	 */
	private AppModel GetAppInfo(String packageName, String filePath, String userno) {
		AppModel app = null;
		ParserXml pxml = new ParserXml();
		UserModel user = pxml.GetXmlData(filePath, userno);
		if (user != null) {
			AppModel model = new AppModel();
			model.setAppPackageName(packageName);
			// The probe object has only its package name set, so the match depends on how AppModel
			// defines equality.
			if (user.getAppList().indexOf(model) > -1) {
				app = user.getAppList().get(user.getAppList().indexOf(model));
			}
		}
		return app;
	}

	/**
	 * 检测APP的授权状态
	 * 
	 * @param packageName
	 *            包名
	 * @return 授权状态
	 */
	public int isAuthority(String packageName, String userno) {
		// Creates a fresh instance only to call GetAppInfo; the result still goes into the shared
		// static field.
		checkinfo = new CheckAppInfoes();
		try {
			AppModel app = new AppModel();
			app = checkinfo.GetAppInfo(packageName, VIDEO_DOWNLOAD_DIR, userno);
			// Codes: 0 when the user or the app is not found, 1 for NOINSTALL, 2 for INSTALLED, 3
			// for UPDATE, and -1 for any other status or any exception.
			if (app == null) {
				isAuthority = 0;
			} else if ("NOINSTALL".equals(app.getInstallStatus())) {
				isAuthority = 1;
				Log.v("QXF", app.getInstallStatus());
			} else if ("INSTALLED".equals(app.getInstallStatus())) {
				isAuthority = 2;
				Log.v("QXF", app.getInstallStatus());
			} else if ("UPDATE".equals(app.getInstallStatus())) {
				isAuthority = 3;
				Log.v("QXF", app.getInstallStatus());
			} else {
				isAuthority = -1;
			}

		} catch (Exception e) {
			isAuthority = -1;
		}
		return isAuthority;
	}

	/**
	 * 获取应用列表
	 */
	public List getappPackageName(String packageName, String userno) {
		List appdata = new ArrayList();
		String appPackageName;
		String packageNameVersion;
		ParserXml pxml = new ParserXml();
		UserModel user = pxml.GetXmlData(VIDEO_DOWNLOAD_DIR, userno);
		List<AppModel> apps = user == null ? new ArrayList<AppModel>() : user.getAppList();
		for (int i = 0; i < apps.size(); i++) {
			appPackageName = apps.get(i).getAppPackageName();
			// For a URL of the form "package=x&v=7", splitting on "&" gives "v=7", the part after
			// "=" is "7", and the entry becomes the package name plus "&7".
			if (apps.get(i).getDownloadUrl().startsWith("package")) {
				String packageNames[] = apps.get(i).getDownloadUrl().split("&");
				packageNameVersion = "&" + packageNames[1].split("=")[1];
				appPackageName += packageNameVersion;
			}
			// Drops entries whose name is the literal text "null".
			if (!"null".equals(appPackageName)) {
				appdata.add(appPackageName);
			}
		}
		return appdata;
	}

}
