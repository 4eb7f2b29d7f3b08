/*
 * Answers the `getPushInfo` action with one JSON object of device and app details. The stored
 * channel, user and device ids come from `Plugins.systemSP`, the version comes from the package
 * manager, and the OS, model and screen size come from `Build` and `Plugins`. Any other action
 * returns false.
 */
package belletec.plugins.m.cordova.baidu;

import android.content.pm.PackageInfo;
import android.os.Build;

import belletec.plugins.Plugins;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MBDPush extends CordovaPlugin {

	private static final String TAG = MBDPush.class.getSimpleName();
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {

		boolean result = true;
		// 获取信息
		if (action.equals("getPushInfo")) {

			try {

				// 渠道ID
				String channelId = Plugins.systemSP.getString("channelId", "");
				String userId = Plugins.systemSP.getString("userId", "");
				String deviceId = Plugins.systemSP.getString("deviceId", "");
				// 版本号
				String versionCode = "";
				String versionName = "";
				// If the package lookup fails, both version fields stay empty and the reply is
				// still sent.
				try {
					PackageInfo packInfo = Plugins.context.getPackageManager().getPackageInfo(Plugins.context.getPackageName(), 0);
					versionCode = String.valueOf(packInfo.versionCode);
					versionName = packInfo.versionName;
				} catch (Exception e) {
				}

				// 返回json对象
				JSONObject json = new JSONObject();
				json.put("userId", userId);
				json.put("version", versionCode);
				json.put("versionName", versionName);
				json.put("deviceNo", deviceId);
				json.put("channelId", channelId);
				// No separator is added, so release "9" yields "Android9".
				json.put("osVersion", "Android" + android.os.Build.VERSION.RELEASE);

				json.put("machineModel", android.os.Build.MODEL);

				// Width and height joined by "*", e.g. 1080 and 1920 give "1080*1920".
				json.put("screenResolution", new StringBuilder(String.valueOf(Plugins.SCREEN_WIDTH)).append("*")
						.append(Plugins.SCREEN_HEIGHT).toString());
				callbackContext.success(json);

			} catch (Exception e) {
				LOG.e(TAG, "getPushInfo Exception : ", e);
				callbackContext.error(e.getMessage());
			}
			
		} else {
			result = false;
		}
		
		return result;
	}
}
