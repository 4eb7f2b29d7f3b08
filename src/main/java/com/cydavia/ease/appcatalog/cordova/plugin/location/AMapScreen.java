/*
 * Template for the map screens. onCreate builds the shared layout, sets up the camera through
 * MAmapCameraUtil and then calls the subclass's show. show draws either from intent extras or
 * later, after an asynchronous POI search. The protected helpers draw on aMap and also append a
 * matching line to the info view, so the map and the text stay in step. searchPois keeps the
 * keyword for the not-found line and delivers results to onPoiSearched, which a subclass may
 * override to chain searches.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.location;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.cpic.appstore.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the MAmap screens: a title bar coloured and titled from the extras titleBg and
 * titleString, the map, and under it one line for each thing put on the map.
 */
abstract class AMapScreen extends Activity implements PoiSearch.OnPoiSearchListener {

	/**
	 * Set in onCreate before show is called, so subclasses may use it from show onward.
	 */
	protected AMap aMap;
	/**
	 * The most recent keyword searched; the not-found line names it, so after two searches in a
	 * row it refers to the second.
	 */
	protected String searchWord;
	private TextView info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.amap_screen);
		// The catch takes any exception, so a missing titleBg and a malformed one both leave the
		// default colour.
		try {
			findViewById(R.id.amap_title_bar).setBackgroundColor(
					Color.parseColor(getIntent().getStringExtra("titleBg")));
		} catch (Exception e) {
			// not a colour: the bar keeps its default
		}
		((TextView) findViewById(R.id.amap_title)).setText(getIntent().getStringExtra("titleString"));
		findViewById(R.id.amap_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		aMap = ((MapView) findViewById(R.id.amap_map)).getMap();
		info = (TextView) findViewById(R.id.amap_info);
		// The camera is set up before show, so any moveTo in a subclass overrides it.
		MAmapCameraUtil.initCamera(aMap);
		show();
	}

	/** Puts the screen's search, route or points on the map. */
	protected abstract void show();

	@Override
	protected void onDestroy() {
		MAmapCameraUtil.updateMapLatLng(aMap);
		super.onDestroy();
	}

	protected void addLine(String text) {
		// Adds a newline only between lines, so the first line has no leading blank.
		info.append(info.length() == 0 ? text : "\n" + text);
	}

	protected void addPoint(LatLng point, String title) {
		aMap.addMarker(new MarkerOptions().position(point).title(title));
		// Every marker also gets a text line with its title and its raw coordinates.
		addLine(title + "  " + point.latitude + "," + point.longitude);
	}

	protected void moveTo(LatLng point) {
		// Zoom 15 with no tilt or bearing; moveCamera jumps without animating.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(point, 15f, 0f, 0f)));
	}

	/** A line through the points, and its length. */
	protected void addRoute(List<LatLng> points) {
		PolylineOptions line = new PolylineOptions();
		float meters = 0;
		// Reused output array: distanceBetween writes the distance in metres to step[0].
		float[] step = new float[1];
		// Adds every point to the line and sums the length of each leg; e.g. three points give two
		// legs, 0 to 1 and 1 to 2, and one point gives length 0.
		for (int i = 0; i < points.size(); i++) {
			line.add(points.get(i));
			if (i > 0) {
				Location.distanceBetween(points.get(i - 1).latitude, points.get(i - 1).longitude,
						points.get(i).latitude, points.get(i).longitude, step);
				meters += step[0];
			}
		}
		aMap.addPolyline(line);
		// The total is rounded to whole metres before formatting, e.g. 1234.6 becomes 1235.
		addLine(getString(R.string.amap_distance, Math.round(meters)));
	}

	protected void showRoute(LatLng from, String fromName, LatLng to, String toName) {
		// Start and end markers get a label prefix; empty names leave just the label.
		addPoint(from, getString(R.string.amap_start) + " " + fromName);
		addPoint(to, getString(R.string.amap_end) + " " + toName);
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(from);
		points.add(to);
		addRoute(points);
		moveTo(from);
	}

	/** The extra "points": a JSON array of {lat, lon, title}, each put on the map. */
	protected List<LatLng> showPoints() {
		List<LatLng> points = new ArrayList<LatLng>();
		try {
			// A missing extra makes the parse throw, which gives the error line and an empty list.
			JSONArray array = new JSONArray(getIntent().getStringExtra("points"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// lat and lon are required, so an entry without them ends the loop; markers
				// already added stay, and the list returned holds them.
				LatLng point = new LatLng(o.getDouble("lat"), o.getDouble("lon"));
				addPoint(point, o.optString("title"));
				points.add(point);
			}
		} catch (Exception e) {
			addLine(getString(R.string.amap_points_error));
		}
		return points;
	}

	/** Keyword (or type) search in a city; the hits come to onPoiSearched. */
	protected void searchPois(String word, String type, String city) {
		searchWord = word;
		PoiSearch search = new PoiSearch(this, new PoiSearch.Query(word, type, city));
		search.setOnPoiSearchListener(this);
		// Asynchronous: the hits arrive later through onPoiSearched.
		search.searchPOIAsyn();
	}

	static LatLng toLatLng(PoiItem poi) {
		return new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
	}

	/** Shows every hit; false when there is none. */
	protected boolean showPois(PoiResult result) {
		// A null result and an empty list both count as not found.
		List<PoiItem> pois = result == null ? null : result.getPois();
		if (pois == null || pois.isEmpty()) {
			addLine(getString(R.string.amap_not_found, searchWord));
			return false;
		}
		for (PoiItem poi : pois) {
			addPoint(toLatLng(poi), poi.getTitle());
		}
		moveTo(toLatLng(pois.get(0)));
		return true;
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// rCode is not checked; only the hits in the result decide what is shown.
		showPois(result);
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}
}
