// Stand-in for the AMap map SDK's camera position (com.amap.api.maps.model.CameraPosition), written
// from the project's calls: kept as data, nothing is drawn.
package com.amap.api.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
