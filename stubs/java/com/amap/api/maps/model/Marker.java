/*
 * Stand-in for the AMap 3D map SDK's Marker (com.amap.api.maps.model): the served 3dmap jar draws
 * with native GL, which a JVM lacks. A marker on the map, with an object the app hangs on it.
 */
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions options;
    private Object object;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
