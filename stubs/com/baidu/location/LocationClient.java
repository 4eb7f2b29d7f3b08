// Stand-in for the Baidu location client (com.baidu.location.LocationClient), written from the
// project's calls: fixes come from the platform LocationManager (GPS when the option opens it and the
// mode allows it, network unless the mode is device-only), the address from android.location.Geocoder;
// a scan span under 1 s gives one fix per start/requestLocation, otherwise a fix every span. With no
// usable provider the listeners get null. Results reach the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean waiting;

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

    public LocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        if (!started) {
            started = true;
            listen();
        }
    }

    // asks for a fix now; only a started client answers
    public int requestLocation() {
        // Only 0 or 1 here; Baidu's client also answers with other codes, such as 2 when no
        // listener is registered.
        if (!started) {
            return 1;
        }
        listen();
        return 0;
    }

    public void stop() {
        started = false;
        waiting = false;
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(platformListener);
    }

    private void listen() {
        waiting = true;
        locationManager.removeUpdates(platformListener);
        Location last = null;
        boolean any = false;
        try {
            for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
                boolean gps = LocationManager.GPS_PROVIDER.equals(provider);
                if (gps ? !option.openGps || option.locationMode == LocationClientOption.LocationMode.Battery_Saving
                        : option.locationMode == LocationClientOption.LocationMode.Device_Sensors) {
                    continue;
                }
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                any = true;
                locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0f, platformListener,
                        Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        } catch (SecurityException e) {
            any = false;
        }
        final Location fix = last;
        // The null fix goes out when no provider is usable, whereas Baidu's client delivers a
        // BDLocation whose locType holds an error code.
        if (!any || fix != null) {
            handler.post(new Runnable() {
                public void run() {
                    deliver(fix);
                }
            });
        }
    }

    private void deliver(Location location) {
        if (!started || !waiting) {
            return;
        }
        if (option.scanSpan < 1000) {
            waiting = false;
            locationManager.removeUpdates(platformListener);
        }
        BDLocation fix = null;
        if (location != null) {
            Address address = null;
            if (option.needAddress && Geocoder.isPresent()) {
                try {
                    List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        address = found.get(0);
                    }
                } catch (Exception e) {
                    // address lookup failed: the fix is still delivered, without address fields
                }
            }
            fix = new BDLocation(location, address);
        }
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(fix);
        }
    }
}
