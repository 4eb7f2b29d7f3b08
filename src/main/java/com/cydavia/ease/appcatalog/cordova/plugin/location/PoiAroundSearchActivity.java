/*
 * Works in two steps. show starts a single location fix. Only when that fix succeeds does
 * onLocationChanged mark the device, centre on it and start the keyword search in the fix's city,
 * whose hits the base class draws.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.cpic.appstore.R;

/**
 * MAmap PoiAroundSearch: locates the device, marks it, then shows the places found for keyWord (of
 * keyType) in its city.
 */
public class PoiAroundSearchActivity extends AMapScreen implements AMapLocationListener {

	private AMapLocationClient client;

	@Override
	protected void show() {
		client = new AMapLocationClient(getApplicationContext());
		client.setLocationListener(this);
		AMapLocationClientOption option = new AMapLocationClientOption();
		// One fix is enough, so the client stops after it.
		option.setOnceLocation(true);
		option.setNeedAddress(true);
		client.setLocationOption(option);
		client.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A failed fix ends the flow with a text line, and no search runs.
		if (location.getErrorCode() != 0) {
			addLine(getString(R.string.amap_no_location));
			return;
		}
		LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
		addPoint(here, getString(R.string.amap_my_location));
		moveTo(here);
		searchPois(getIntent().getStringExtra("keyWord"), getIntent().getStringExtra("keyType"),
				location.getCity());
	}

	@Override
	protected void onDestroy() {
		// Releases the location client created in show.
		client.onDestroy();
		super.onDestroy();
	}
}
