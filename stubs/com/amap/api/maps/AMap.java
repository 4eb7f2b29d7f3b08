// Stand-in for the AMap map controller (com.amap.api.maps.AMap), written from the project's calls: the
// camera position, markers and lines are kept as data; nothing is drawn (the vendor map needs a native
// renderer).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    private CameraPosition cameraPosition;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /**
     * Gives null before the first moveCamera in this stub, unlike the vendor map, which always
     * reports its current camera.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
