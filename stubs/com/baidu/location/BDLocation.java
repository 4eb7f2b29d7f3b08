// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation), written from the
// project's calls: a platform Location plus the address fields the geocoder filled.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation extends Location {

    private Address address;

    public BDLocation(Location location, Address address) {
        super(location);
        this.address = address;
    }

    public boolean hasAddr() {
        return address != null;
    }

    public String getAddrStr() {
        return address == null ? null : address.getAddressLine(0);
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    public String getCityCode() {
        // The geocoder's postal code here, unlike Baidu's SDK, where this is Baidu's own city
        // code.
        return address == null ? null : address.getPostalCode();
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    public String getStreet() {
        return address == null ? null : address.getThoroughfare();
    }

    public String getStreetNumber() {
        return address == null ? null : address.getSubThoroughfare();
    }
}
