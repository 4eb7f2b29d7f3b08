// Stand-in for the AMap map SDK's line description (com.amap.api.maps.model.PolylineOptions), written
// from the project's calls: the points kept as data.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {

    final List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }
}
