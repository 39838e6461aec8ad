/*
 * Stand-in for the AMap search SDK's GeocodeSearch (com.amap.api.services.geocoder): the served
 * search jar (6.9.2) asks AMap's servers for every answer, and there are none here. Finds the
 * address of a point from the places android.location.Geocoder knows, off the main thread, and
 * answers on the main thread with code 1000, or 1800 when the Geocoder can't be asked. Places the
 * Geocoder places farther than the query's radius are left out.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    /** Coordinates in AMap's own system. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code = 1800;
                try {
                    if (Geocoder.isPresent()) {
                        result = search(query);
                        code = 1000;
                    }
                } catch (IOException | IllegalArgumentException e) {
                    result = null;
                }
                final RegeocodeResult answer = result;
                final int rCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(answer, rCode);
                        }
                    }
                });
            }
        }).start();
    }

    private RegeocodeResult search(RegeocodeQuery query) throws IOException {
        LatLonPoint point = query.point;
        List<Address> addresses = new Geocoder(context, Locale.getDefault())
                .getFromLocation(point.getLatitude(), point.getLongitude(), 10);
        List<PoiItem> pois = new ArrayList<>();
        String formatAddress = "";
        float[] distance = new float[1];
        for (Address address : addresses == null ? new ArrayList<Address>() : addresses) {
            if (address.hasLatitude() && address.hasLongitude()) {
                Location.distanceBetween(point.getLatitude(), point.getLongitude(), address.getLatitude(), address.getLongitude(), distance);
                // An address the Geocoder gives without coordinates is kept whatever the radius,
                // and its place takes the query's own point.
                if (distance[0] > query.radius) {
                    continue;
                }
            }
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.append(address.getAddressLine(i));
            }
            if (formatAddress.isEmpty()) {
                formatAddress = lines.toString();
            }
            if (address.getFeatureName() != null) {
                pois.add(new PoiItem("", address.hasLatitude() && address.hasLongitude()
                        ? new LatLonPoint(address.getLatitude(), address.getLongitude()) : point, address.getFeatureName(), lines.toString()));
            }
        }
        return new RegeocodeResult(new RegeocodeAddress(formatAddress, pois));
    }
}
