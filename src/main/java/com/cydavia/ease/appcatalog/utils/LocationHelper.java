/*
 * Gets one high-accuracy AMap location fix per instance and passes it to a callback. The
 * constructor configures the client and starts it at once, so the callback must be ready before
 * construction. onLocationChanged accepts only the first non-null result while waitingForLocation
 * is set, stops the client and hands the fix to reportLocation, which always destroys the client.
 * After one result the instance cannot locate again.
 */
package com.cydavia.ease.appcatalog.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.poisearch.PoiSearch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高德单次定位，定位结果通过回调返回，返回后即释放定位客户端
 */
public class LocationHelper implements AMapLocationListener{
	private PoiSearch poiSearch = null;

	private AMapLocationClientOption locationOption = null;
	private AMapLocationClient locationClient;

	public static interface LocationCallback {
		void onResult(JSONObject json);
	}
	private Context context;
	private LocationCallback callback;
	/**
	 * Set when locating starts and cleared on the first accepted fix, so later deliveries are
	 * ignored.
	 */
	private boolean waitingForLocation = false;
	private String TAG=LocationHelper.class.getSimpleName();
	public LocationHelper(Context context, LocationCallback callback) {
		this.context = context;
		this.callback = callback;
		poiSearch = new PoiSearch(context,null);
		// The client holds the application context, while PoiSearch receives the context as
		// passed.
		locationClient = new AMapLocationClient(context.getApplicationContext());
		locationClient.setLocationListener(this);
		locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationOption.setNeedAddress(true);
		// Once mode asks the client for a single fix rather than periodic updates.
		locationOption.setOnceLocation(true);
		locationOption.setWifiActiveScan(true);
		locationOption.setMockEnable(false);
		locationOption.setInterval(2000);
		locationClient.setLocationOption(locationOption);
		startLocating();
	}
	
	/**
	 * The client is nulled after onDestroy, so a second call, and any later start or stop, does
	 * nothing.
	 */
	public void destroy(){
		 if (null != locationClient) {
			if(locationClient.isStarted()){
				locationClient.stopLocation();
			}
            locationClient.onDestroy();
            locationClient = null;
        }
		if(poiSearch!=null){
			poiSearch=null;
		}
	}
	
	private void startLocating(){
		if (null != locationClient) {
			CpicLog.logInfoWithTag(TAG,"aMapLocationClient != null");
			waitingForLocation = true;
            locationClient.startLocation();
		}
	}
	
	private void stopLocating(){
		if (null != locationClient) {
			if(locationClient.isStarted()){
				locationClient.stopLocation();
			}
		}
	}
	
	 private void handleLocation(AMapLocation location) {
		 //报告结果
		  reportLocation(location);
	}
	
	/**
	 * The callback receives latitude and longitude as strings. On a failed fix (nonzero error code)
	 * or a JSONException it receives {"type":0,"result":message} instead. The finally block always
	 * releases the client.
	 */
	private void reportLocation(AMapLocation location) {
		 try {
			  JSONObject result = new JSONObject();
			  CpicLog.logInfoWithTag(TAG,"获得结果");
			  CpicLog.logInfoWithTag(TAG,"ErrorCode = " + location.getErrorCode());
			  CpicLog.logInfoWithTag(TAG,"ErrorInfo = " + location.getErrorInfo());
			  // A nonzero error code is turned into a JSONException so the failure takes the same
			  // catch path as a JSON error.
			  if (location.getErrorCode() != 0) {
				  throw new JSONException(location.getErrorInfo());
			  }
			  result.put("result",location.getAddress());
			  result.put("province",location.getProvince());
			  result.put("city",location.getCity());
			  result.put("cityCode",location.getCityCode());
			  result.put("district",location.getDistrict());
			  result.put("street",location.getStreet());
			  result.put("type",1);
			  JSONObject locationObject = new JSONObject();
			  locationObject.put("latitude", location.getLatitude()+"");
			  locationObject.put("longitude", location.getLongitude()+"");
			  CpicLog.logInfoWithTag(TAG,"result = " + location.getAddress());
			  CpicLog.logInfoWithTag(TAG,"city = "+location.getCity());
			  CpicLog.logInfoWithTag(TAG,"cityCode = "+location.getCityCode());
			  CpicLog.logInfoWithTag(TAG,"latitude = " + location.getLatitude());
			  CpicLog.logInfoWithTag(TAG,"longitude = " + location.getLongitude());
			  callback.onResult(locationObject);
		  } catch (JSONException e) {
			  // Errors while building or delivering the error object are swallowed, so the finally
			  // block still runs cleanup.
			  try{
				  JSONObject errorObj = new JSONObject();
					errorObj.put("type",0);
					errorObj.put("result",e.getMessage());
					callback.onResult(errorObj);
			  }catch(Exception exp){
				  
			  }
		  } finally {
			  // destroy stops the client again if it is still running, then releases it.
			  stopLocating();
			  destroy();
		  }
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null fix is ignored and the helper keeps waiting for a later one.
		if(location==null){
			return;
		}
		if(waitingForLocation){
			CpicLog.logInfoWithTag(TAG,"定位返回结果");
			waitingForLocation = false;
			// Locating stops before the callback runs, so no second fix arrives during reporting.
			stopLocating();
			handleLocation(location);
		}
	}
}
