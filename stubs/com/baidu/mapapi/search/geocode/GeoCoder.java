package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;

/**
 * Stand-in for the Baidu map SDK's GeoCoder, a map service that knows one place: the place of the location setting
 * (see the stand-in BDLocation). A point within about a kilometre of it (0.01 degree each way) is answered with that
 * place as the one point of interest, on the main looper; any other point, or none, with RESULT_NOT_FOUND.
 */
public class GeoCoder {

    private static final double NEAR = 0.01;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        BDLocation place = new BDLocation();
        if (option.location == null || Math.abs(option.location.latitude - place.getLatitude()) > NEAR
                || Math.abs(option.location.longitude - place.getLongitude()) > NEAR) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            PoiInfo poi = new PoiInfo();
            poi.name = place.getStreet() + place.getStreetNumber();
            poi.address = place.getAddress().address;
            poi.city = place.getCity();
            result.poiList = Collections.singletonList(poi);
            result.sematicDescription = poi.name + "附近";
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
