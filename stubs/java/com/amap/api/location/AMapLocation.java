/*
 * Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location): under Robolectric the
 * served location jar (4.1.0) fails in parts (Android 15 has no GpsStatus, its remote service
 * can't be bound) and its fixes carry no country, which comes from AMap's servers. A fix (error
 * code 0) with the country it lies in, or an error.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** The app lacks the permission to locate. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private final int errorCode;
    private final String country;

    AMapLocation(Location fix, String country) {
        super(fix);
        this.errorCode = 0;
        this.country = country;
    }

    AMapLocation(int errorCode) {
        super("");
        this.errorCode = errorCode;
        this.country = "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCountry() {
        return country;
    }
}
