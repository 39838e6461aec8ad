/*
 * Stand-in for the AMap search SDK's Inputtips (com.amap.api.services.help): the served search jar
 * (6.9.2) asks AMap's servers for every answer, and there are none here. Offers the places
 * android.location.Geocoder finds for the typed text whose name or address holds it (and, with the
 * city limit, that lie in the city or province named), looked up off the main thread; answers on the main thread
 * with code 1000, or 1800 when the Geocoder can't be asked.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Context context;
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Tip> tips = new ArrayList<>();
                int code = 1800;
                try {
                    if (Geocoder.isPresent()) {
                        for (Address address : find()) {
                            Tip tip = tip(address);
                            if (tip != null) {
                                tips.add(tip);
                            }
                        }
                        code = 1000;
                    }
                } catch (IOException | IllegalArgumentException | InterruptedException e) {
                    tips.clear();
                }
                final int rCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetInputtips(tips, rCode);
                        }
                    }
                });
            }
        }).start();
    }

    /** The Geocoder's places for the keyword (through its listener form where Android has one). */
    private List<Address> find() throws IOException, InterruptedException {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        if (Build.VERSION.SDK_INT < 33) {
            List<Address> found = geocoder.getFromLocationName(query.keyword, 20);
            return found == null ? new ArrayList<Address>() : found;
        }
        final List<Address> found = new ArrayList<>();
        final String[] error = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        geocoder.getFromLocationName(query.keyword, 20, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.addAll(addresses);
                done.countDown();
            }

            @Override
            public void onError(String message) {
                error[0] = message == null ? "geocoder failed" : message;
                done.countDown();
            }
        });
        done.await();
        if (error[0] != null) {
            throw new IOException(error[0]);
        }
        return found;
    }

    /** Whether the area (a city, or a province where the app's city list offers provinces) is the query's city. */
    private boolean within(String area) {
        return area != null && (area.contains(query.city) || query.city.contains(area));
    }

    /** The address as a tip, or null when it doesn't match the query. */
    private Tip tip(Address address) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.append(address.getAddressLine(i));
        }
        String name = address.getFeatureName() != null ? address.getFeatureName() : lines.toString();
        if (!name.contains(query.keyword) && !lines.toString().contains(query.keyword)) {
            return null;
        }
        if (query.cityLimit && query.city != null && !within(address.getLocality()) && !within(address.getAdminArea())) {
            return null;
        }
        StringBuilder district = new StringBuilder();
        for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality()}) {
            if (part != null && district.indexOf(part) < 0) {
                district.append(part);
            }
        }
        Tip tip = new Tip();
        tip.setName(name);
        tip.setAddress(lines.toString());
        tip.setDistrict(district.toString());
        if (address.hasLatitude() && address.hasLongitude()) {
            tip.setPostion(new LatLonPoint(address.getLatitude(), address.getLongitude()));
            // a place is known by its point
            tip.setID(address.getLatitude() + "," + address.getLongitude());
        }
        return tip;
    }
}
