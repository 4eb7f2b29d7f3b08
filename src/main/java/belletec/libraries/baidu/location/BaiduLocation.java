/*
 * Manages one shared Baidu LocationClient and its listener for the whole app. init creates and
 * registers them, and setOption configures the client. start and stop add or remove a caller's
 * callback by key in BaiduLocationCallbackList; the client starts while any callback exists and
 * stops once none remain. release clears the registry and tears the client down, so later calls
 * find it null and skip it until init runs again.
 */
package belletec.libraries.baidu.location;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度地图接口，使用时必须在onCreate时调用init，并在onDestroy时release
 * @Override
 * protected void onDestroy() {
 *     super.onDestroy();
 *     BaiduLocation.release();
 * }
 *
 */
public class BaiduLocation {

	public static LocationClient mLocationClient;
	public static BaiduLocationListener mBaiduLocationListener;

	public static void init(Context context) {
		// The application context keeps this long-lived static client from holding an Activity.
		mLocationClient = new LocationClient(context.getApplicationContext());
		mBaiduLocationListener = new BaiduLocationListener();
		mLocationClient.registerLocationListener(mBaiduLocationListener);
	}
	
	public static void setOption() {
		// Defaults: high-accuracy mode, gcj02 coordinates, a 5000 ms scan span (periodic updates,
		// since it is at least one second), and address details requested.
		setOption(LocationClientOption.LocationMode.Hight_Accuracy, "gcj02", 5000, true);
	}
	
	/**
	 * 
	 * @param mode
	 *            LocationClientOption.LocationMode.Hight_Accuracy - 高精度定位模式：
	 *            这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果
	 *            LocationClientOption
	 *            .LocationMode.Battery_Saving - 低功耗定位模式：这种定位模式下，不会使用GPS
	 *            ，只会使用网络定位（Wi-Fi和基站定位） LocationClientOption
	 *            .LocationMode.Device_Sensors - 仅用设备定位模式：这种定位模式下，不需要连接网络
	 *            ，只使用GPS进行定位，这种模式下不支持室内环境的定位
	 * @param coorType
	 *            百度地图 BD09ll 谷歌地图 WGS84
	 * @param scanSpan
	 *            ，设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
	 * @param isNeedAddress
	 *            是否需要详细内容
	 */
	public static void setOption(LocationClientOption.LocationMode mode,
			String coorType, int scanSpan, boolean isNeedAddress) {
		// Before init or after release, options are ignored.
		if (mLocationClient != null) {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(mode);
			option.setCoorType(coorType);
			option.setScanSpan(scanSpan);
			option.setIsNeedAddress(isNeedAddress);
			mLocationClient.setLocOption(option);
		}
	}
	
	/*
	 * key，为调用者KEY
	 */
	public static void start(String key, BaiduLocationCallback callback) {
		// Registering an existing key replaces that caller's callback. The list is never empty
		// right after a put, so the check below always passes and the client is started on every
		// call.
		BaiduLocationCallbackList.instance().registe(key, callback);
		
		if (!BaiduLocationCallbackList.instance().isEmpty()) {
			if (mLocationClient != null) {
				mLocationClient.start();
			}
		}
	}

	public static void stop(String key) {
		BaiduLocationCallbackList.instance().unregiste(key);
		
		// The client stops only when the last key is removed; other callers keep receiving
		// updates.
		if (BaiduLocationCallbackList.instance().isEmpty()) {
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
		}
	}
	
	public static void clearCallback() {
		BaiduLocationCallbackList.instance().clear();
	}

	public static void release() {
		if (mLocationClient != null) {
			// Drops the singleton registry, so the next instance() call builds an empty one.
			BaiduLocationCallbackList.instance().release();
			mLocationClient.stop();
			// 移除百度地图监听
			mLocationClient.unRegisterLocationListener(mBaiduLocationListener);
			mBaiduLocationListener = null;
			mLocationClient = null;
		}
	}
	
}
