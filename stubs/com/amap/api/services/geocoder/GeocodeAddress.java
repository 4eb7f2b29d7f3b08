// Stand-in for the AMap search SDK's geocode hit (com.amap.api.services.geocoder.GeocodeAddress),
// written from the project's calls: filled from an android.location.Address.
package com.amap.api.services.geocoder;

import android.location.Address;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {

    private final Address address;

    public GeocodeAddress(Address address) {
        this.address = address;
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(address.getLatitude(), address.getLongitude());
    }

    public String getFormatAddress() {
        return address.getAddressLine(0);
    }

    public String getProvince() {
        return address.getAdminArea();
    }

    public String getCity() {
        return address.getLocality();
    }

    public String getDistrict() {
        return address.getSubLocality();
    }

    /**
     * Gives the postal code here, not the vendor's administrative division code.
     */
    public String getAdcode() {
        return address.getPostalCode();
    }
}
