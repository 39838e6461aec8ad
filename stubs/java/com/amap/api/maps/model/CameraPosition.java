/*
 * Stand-in for the AMap 3D map SDK's CameraPosition (com.amap.api.maps.model): the served 3dmap
 * jar draws with native GL, which a JVM lacks. Where the map looks: its centre and zoom level.
 */
package com.amap.api.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
