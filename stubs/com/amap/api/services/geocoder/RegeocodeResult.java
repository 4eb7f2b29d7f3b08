// Stand-in for the AMap search SDK's reverse-geocode result (com.amap.api.services.geocoder.RegeocodeResult):
// only named by the project's listener; reverse geocoding is never asked for, so nothing makes one.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
