/*
 * Marks every parsed point, joins the points into one line with its length, and centres on the
 * first; with no points, no line or distance is added.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.location;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * MAmap PolylineMap: the points handed over (a JSON array of {lat, lon, title}) joined as a line.
 */
public class PolylineMapActivity extends AMapScreen {

	@Override
	protected void show() {
		List<LatLng> points = showPoints();
		if (!points.isEmpty()) {
			addRoute(points);
			moveTo(points.get(0));
		}
	}
}
