/*
 * Exposes AMap location, search, route and map screens to the web layer as one Cordova plugin.
 * execute reads positional arguments through the getArgument overloads, which fall back to
 * defaults. It then either opens a native activity with those values as Intent extras and answers
 * at once, or starts an asynchronous SDK request whose listener (onLocationChanged,
 * onGeocodeSearched, onPoiSearched) answers later. All answers go to mCallbackContext, which each
 * execute call overwrites, so a late asynchronous result reaches whichever context was stored
 * last. The location client is built once in initialize and torn down in onDestroy.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.location;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.cydavia.ease.appcatalog.CkLocationService;
import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MAmap extends CordovaPlugin implements AMapLocationListener,
		GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {

	private final static String TAG = MAmap.class.getSimpleName();

	private PoiSearch poiSearch = null;
	private CallbackContext mCallbackContext;
	private AMapLocationClient aMapLocationClient = null;
	/**
	 * Set only while a getLocation request is waiting, so a fix that arrives without a pending
	 * request is ignored.
	 */
	private boolean awaitingLocation = false;

	/**
	 * Builds a single-fix, high-accuracy client that also resolves addresses and refuses mock
	 * locations; this plugin is its listener, so every fix goes to onLocationChanged.
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		poiSearch = new PoiSearch(cordova.getActivity(), null);
		aMapLocationClient = new AMapLocationClient(cordova.getActivity().getApplicationContext());
		aMapLocationClient.setLocationListener(this);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setNeedAddress(true);
		option.setOnceLocation(true);
		option.setWifiActiveScan(true);
		option.setMockEnable(false);
		option.setInterval(2000);
		aMapLocationClient.setLocationOption(option);
	}

	/**
	 * Stops any running fix before destroying the client, and nulls it so that a later
	 * startLocation reports an init error instead of using a destroyed client.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (aMapLocationClient != null) {
			if (aMapLocationClient.isStarted())
				aMapLocationClient.stopLocation();
			aMapLocationClient.onDestroy();
			aMapLocationClient = null;
		}
		if (poiSearch != null) {
			poiSearch = null;
		}
	}

	/**
	 * Values are concatenated into the navi query as they are; doubles print in Java's default
	 * form, e.g. lat 31.23 becomes lat=31.23. execute checks that the map app's package is
	 * installed first, because startActivity throws ActivityNotFoundException when nothing handles
	 * the URI.
	 */
	private void turnToGaodeMapByScheme(String sourceApplication,
			String poiname, double lat, double lon, int dev, int style) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("androidamap://navi?sourceApplication="
				+ sourceApplication + "&poiname=" + poiname + "&lat=" + lat
				+ "&lon=" + lon + "&dev=" + dev + "&style=" + style));
		cordova.getActivity().startActivity(intent);
	}

	private void startCkService(long ck_start, long ck_end, int ck_rel) {
		Intent intent = new Intent(cordova.getActivity(),
				CkLocationService.class);
		// ck_start and ck_end are passed through unchanged; for ck_rel 5 the extra is 5 * 60 *
		// 1000 = 300000, and it is a long because of the 1000L factor.
		intent.putExtra("ck_start", ck_start);
		intent.putExtra("ck_end", ck_end);
		// interval is given in minutes, the service expects milliseconds
		intent.putExtra("ck_rel", ck_rel * 60 * 1000L);
		cordova.getActivity().startService(intent);
	}

	/**
	 * Each reply helper targets the stored mCallbackContext, so it answers the caller of the
	 * latest execute call.
	 */
	private void failCallback(String message) {
		mCallbackContext.error(message);
	}

	private void successCallback() {
		mCallbackContext.success();
	}

	private void successCallback(JSONArray array) {
		mCallbackContext.success(array);
	}

	private void successCallback(JSONObject json) {
		mCallbackContext.success(json);
	}

	private void successCallback(String message) {
		mCallbackContext.success(message);
	}

	/**
	 * A missing index, a JSON null (which optString renders as the text "null") and an empty
	 * string all return def; e.g. args ["cafe", null] at index 1 with def "#22292c" gives
	 * "#22292c".
	 */
	private static String getArgument(JSONArray args, int index, String def) {
		String value = def;
		if (args.length() > index) {
			value = args.optString(index);
			if (value == null || value.equals("null") || value.equals("")) {
				value = def;
			}
		}
		return value;
	}

	/**
	 * Only a missing index yields def; a present but non-numeric or null entry makes optInt return
	 * 0, so ["x"] at index 0 with def 20 gives 0.
	 */
	private static int getArgument(JSONArray args, int index, int def) {
		int value = def;
		if (args.length() > index) {
			try {
				value = args.optInt(index);
			} catch (Exception e) {
				CpicLog.logErrorIfEnabled(TAG, Log.getStackTraceString(e));
			}
		}
		return value;
	}

	/**
	 * As with the int form, only a missing index yields def; a present non-numeric entry makes
	 * optDouble return NaN.
	 */
	private static double getArgument(JSONArray args, int index, double def) {
		double value = def;
		if (args.length() > index) {
			try {
				value = args.optDouble(index);
			} catch (Exception e) {
				CpicLog.logErrorIfEnabled(TAG, Log.getStackTraceString(e));
			}
		}
		return value;
	}

	/**
	 * A present non-numeric entry gives 0 from optLong, which the keepingReceivePosition checks
	 * then reject as not above zero.
	 */
	private static long getArgument(JSONArray args, int index, long def) {
		long value = def;
		if (args.length() > index) {
			try {
				value = args.optLong(index);
			} catch (Exception e) {
				CpicLog.logErrorIfEnabled(TAG, Log.getStackTraceString(e));
			}
		}
		return value;
	}

	/**
	 * Any exception thrown in a branch is sent through failCallback and ends with false, as an
	 * unknown action does.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		mCallbackContext = callbackContext;
		try {
			// No reply is sent here; the answer comes later from onLocationChanged through
			// doLocation.
			if (action.equals("getLocation")) {
				startLocation();
				return true;
			} else if (action.equals("PoiKeywordSearch")) {
				// In the branches that open a screen, success only means that the activity was
				// started.
				String keyWord = getArgument(args, 0, "");
				String keyCity = getArgument(args, 1, "");
				String keyType = getArgument(args, 2, "");
				// Title colour and text fall back to these defaults when the argument is missing,
				// null or empty.
				String titleBg = getArgument(args, 3, "#22292c");
				String titleString = getArgument(args, 4, "位置搜索");
				Intent intent = new Intent(cordova.getActivity(),
						PoiKeywordSearchActivity.class);
				intent.putExtra("titleBg", titleBg);
				intent.putExtra("titleString", titleString);
				intent.putExtra("keyWord", keyWord);
				intent.putExtra("keyCity", keyCity);
				intent.putExtra("keyType", keyType);
				cordova.getActivity().startActivity(intent);
				mCallbackContext.success();
				return true;
			} else if (action.equals("PoiAroundSearch")) {
				String keyWord = getArgument(args, 0, "");
				String keyType = getArgument(args, 1, "");
				String titleBg = getArgument(args, 2, "#22292c");
				String titleString = getArgument(args, 3, "位置搜索");
				Intent intent = new Intent(cordova.getActivity(),
						PoiAroundSearchActivity.class);
				intent.putExtra("titleBg", titleBg);
				intent.putExtra("titleString", titleString);
				intent.putExtra("keyWord", keyWord);
				intent.putExtra("keyType", keyType);
				cordova.getActivity().startActivity(intent);
				mCallbackContext.success();
			} else if (action.equals("RouteKeyword")) {
				String startWord = getArgument(args, 0, "");
				String startCity = getArgument(args, 1, "");
				String startType = getArgument(args, 2, "");
				String endWord = getArgument(args, 3, "");
				String endCity = getArgument(args, 4, "");
				String endType = getArgument(args, 5, "");
				// routeType defaults to 1, and routeMode and nightflag default to 0, when absent;
				// the values are passed on without checks.
				int routeType = getArgument(args, 6, 1);
				int routeMode = getArgument(args, 7, 0);
				String routeCity = getArgument(args, 8, "");
				int nightflag = getArgument(args, 9, 0);
				String titleBg = getArgument(args, 10, "#22292c");
				String titleString = getArgument(args, 11, "路线规划");
				Intent intent = new Intent(cordova.getActivity(),
						RouteKeywordActivity.class);
				intent.putExtra("titleBg", titleBg);
				intent.putExtra("titleString", titleString);
				intent.putExtra("startWord", startWord);
				intent.putExtra("startCity", startCity);
				intent.putExtra("startType", startType);
				intent.putExtra("endWord", endWord);
				intent.putExtra("endCity", endCity);
				intent.putExtra("endType", endType);
				intent.putExtra("routeType", routeType);
				intent.putExtra("routeMode", routeMode);
				intent.putExtra("routeCity", routeCity);
				intent.putExtra("nightflag", nightflag);
				cordova.getActivity().startActivity(intent);
				mCallbackContext.success();
				return true;
			} else if (action.equals("RoutePoint")) {
				double startLat = getArgument(args, 0, 0D);
				double startLon = getArgument(args, 1, 0D);
				double endLat = getArgument(args, 2, 0D);
				double endLon = getArgument(args, 3, 0D);
				int routeType = getArgument(args, 4, 1);
				int routeMode = getArgument(args, 5, 0);
				String routeCity = getArgument(args, 6, "");
				int nightflag = getArgument(args, 7, 0);
				String titleBg = getArgument(args, 8, "#22292c");
				String titleString = getArgument(args, 9, "路线规划");
				Intent intent = new Intent(cordova.getActivity(),
						RoutePointActivity.class);
				intent.putExtra("titleBg", titleBg);
				intent.putExtra("titleString", titleString);
				intent.putExtra("startLat", startLat);
				intent.putExtra("startLon", startLon);
				intent.putExtra("endLat", endLat);
				intent.putExtra("endLon", endLon);
				intent.putExtra("routeType", routeType);
				intent.putExtra("routeMode", routeMode);
				intent.putExtra("routeCity", routeCity);
				intent.putExtra("nightflag", nightflag);
				cordova.getActivity().startActivity(intent);
				mCallbackContext.success();
				return true;
			} else if (action.equals("PointsMap")) {
				Intent intent = new Intent(cordova.getActivity(),
						PointsMapActivity.class);
				// points is forwarded as the raw argument string, unparsed.
				String points = getArgument(args, 0, "");
				String titleBg = getArgument(args, 1, "#22292c");
				String titleString = getArgument(args, 2, "位置显示");
				intent.putExtra("points", points);
				intent.putExtra("titleBg", titleBg);
				intent.putExtra("titleString", titleString);
				cordova.getActivity().startActivity(intent);
				mCallbackContext.success();
				return true;
			} else if ("PolylineMap".equals(action)) {
				Intent intent = new Intent(cordova.getActivity(),
						PolylineMapActivity.class);
				String points = getArgument(args, 0, "");
				String titleBg = getArgument(args, 1, "#22292c");
				String titleString = getArgument(args, 2, "路线显示");
				intent.putExtra("points", points);
				intent.putExtra("titleBg", titleBg);
				intent.putExtra("titleString", titleString);
				cordova.getActivity().startActivity(intent);
				mCallbackContext.success();
				return true;
			} else if ("keepingReceivePosition".equals(action)) {
				CpicLog.logDebugWithTag(TAG, "keepingReceivePosition");
				String startTime = getArgument(args, 0, "");
				String endTime = getArgument(args, 1, "");
				long ck_start = getArgument(args, 2, (long) 0);
				long ck_end = getArgument(args, 3, (long) 0);
				int pushFlag = getArgument(args, 4, 0);
				int ck_rel = getArgument(args, 5, 0);
				// Checks run in order, so only the first failure is reported; e.g. an empty
				// startTime is reported even when ck_start is also 0.
				if (AppUtils.isEmpty(startTime)) {
					failCallback("开始时间是空");
					return true;
				} else if (AppUtils.isEmpty(endTime)) {
					failCallback("结束时间是空");
					return true;
				} else if (ck_start <= 0) {
					failCallback("开始时间戳异常");
					return true;
				} else if (ck_end <= 0) {
					failCallback("结束时间戳异常");
					return true;
				} else if (ck_rel <= 0) {
					failCallback("时间间隔异常");
					return true;
				} else if (pushFlag == 1) {
					CpicLog.logDebugIfEnabled(TAG,
							"pushFlag == 1 start service");
					startCkService(ck_start, ck_end, ck_rel);
					successCallback();
					return true;
				}
				// Another push flag starts nothing.
				successCallback();
				return true;
			} else if ("PoiSearch".equals(action)) {
				String keyWord = getArgument(args, 0, "");
				String poiType = getArgument(args, 1, "");
				String city = getArgument(args, 2, "");
				// pageSize defaults to 20 and pageNum to 0 when absent.
				int pageSize = getArgument(args, 3, 20);
				int pageNum = getArgument(args, 4, 0);
				// A query needs at least a keyword or a POI type; city may be empty.
				if (AppUtils.isEmpty(keyWord) && AppUtils.isEmpty(poiType)) {
					failCallback("keyword or poitype is empty !");
					return true;
				}
				// POI 的关键字搜索
				PoiSearch.Query query = new PoiSearch.Query(keyWord, poiType, city);
				query.setPageSize(pageSize);
				query.setPageNum(pageNum);
				// A new PoiSearch is built for each request and shadows the field; its results
				// arrive in onPoiSearched.
				PoiSearch poiSearch = new PoiSearch(cordova.getActivity(), query);
				poiSearch.setOnPoiSearchListener(this);
				poiSearch.searchPOIAsyn();
				return true;
			} else if ("PoinameTurnLocation".equals(action)) {
				String poiname = getArgument(args, 0, "");
				String citycode = getArgument(args, 1, "");
				// Geocoding needs both a name and a city code; either one empty fails before any
				// request is made.
				if (AppUtils.isEmpty(poiname)) {
					failCallback("poiname is empty !");
					return true;
				} else if (AppUtils.isEmpty(citycode)) {
					failCallback("citycode is empty !");
					return true;
				}
				GeocodeSearch geocodeSearch = new GeocodeSearch(
						cordova.getActivity());
				GeocodeQuery geocodeQuery = new GeocodeQuery(poiname, citycode);
				geocodeSearch.setOnGeocodeSearchListener(this);
				// The answer comes back asynchronously in onGeocodeSearched.
				geocodeSearch.getFromLocationNameAsyn(geocodeQuery);
				return true;
			} else if ("NavigationToAmap".equals(action)) {
				String sourceApplication = getArgument(args, 0, "");
				String poiname = getArgument(args, 1, "");
				double lat = getArgument(args, 2, 0D);
				double lon = getArgument(args, 3, 0D);
				int dev = getArgument(args, 4, 0);
				int style = getArgument(args, 5, 0);
				// A missing source name or destination label gets a default instead of an error,
				// but coordinates do not.
				if (AppUtils.isEmpty(sourceApplication)) {
					sourceApplication = "amap";
				}
				if (AppUtils.isEmpty(poiname)) {
					poiname = "终点";
				}
				// Only positive latitude and longitude pass; 0 is also what a missing argument
				// becomes.
				if (lat <= 0) {
					failCallback("lat is empty !");
					return true;
				} else if (lon <= 0) {
					failCallback("lon is empty !");
					return true;
				}

				// The navi scheme is sent only when this package is installed; otherwise the
				// caller gets an error.
				if (AppUtils.isPackageInstalled(cordova
						.getActivity().getApplicationContext(),
						"com.autonavi.minimap")) {
					turnToGaodeMapByScheme(sourceApplication, poiname, lat,
							lon, dev, style);
					successCallback();
				} else {
					failCallback("请先下载高德地图！");
				}
				return true;
			}

		} catch (Exception e) {
			failCallback(e.getMessage());
		}
		return false;
	}

	/**
	 * The flag is cleared before the client is stopped and the fix handled, so one getLocation
	 * request gets exactly one answer and later fixes are dropped.
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null && awaitingLocation) {
			awaitingLocation = false;
			stopLocation();
			doLocation(aMapLocation);
		}
	}

	/**
	 * The flag is set before starting so the first fix is not ignored; once onDestroy has nulled
	 * the client, the request fails at once.
	 */
	private void startLocation() {
		if (aMapLocationClient != null) {
			awaitingLocation = true;
			aMapLocationClient.startLocation();
		} else {
			failCallback("Gaode location init error");
		}
	}

	private void stopLocation() {
		if (aMapLocationClient != null) {
			if (aMapLocationClient.isStarted())
				aMapLocationClient.stopLocation();
		}
	}

	/**
	 * A fix with error code 0 goes on to getLocationResult.
	 */
	private void doLocation(AMapLocation amapLocation) {
		// A failed fix (error code not 0) is sent as an error with the SDK's text.
		if (amapLocation.getErrorCode() != 0) {
			failCallback(amapLocation.getErrorInfo());
			return;
		}
		getLocationResult(amapLocation);
	}

	/**
	 * Address parts are the SDK's values, type 1 marks a good fix, and the coordinates are sent as
	 * strings through + "", e.g. latitude 31.2304 becomes "31.2304".
	 */
	private void getLocationResult(AMapLocation amapLocation) {
		try {
			JSONObject result = new JSONObject();
			result.put("result", amapLocation.getAddress());
			result.put("province", amapLocation.getProvince());
			result.put("city", amapLocation.getCity());
			result.put("cityCode", amapLocation.getCityCode());
			result.put("district", amapLocation.getDistrict());
			result.put("street", amapLocation.getStreet());
			result.put("type", 1);
			JSONObject object = new JSONObject();
			object.put("latitude", (amapLocation.getLatitude()) + "");
			object.put("longitude", (amapLocation.getLongitude()) + "");
			result.put("point", object);
			successCallback(result);
		} catch (JSONException ex) {
			// If building the result fails, an object with type 0 and the exception text is sent
			// as a string through the success channel, so callers tell outcomes apart by type, not
			// by which callback fired.
			try {
				JSONObject error = new JSONObject();
				error.put("type", 0);
				error.put("result", ex.getMessage());
				successCallback(!(error instanceof JSONObject) ? error.toString()
						: JSONObjectInstrumentation
								.toString(error));
			} catch (Exception e) {
				CpicLog.logErrorIfEnabled(TAG, Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		CpicLog.logDebugIfEnabled(TAG, "onGeocodeSearched");
		if (geocodeResult != null) {
			List<GeocodeAddress> geocodeAddressList = geocodeResult
					.getGeocodeAddressList();
			if (geocodeAddressList != null && geocodeAddressList.size() >= 1) {
				JSONArray result = new JSONArray();
				try {
					for (int i = 0; i < geocodeAddressList.size(); i++) {
						GeocodeAddress address = geocodeAddressList.get(i);
						JSONObject object = new JSONObject();
						object.put("lat", address.getLatLonPoint()
								.getLatitude());
						object.put("lon", address.getLatLonPoint()
								.getLongitude());
						object.put("poiname", address.getFormatAddress());
						object.put("city", address.getCity());
						object.put("district", address.getDistrict());
						object.put("province", address.getProvince());
						object.put("adcode", address.getAdcode());
						result.put(object);
					}
					successCallback(result);
				} catch (JSONException ex) {
					CpicLog.logErrorIfEnabled(TAG, Log.getStackTraceString(ex));
					failCallback(ex.getMessage());
				}
			} else {
				failCallback("信息不完整，无法规划");
			}
		} else {
			failCallback("信息不完整，无法规划");
		}
	}

	/**
	 * Required by the listener interface; this class never starts a single-item POI search, so
	 * this is never used here.
	 */
	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {

	}

	/**
	 * Each POI becomes one object in list order; district and adname both carry getAdName. rCode
	 * is not read, and a null result or an empty list is reported as a failure.
	 */
	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {
		if (poiResult != null) {
			List<PoiItem> pois = poiResult.getPois();
			if (pois != null && pois.size() > 0) {
				JSONArray result = new JSONArray();
				try {
					for (int i = 0; i < pois.size(); i++) {
						JSONObject object = new JSONObject();
						PoiItem poiItem = pois.get(i);
						object.put("lat",
								poiItem.getLatLonPoint().getLatitude());
						object.put("lon", poiItem.getLatLonPoint()
								.getLongitude());
						object.put("city", poiItem.getCityName());
						object.put("citycode", poiItem.getCityCode());
						object.put("district", poiItem.getAdName());
						object.put("province", poiItem.getProvinceName());
						object.put("provincecode", poiItem.getProvinceCode());
						object.put("adcode", poiItem.getAdCode());
						object.put("adname", poiItem.getAdName());
						object.put("title", poiItem.getTitle());
						object.put("snippet", poiItem.getSnippet());
						object.put("tel", poiItem.getTel());
						result.put(object);
					}
				} catch (JSONException ex) {
					CpicLog.logErrorIfEnabled(TAG, Log.getStackTraceString(ex));
					failCallback("json parser error !");
				}
				successCallback(result);
			} else {
				failCallback("信息不完整，无法规划");
			}
		} else {
			failCallback("信息不完整，无法规划");
		}
	}

	/**
	 * Required by the listener interface; this class starts no reverse-geocode search.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

	}

}
