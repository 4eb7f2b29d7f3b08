/*
 * Runs a single POI search from the keyWord, keyType and keyCity extras; the base class draws the
 * hits when they arrive.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.location;

/**
 * MAmap PoiKeywordSearch: the places found for keyWord (of keyType) in keyCity, on the map.
 */
public class PoiKeywordSearchActivity extends AMapScreen {

	@Override
	protected void show() {
		searchPois(getIntent().getStringExtra("keyWord"), getIntent().getStringExtra("keyType"),
				getIntent().getStringExtra("keyCity"));
	}
}
