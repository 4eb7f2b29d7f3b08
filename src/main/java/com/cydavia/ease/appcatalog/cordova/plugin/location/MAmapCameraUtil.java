/*
 * Keeps one shared camera memory for AMap views in static fields: updateMapLatLng records a map's
 * current target and zoom, and initCamera moves a map to that saved position. Until something has
 * been recorded, initCamera uses a fixed wide default instead. Calling updateMapLatLng before a
 * map is closed lets the next map open where that one was left.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.location;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MAmapCameraUtil {

	private static LatLng QUANGUO = new LatLng(34, 104.5);
	private static CameraPosition defaultCameraPosition = null;
	private static LatLng lastMapLatLng = null;
	/**
	 * This zoom is only used once lastMapLatLng has been set; before that, the default position
	 * applies zoom 4.0.
	 */
	private static float lastMapZoom = 7.0f;

	private static CameraPosition getDefaultCameraPosition() {
		if (defaultCameraPosition == null) {
			defaultCameraPosition = new CameraPosition(QUANGUO, 4.0f, 0.0f,
					0.0f);
		}

		return defaultCameraPosition;
	}

	private static CameraPosition getCameraPosition() {
		if (lastMapLatLng == null) {
			return getDefaultCameraPosition();
		} else {
			return new CameraPosition(lastMapLatLng, lastMapZoom, 0.0f, 0.0f);
		}
	}

	public static void initCamera(AMap aMap) {
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(getCameraPosition()));
	}

	public static void updateMapLatLng(AMap aMap) {
		lastMapLatLng = aMap.getCameraPosition().target;
		lastMapZoom = aMap.getCameraPosition().zoom;
	}

}
