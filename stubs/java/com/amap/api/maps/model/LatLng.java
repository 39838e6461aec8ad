/*
 * Stand-in for the AMap 3D map SDK's LatLng (com.amap.api.maps.model): the served 3dmap jar draws
 * with native GL, which a JVM lacks. A point on the map.
 */
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
