// Stand-in for the AMap map SDK's line (com.amap.api.maps.model.Polyline), written from the project's
// calls: the options it was added with, kept as data.
package com.amap.api.maps.model;

public class Polyline {

    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }
}
