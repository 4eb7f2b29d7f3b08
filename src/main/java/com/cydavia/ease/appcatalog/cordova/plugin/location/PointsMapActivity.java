/*
 * Draws the points extra as markers and centres on the first one parsed. An empty or unreadable
 * list leaves the camera where initCamera put it.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.location;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * MAmap PointsMap: the points handed over (a JSON array of {lat, lon, title}) as markers.
 */
public class PointsMapActivity extends AMapScreen {

	@Override
	protected void show() {
		List<LatLng> points = showPoints();
		if (!points.isEmpty()) {
			moveTo(points.get(0));
		}
	}
}
