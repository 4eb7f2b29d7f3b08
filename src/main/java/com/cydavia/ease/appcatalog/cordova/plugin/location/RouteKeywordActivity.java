/*
 * Chains two POI searches. The first hit of the start search is stored and triggers the end
 * search; the first hit of the end search then draws the route. Whether start is null tells the
 * two results apart.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.location;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.cpic.appstore.R;

/**
 * MAmap RouteKeyword: finds the start (startWord/startType/startCity) and the end
 * (endWord/endType/endCity) places, then shows the route between them.
 */
public class RouteKeywordActivity extends AMapScreen {

	private PoiItem start;

	@Override
	protected void show() {
		searchPois(getIntent().getStringExtra("startWord"), getIntent().getStringExtra("startType"),
				getIntent().getStringExtra("startCity"));
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (result == null || result.getPois() == null || result.getPois().isEmpty()) {
			// A miss at either step ends the chain, and searchWord names whichever search found
			// nothing.
			addLine(getString(R.string.amap_not_found, searchWord));
		} else if (start == null) {
			start = result.getPois().get(0);
			searchPois(getIntent().getStringExtra("endWord"), getIntent().getStringExtra("endType"),
					getIntent().getStringExtra("endCity"));
		} else {
			// Only the first hit of each search is used.
			PoiItem end = result.getPois().get(0);
			showRoute(toLatLng(start), start.getTitle(), toLatLng(end), end.getTitle());
		}
	}
}
