// Stand-in for the AMap location client (com.amap.api.location.AMapLocationClient), written from the
// project's calls: fixes come from the platform LocationManager (GPS and/or network as the mode asks),
// the address from android.location.Geocoder; results reach the listener on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void startLocation() {
        started = true;
        List<String> providers = new ArrayList<String>();
        if (option.locationMode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.locationMode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        try {
            Location last = null;
            boolean any = false;
            for (String provider : providers) {
                if (locationManager == null || !locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                any = true;
                locationManager.requestLocationUpdates(provider, option.onceLocation ? 0 : option.interval,
                        0f, platformListener, Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            if (!any) {
                fail(13, "no location provider enabled");
            } else if (last != null) {
                final Location fix = last;
                handler.post(new Runnable() {
                    public void run() {
                        deliver(fix);
                    }
                });
            }
        } catch (SecurityException e) {
            fail(12, "location permission missing");
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        if (locationManager != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void fail(int code, String info) {
        final AMapLocation error = new AMapLocation(code, info);
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(error);
                }
            }
        });
        if (option.onceLocation) {
            started = false;
        }
    }

    private void deliver(Location location) {
        if (!started || listener == null || (!option.mockEnable && location.isFromMockProvider())) {
            return;
        }
        if (option.onceLocation) {
            stopLocation();
        }
        // Coordinates pass on as the platform providers give them (WGS-84), whereas AMap delivers
        // GCJ-02 coordinates for fixes in mainland China.
        AMapLocation fix = new AMapLocation(location);
        // The address comes from android.location.Geocoder, looked up on the main thread, rather
        // than from AMap's service. Its fields can therefore differ from AMap's wording, and they
        // stay empty where the device has no geocoder.
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    fix.setAddress(a.getAddressLine(0), a.getAdminArea(), a.getLocality(), a.getPostalCode(),
                            a.getSubLocality(), a.getThoroughfare());
                }
            } catch (Exception e) {
                // address lookup failed: the fix is still delivered, without address fields
            }
        }
        listener.onLocationChanged(fix);
    }
}
