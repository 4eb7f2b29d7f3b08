// Stand-in for the AMap map view (com.amap.api.maps.MapView), written from the project's calls: a
// plain view holding its map controller; nothing is drawn (the vendor map needs a native renderer).
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }
}
