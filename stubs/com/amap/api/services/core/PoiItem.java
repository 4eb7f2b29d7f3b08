// Stand-in for the AMap search SDK's POI (com.amap.api.services.core.PoiItem), written from the
// project's calls: filled from an android.location.Address found by the Geocoder.
package com.amap.api.services.core;

import android.location.Address;

public class PoiItem {

    private final Address address;

    public PoiItem(Address address) {
        this.address = address;
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(address.getLatitude(), address.getLongitude());
    }

    public String getTitle() {
        return address.getFeatureName();
    }

    public String getSnippet() {
        return address.getAddressLine(0);
    }

    public String getCityName() {
        return address.getLocality();
    }

    public String getCityCode() {
        return address.getPostalCode();
    }

    public String getProvinceName() {
        return address.getAdminArea();
    }

    public String getProvinceCode() {
        // the platform geocoder gives no province code
        return "";
    }

    public String getAdName() {
        return address.getSubLocality();
    }

    /**
     * Gives the postal code, the same value as getCityCode, not the vendor's administrative
     * division code.
     */
    public String getAdCode() {
        return address.getPostalCode();
    }

    public String getTel() {
        return address.getPhone();
    }
}
