/*
 * Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api.location): under
 * Robolectric the served location jar (4.1.0) fails in parts (Android 15 has no GpsStatus, its
 * remote service can't be bound) and its fixes carry no country, which comes from AMap's servers.
 * Locates through Android's LocationManager (every provider it has) and names the country of each
 * fix with android.location.Geocoder; the listener hears on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener locationListener = this::located;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Starts listening; the freshest fix already known is reported at once. */
    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : manager.getAllProviders()) {
                manager.requestLocationUpdates(provider, option.interval, 0, locationListener, Looper.getMainLooper());
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        } catch (SecurityException e) {
            manager.removeUpdates(locationListener);
            deliver(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION));
            return;
        }
        if (last != null) {
            located(last);
        }
    }

    public void stopLocation() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    /** Stops locating; the listener hears nothing more. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** Looks up the fix's country off the main thread, then reports the fix. */
    private void located(final Location fix) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String country = "";
                if (Geocoder.isPresent()) {
                    try {
                        List<Address> addresses = new Geocoder(context, Locale.getDefault())
                                .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryName() != null) {
                            country = addresses.get(0).getCountryName();
                        }
                    } catch (IOException | IllegalArgumentException e) {
                        // The fix is still reported, without its country.
                    }
                }
                deliver(new AMapLocation(fix, country));
            }
        }).start();
    }

    private void deliver(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
