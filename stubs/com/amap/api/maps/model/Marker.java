// Stand-in for the AMap map SDK's marker (com.amap.api.maps.model.Marker), written from the project's
// calls: the options it was added with, kept as data.
package com.amap.api.maps.model;

public class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
