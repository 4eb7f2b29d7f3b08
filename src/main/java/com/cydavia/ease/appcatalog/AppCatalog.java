/*
 * Runs once per process before any activity. It stores itself as the shared context, then
 * initialises config, framework, plugins, logging and push in a fixed order. Its CpicCache
 * finishes open screens through ActivityStack2.
 */
package com.cydavia.ease.appcatalog;

import android.app.Application;
import android.content.Context;

import belletec.frame.init.C;
import belletec.libraries.Lib;
import belletec.libraries.log.LogFile;
import belletec.plugins.Plugins;

import com.cydavia.ease.appcatalog.cpic.ActivityStack2;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.example.mysdk.PushService;

import unnamed.AppFacade;

/**
 * The application: sets the shared context, then runs the initialisers the screens and plugins
 * need before the first activity.
 */
public class AppCatalog extends Application {

	public static Context appContext;

	private CpicCache cpicCache = new CpicCache();

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		AppFacade.loadAppConfig(this);
		C.init(this);
		Plugins.initApplication(this);
		Plugins.initPath(this);
		// Reads the env entry from AppUtils.appConfig at this point, so that map must already be
		// filled.
		Plugins.initEnvironment(AppUtils.appConfig.get("env"));
		// The plugins get their own private preferences file, named plugins.
		Plugins.initSharedPreferences(getSharedPreferences("plugins", MODE_PRIVATE));
		LogFile.init("appcatalog/log");
		Lib.context = this;
		// Tells Lib that the splash screen is the app's first activity.
		Lib.firstActivityName = ActivityCpicSplash.class.getName();
		PushService.getInstance(this).initPush();
	}

	public CpicCache getCpicCache() {
		return cpicCache;
	}

	/**
	 * The open screens of the app: clear finishes them down to the given class (all of them for
	 * null).
	 */
	public static class CpicCache {
		private Class activityClass;

		public void setActivityClass(Class activityClass) {
			this.activityClass = activityClass;
		}

		public void clear(Class keep) {
			ActivityStack2.getInstance().finishActivitiesUntil(keep);
		}
	}
}
