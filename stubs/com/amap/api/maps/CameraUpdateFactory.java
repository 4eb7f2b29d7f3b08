// Stand-in for the AMap map SDK's camera factory (com.amap.api.maps.CameraUpdateFactory), written from
// the project's calls.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
