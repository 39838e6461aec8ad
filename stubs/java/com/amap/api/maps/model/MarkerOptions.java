/*
 * Stand-in for the AMap 3D map SDK's MarkerOptions (com.amap.api.maps.model): the served 3dmap jar
 * draws with native GL, which a JVM lacks. What a marker to add looks like.
 */
package com.amap.api.maps.model;

public class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    LatLng getPosition() {
        return position;
    }

    BitmapDescriptor getIcon() {
        return icon;
    }
}
