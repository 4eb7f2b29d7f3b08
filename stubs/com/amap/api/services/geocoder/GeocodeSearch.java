// Stand-in for the AMap geocoder (com.amap.api.services.geocoder.GeocodeSearch), written from the
// project's calls: place name to coordinates through android.location.Geocoder on a worker thread,
// the result handed to the listener on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public static final int SUCCESS = 1000;
    public static final int ERROR = 1900;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                final List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
                int code = SUCCESS;
                try {
                    String name = query.getLocationName();
                    if (query.getCity() != null && !"".equals(query.getCity())) {
                        // The city is only prefixed to the place name as text for the platform
                        // geocoder, whereas AMap limits the search to that city.
                        name = query.getCity() + " " + name;
                    }
                    List<Address> found = new Geocoder(context).getFromLocationName(name, 10);
                    if (found != null) {
                        for (Address a : found) {
                            list.add(new GeocodeAddress(a));
                        }
                    }
                } catch (Exception e) {
                    code = ERROR;
                }
                final int rCode = code;
                handler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onGeocodeSearched(new GeocodeResult(query, list), rCode);
                        }
                    }
                });
            }
        }.start();
    }
}
