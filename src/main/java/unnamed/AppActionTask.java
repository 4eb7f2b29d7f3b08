/*
 * Gathers the action, the app id, an optional location, the stored login values and the current
 * time into one argument map, and sends it from doInBackground through AppFacade's api. The
 * parameters passed to execute are ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.cydavia.ease.appcatalog.AppCatalog;
import com.cydavia.ease.appcatalog.utils.CpicLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Reports a user action to the client-log service: "01" = app store opened, "02" = web app appId
 * opened at latitude/longitude. Failures are only logged.
 */
public class AppActionTask extends AsyncTask<String, Void, Void> {

	private String action;
	private String appId;
	/**
	 * Boxed, so the short constructor leaves them null and the map carries null values.
	 */
	private Double latitude;
	private Double longitude;
	private Context context;

	public AppActionTask(String action, String appId) {
		this.action = action;
		this.appId = appId;
		this.context = AppCatalog.appContext;
	}

	public AppActionTask(String action, String appId, double latitude, double longitude, Activity activity) {
		this.action = action;
		this.appId = appId;
		this.latitude = latitude;
		this.longitude = longitude;
		// The application context is kept rather than the Activity, so the task does not hold on
		// to the screen.
		this.context = activity.getApplicationContext();
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("action", action);
			args.put("appId", appId);
			args.put("latitude", latitude);
			args.put("longitude", longitude);
			args.put("deviceSN", LocalDataStore.getLoginValue(context, "devicesn"));
			args.put("sessionToken", LocalDataStore.getLoginValue(context, "sessionToken"));
			args.put("userId", LocalDataStore.getLoginValue(context, "loginName"));
			// Formatted in the device's default time zone.
			args.put("currentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			AppFacade.getInstance().getApi().logUserAction(args);
		} catch (Throwable t) {
			// Catching Throwable keeps any failure, errors included, inside the task;
			// doInBackground always returns null.
			CpicLog.logError("AppActionTask--" + action + " not reported: " + t);
		}
		return null;
	}
}
