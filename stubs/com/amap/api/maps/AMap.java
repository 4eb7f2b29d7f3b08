// Stand-in for the AMap map controller (com.amap.api.maps.AMap), written from the project's calls: the
// camera position is kept as data; nothing is drawn (the vendor map needs a native renderer).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class AMap {

    private CameraPosition cameraPosition;

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
