/*
 * Exposes Android location and GPS controls to Cordova JavaScript through `execute`. `getLoaction`
 * checks for a network, then starts or reconfigures one `LocationClient`. The client's
 * `MBDLocationListener` later turns each fix into a JSON reply via `getLocationResult`. The GPS
 * actions read or write the `isEnableGPS` flag in `Plugins.systemSP`, query the GPS provider, or
 * open the system location settings. Every action stores its `CallbackContext` in a shared field,
 * and asynchronous location results are sent to whichever context was stored last.
 */
package belletec.plugins.m.cordova.baidu;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import belletec.plugins.Plugins;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MBDLocation extends CordovaPlugin {
	
	private static final String TAG = MBDLocation.class.getSimpleName();

	/**
	 * Overwritten on every `execute` call; the location listener and `startLocation` reply through
	 * it, so a fix is delivered to the most recent caller's context.
	 */
	private CallbackContext callbackContext;
	
	private LocationClient mLocationClient = null;
	
	/**
	 * A single listener instance, registered only once, when the client is first created.
	 */
	private BDLocationListener mBDListener = new MBDLocationListener();
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		
		// Stored before dispatch, so even the synchronous GPS actions replace the context a
		// pending location request would answer.
		this.callbackContext = callbackContext;

		// 获取定位
		if (action.equals("getLoaction")) {

			String coorTypeStr = data.getString(0); // 坐标类型
			// Address lookup is off unless a second argument is present and is exactly the string
			// "1"; for example, ["bd09ll"] or ["bd09ll","0"] both leave it false.
			boolean isNeedAddress = false;
			if(data.length() > 1) {
				isNeedAddress = data.getString(1).equals("1");
			}
			startLocation(coorTypeStr, isNeedAddress);

		} else if (action.equals("isEnableGPS")) {
			
			boolean isUserSelected = data.getBoolean(0);
			// Returns the stored flag as "true" or "false"; until a value has been saved, the
			// caller's argument is used as the default.
			callbackContext.success(String.valueOf(Plugins.systemSP.getBoolean("isEnableGPS", isUserSelected)));
			
		} else if (action.equals("enableGPS")) {

			boolean enable = data.getBoolean(0);// 是否启用GPS
			if (enable) {
				// When GPS is off, the dialog only offers to open settings: the flag is saved as
				// false and "false" is returned right away, without waiting for the user's choice.
				if(!checkGPS(cordova.getActivity())) {
					new AlertDialog.Builder(cordova.getActivity())
				    .setMessage("设备GPS未启用，请先去开启GPS功能。")
				    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				        	dialog.dismiss();
				        	try {
				        		settingGPS(cordova.getActivity());
				        	} catch (Exception e) {
				        	}
				        }
				     })
				    .setNegativeButton("取消", null)
				    .show();
					Plugins.systemSP.edit().putBoolean("isEnableGPS", false).commit();
					callbackContext.success("false");
				} else {
					Plugins.systemSP.edit().putBoolean("isEnableGPS", true).commit();
					callbackContext.success("true");
				}
			} else {
				Plugins.systemSP.edit().putBoolean("isEnableGPS", false).commit();
				callbackContext.success("false");
			}

		} else if (action.equals("checkGPS")) {
			
			callbackContext.success(String.valueOf(checkGPS(cordova.getActivity())));
			
		} else if (action.equals("settingGPS")) {
			
			try {
				settingGPS(cordova.getActivity());
				callbackContext.success();
			} catch (Exception e) {
				callbackContext.error(e.getMessage());
			}
			
		} else {
			return false;
		}
		
		return true;
	}

	/**
	 * Reports "无网络" through the stored context when there is no active network; otherwise the
	 * result arrives later through the listener.
	 */
	private void startLocation(String coorTypeStr, boolean isNeedAddress) {

		// 判断是否有网络连接
		if (isNetworkConnected(cordova.getActivity())) {
			LOG.e(TAG, "开始定位");

			// The client is built once. Later calls reuse it and change only the coordinate type
			// and address option, so the GPS setting chosen on the first call stays in effect.
			if(mLocationClient == null) {
				//定位初始化
				mLocationClient = new LocationClient(cordova.getActivity());
				mLocationClient.registerLocationListener(mBDListener);
				LocationClientOption option = new LocationClientOption();
				option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
				option.setOpenGps(checkGPS(cordova.getActivity())); // 是否打开GPS
				option.setCoorType(coorTypeStr);// 坐标类型
				option.setIsNeedAddress(isNeedAddress); // 详细地址 
				mLocationClient.setLocOption(option);
				mLocationClient.requestLocation();
				mLocationClient.start();//启动SDK服务
			} else {
				LocationClientOption option = mLocationClient.getLocOption();
				option.setCoorType(coorTypeStr); // 坐标类型
				option.setIsNeedAddress(isNeedAddress); // 详细地址 
				mLocationClient.setLocOption(option);
				mLocationClient.requestLocation();
				mLocationClient.start();//启动SDK服务
			}
		} else {
			LOG.e(TAG, "无网络");
			callbackContext.error("无网络");
		}
	}

	private void getLocationResult(BDLocation location) {

		try {
			JSONObject result = new JSONObject();
			// Without an address, "result" is an empty string and the province, city and street
			// keys are omitted.
			if (location.hasAddr()) {
				// 详细地址
				result.put("result", location.getAddrStr());
				result.put("province", location.getProvince());// 省名
				result.put("city", location.getCity());// 城市名
				result.put("cityCode", location.getCityCode()); // 城市编码
				result.put("district", location.getDistrict());// 区
				result.put("street", location.getStreet());// 街道
				result.put("streetNumber", location.getStreetNumber());// 街道号码
			} else {
				result.put("result", "");
			}
			//定位类型 0：失败 1：成功
			result.put("type", 1);

			// 经纬度
			JSONObject point = new JSONObject();
			// Coordinates are sent as strings by concatenating with "", not as JSON numbers.
			point.put("latitude", "" + location.getLatitude());
			point.put("longitude", "" + location.getLongitude());
			
			result.put("point", point);

			callbackContext.success(result);
		} catch (JSONException e) {

			// If building the reply fails, a failure object with type 0 is still sent through
			// `success`, as a string, so JavaScript can tell it apart by the type field.
			try {
				JSONObject object = new JSONObject();
				object.put("type", 0);
				object.put("result", "定位失败");
				callbackContext.success((object instanceof JSONObject) ? JSONObjectInstrumentation
						.toString(object) : object.toString());
			} catch (Exception e1) {
			}
		}

	}

	/**
	 * 判断网络连接
	 * 
	 * @param context
	 * @return
	 */
	public boolean isNetworkConnected(Context context) {
		// A null context or no active network both count as disconnected.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 检查GPS状态
	 * 
	 * @param context
	 * @return
	 */
	static public boolean checkGPS(Context context) {

		// Only the GPS provider is checked; network-based location being on does not make this
		// true.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 打开GPS设置
	 * 
	 * @param context
	 */
	static public void settingGPS(Context context) {

		final Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK lets the intent start from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// Falls back to the general settings screen when no activity handles the
			// location-settings action; a second failure is silently ignored.
			intent.setAction(Settings.ACTION_SETTINGS);
			try {
				context.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	public class MBDLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is reported as an error on the stored context.
			if(location == null)
            {
				MBDLocation.this.callbackContext.error("定位失败");
            }
			else
			{
				LOG.e(TAG, "定位成功");
				//返回一个json串
				getLocationResult(location);
			}	
		}
	}
}
