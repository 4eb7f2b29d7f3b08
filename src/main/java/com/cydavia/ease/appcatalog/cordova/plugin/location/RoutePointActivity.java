/*
 * Draws a straight route between two coordinate pairs from the extras, with empty names.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.location;

import com.amap.api.maps.model.LatLng;

/**
 * MAmap RoutePoint: the route from (startLat, startLon) to (endLat, endLon).
 */
public class RoutePointActivity extends AMapScreen {

	@Override
	protected void show() {
		// Missing extras default to 0, so an absent coordinate becomes latitude or longitude 0.
		showRoute(new LatLng(getIntent().getDoubleExtra("startLat", 0), getIntent().getDoubleExtra("startLon", 0)), "",
				new LatLng(getIntent().getDoubleExtra("endLat", 0), getIntent().getDoubleExtra("endLon", 0)), "");
	}
}
