// Stand-in for the AMap location SDK's listener (com.amap.api.location.AMapLocationListener), written
// from the project's calls.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
