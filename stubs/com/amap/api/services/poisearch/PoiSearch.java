// Stand-in for the AMap POI search (com.amap.api.services.poisearch.PoiSearch), written from the
// project's calls: keyword (or type) search in a city through android.location.Geocoder on a worker
// thread, one page of pageSize hits, handed to the listener on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public static final int SUCCESS = 1000;
    public static final int ERROR = 1900;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }
    }

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                final ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
                int code = SUCCESS;
                try {
                    // When the keyword is empty, the type is searched as place text here, while
                    // the vendor search treats type as a POI category filter; when a keyword is
                    // set, the type is ignored.
                    String name = query.keyword != null && !"".equals(query.keyword) ? query.keyword : query.type;
                    if (query.city != null && !"".equals(query.city)) {
                        name = query.city + " " + name;
                    }
                    int first = query.pageSize * query.pageNum;
                    List<Address> found = new Geocoder(context).getFromLocationName(name, first + query.pageSize);
                    if (found != null) {
                        for (int i = first; i < found.size(); i++) {
                            pois.add(new PoiItem(found.get(i)));
                        }
                    }
                } catch (Exception e) {
                    code = ERROR;
                }
                final int rCode = code;
                handler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(new PoiResult(query, pois), rCode);
                        }
                    }
                });
            }
        }.start();
    }
}
